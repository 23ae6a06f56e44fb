/*
 * Signs the user in with a fingerprint instead of typing a password. On API 23 and later the
 * screen gets the fingerprint service and opens the auth dialog at once. A successful scan starts
 * a chain of calls: loginParamsCheck checks for a saved user, loginPreRequest checks the network
 * and VPN, isLocalNet probes an internal page, and checkUserPassword runs loginRequest in a
 * coroutine job. The dialog, the callback and the current CancellationSignal are shared across
 * these steps. Dismissing the dialog or getting an auth error cancels the signal.
 */
package cn.brilelix.goa.login.activity

import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Log
import app.common.MarkerInterface
import app.user.UserStore
import app.auth.dialog.FingerprintAuthDialog
import app.auth.prefs.setFaceAuthEnabled
import app.auth.prefs.setFingerprintEnabled
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.MainActivity
import cn.brilelix.goa.vpn.BaseVPNActivity
import cn.brilelix.oa.R
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.NetworkUtils
import kotlinx.android.synthetic.main.activity_finger_login.*
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

/**
 * 指纹登录 Activity
 * 使用指纹认证代替密码登录
 */
class FingerLoginActivity : BaseVPNActivity(), MarkerInterface {

    override fun layoutId(): Int = R.layout.activity_finger_login

    /**
     * The dialog is created once, the first time it is needed, and reused after that.
     * cancellationSignal always holds the signal for the most recent scan.
     */
    private var authDialog: FingerprintAuthDialog? = null
    private var fingerprintManager: FingerprintManager? = null
    private var cancellationSignal: CancellationSignal? = null
    private val authCallback = FingerprintCallback()

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set before super.onCreate, so the value is already in place when the base
        // class's onCreate runs.
        isThemeStatusBarEnable = false

        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 the manager stays null, and startFingerprintAuth then does nothing.
            fingerprintManager = getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
        }

        // 设置点击监听
        setupClickListeners()
    }

    override fun onResume() {
        super.onResume()
        BarUtils.setStatusBarLightMode(this, true)
    }

    /**
     * 设置点击监听
     */
    fun setupClickListeners() {
        // 启动指纹登录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The dialog opens automatically on entry only on API 23 and later. The tap listener
            // below opens it on any version, but no scan starts without a manager.
            showFingerDialog()
        }

        // 点击指纹区域
        finger_layout.setOnClickListener {
            showFingerDialog()
        }

        // 返回密码登录
        password.setOnClickListener {
            // finish closes this screen, so the user goes back to the activity that started it.
            finish()
        }
    }

    /**
     * 显示指纹验证弹窗
     */
    fun showFingerDialog() {
        if (authDialog == null) {
            authDialog = FingerprintAuthDialog(this@FingerLoginActivity)
            // Closing the dialog cancels the scan that is running, so the sensor stops listening.
            authDialog?.setOnDismissListener {
                cancellationSignal?.cancel()
            }
        }
        authDialog?.show()

        // 开始指纹认证
        startFingerprintAuth()
    }

    /**
     * 开始指纹认证
     */
    fun startFingerprintAuth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintManager != null) {
            // A new signal is created for each scan because a CancellationSignal stays cancelled
            // once it has been cancelled. The null crypto object, 0 flags and null handler mean a
            // plain scan with callbacks on the main looper.
            cancellationSignal = CancellationSignal()
            fingerprintManager?.authenticate(null, cancellationSignal, 0, authCallback, null)
        }
    }

    /**
     * 指纹认证回调
     */
    private inner class FingerprintCallback : FingerprintManager.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            // 指纹认证错误时，取消认证
            cancellationSignal?.cancel()
            authDialog?.onAuthError(errorCode, errString)
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            // 单次指纹不匹配时提示重试，认证继续进行
            ToastUtils.showShort("指纹不匹配，请重试")
        }

        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
            super.onAuthenticationHelp(helpCode, helpString)
            authDialog?.onAuthHelp(helpCode, helpString)
        }

        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            authDialog?.onAuthSucceeded(result)
            // 认证成功后，自动登录
            loginParamsCheck()
        }
    }

    /**
     * 判断网络环境
     */
    suspend fun isLocalNet() {
        try {
            Log.d(TAG, "isLocalNet")
            val service = RetrofitClients.createNetEnvService()
            // A 2xx response means the internal network can be reached directly, so login goes
            // ahead without a VPN. A non-2xx response or any exception goes through
            // startVPNInitAndLogin instead.
            val response = service.getTestPage(RetrofitClients.url("http://10.12.4.92:8008/app/common/inc/mobile.html"))
            Log.d(TAG, response.toString())

            if (response.isSuccessful) {
                checkUserPassword()
            } else {
                startVPNInitAndLogin()
            }
        } catch (e: HttpException) {
            Log.e(TAG, "HttpException: $e")
            startVPNInitAndLogin()
        } catch (t: Throwable) {
            Log.e(TAG, t.toString())
            startVPNInitAndLogin()
        }
    }

    override fun checkUserPassword() {
        this@FingerLoginActivity.createNewJob {
            // The loading dialog covers the whole suspended login request.
            showLoadingDialog()
            loginRequest()
            hideLoadingDialog()
        }
    }

    /**
     * 登录前请求校验
     */
    override fun loginPreRequest() {
        if (!NetworkUtils.isConnected()) {
            // 没有联网
            ToastUtils.showShort("设备未联网")
            return
        }

        KeyboardUtils.hideSoftInput(this)

        // When off the VPN, the network probe runs in a coroutine first. When already on the VPN,
        // the probe is skipped.
        if (!isOnVPN()) {
            this@FingerLoginActivity.createNewJob {
                isLocalNet()
            }
        } else {
            checkUserPassword()
        }
    }

    /**
     * 登录参数校验
     */
    override fun loginParamsCheck() {
        val userInfo = UserStore.loadUser(this@FingerLoginActivity)
        // With no saved user, the fingerprint and face sign-in flags are turned off, the login
        // home screen opens and this screen closes, so login never runs.
        userInfo ?: run {
            ToastUtils.showShort("登录信息已过期，请重新登陆")
            setFingerprintEnabled(false)
            setFaceAuthEnabled(false)
            startActivity(Intent(this, LoginHomeActivity::class.java))
            finish()
            return
        }
        loginPreRequest()
    }

    /**
     * 登录请求
     */
    override suspend fun loginRequest() {
        val params = mutableMapOf<String, String>()
        val userInfo = UserStore.loadUser(this@FingerLoginActivity)
        // A missing uid or password leaves that key out of the map instead of sending it empty.
        userInfo?.uid?.let { params["uid"] = it }
        userInfo?.password?.let { params["password"] = it }
        params["mobileSystem"] = "ANDROID"
        val sysUniId = DeviceUtils.getAndroidID()
        params["deviceId"] = sysUniId
        params["version"] = AppUtils.getAppVersionCode().toString()

        try {
            val service = RetrofitClients.createDevService()
            val call = service.login(params)
            val result = call.await()

            // 当 result.status = 1 时表明请求成功
            if (result?.status != 1) {
                val errorMsg = result?.desc ?: "登录失败"
                ToastUtils.showShort(errorMsg)
                return
            }

            ToastUtils.showShort("登录成功")

            // 启动主页
            startActivity(Intent(this@FingerLoginActivity, MainActivity::class.java))

            // This closes every activity except the newly started main screen, so pressing back
            // does not return to the login screens.
            ActivityUtils.finishAllActivitiesExceptNewest()
        } catch (e: HttpException) {
            ToastUtils.showLong(R.string.request_failed)
        } catch (t: Throwable) {
            // Cancellation is rethrown so the coroutine job can cancel. Every other failure only
            // logs and shows a message.
            if (t is CancellationException) throw t
            t.printStackTrace()
            ToastUtils.showLong(R.string.request_failed)
        }
    }
}
