/*
 * Shows a fingerprint prompt dialog and runs a system fingerprint authentication, storing a
 * preference flag when it succeeds. initViews sets up the toolbar, fetches the FingerprintManager
 * on API 23 and above, then calls setupFingerLayout. That opens the dialog at once and again on
 * each tap of finger_layout. showAuthDialog builds the dialog only once, and its dismissal cancels
 * whichever CancellationSignal is current, then starts a new authentication. authCallback passes
 * errors, help and success to the dialog, and on success writes "fingerPrintEnable" as true and
 * finishes.
 */
package cn.brilelix.goa.user.accountsafe.activity

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.auth.dialog.FingerprintAuthDialog
import app.common2.PrefsHelper
import cn.brilelix.goa.base.activity.BaseActivity
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R

class FingerPrintActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_fingerprint
    }

    /**
     * Stays null below API 23, so startAuthentication never calls authenticate there.
     */
    private var fingerprintManager: FingerprintManager? = null
    /**
     * Replaced on each startAuthentication call; the dismiss listener and the error callback
     * cancel only the latest one.
     */
    private var cancellationSignal: CancellationSignal? = null

    override fun initViews() {
        findViewById<TextView>(R.id.toolbar_title).text = "指纹登录"
        findViewById<ImageButton>(R.id.nav_search).visibility = View.GONE
        findViewById<ImageButton>(R.id.nav_back).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.nav_back).setOnClickListener {
            finish()
        }
        setSupportActionBar(findViewById<TintToolbar>(R.id.toolbar))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FingerprintManager exists only from API 23 (M), hence the version guard.
            fingerprintManager = getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
        }
        setupFingerLayout()
    }

    private fun setupFingerLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showAuthDialog()
        }
        // Tapping reopens the dialog and starts a new attempt; below API 23 the dialog still shows
        // but no authentication runs.
        findViewById<LinearLayout>(R.id.finger_layout).setOnClickListener {
            showAuthDialog()
        }
    }

    var authDialog: FingerprintAuthDialog? = null;

    /**
     * 弹出指纹登陆窗口
     */
    private fun showAuthDialog() {
        // Created lazily and reused, so the dismiss listener is registered only once however often
        // the dialog is shown.
        if (authDialog == null) {
            authDialog = FingerprintAuthDialog(this)
            authDialog?.setOnDismissListener {
                cancellationSignal?.cancel()
            }
        }
        authDialog?.show()
        // Runs after show, and every call starts a fresh authenticate with its own signal.
        startAuthentication()
    }

    private fun startAuthentication() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fingerprintManager != null) {
                cancellationSignal = CancellationSignal()
                // Passes no crypto object, flags 0 and a null handler; results arrive through
                // authCallback.
                fingerprintManager?.authenticate(null, cancellationSignal, 0, authCallback, null)
            }
        }
    }

    private val authCallback = object : FingerprintManager.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            // An error ends this session, so the signal is cancelled before the code and text go
            // to the dialog for display.
            cancellationSignal?.cancel()
            if (authDialog != null) {
                authDialog?.onAuthError(errorCode, errString)
            }
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            // 单次指纹不匹配时提示重试，认证继续进行
            ToastUtils.showShort("指纹不匹配，请重试")
        }

        override fun onAuthenticationHelp(helpId: Int, helpString: CharSequence) {
            super.onAuthenticationHelp(helpId, helpString)
            authDialog?.onAuthHelp(helpId, helpString)
        }

        // Success is shown in the dialog first, then the flag is stored under the same key
        // IdVerifyActivity sets false when disabling.
        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            authDialog?.onAuthSucceeded(result)

            //登录成功
            PrefsHelper.putBoolean(this@FingerPrintActivity, "fingerPrintEnable", true)
            finish()
        }
    }

}
