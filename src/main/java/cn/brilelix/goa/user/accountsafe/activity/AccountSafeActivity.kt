/*
 * Shows the account and security screen: a row that opens ChangePassWordActivity and a
 * fingerprint-login switch whose state is kept as the boolean preference fingerPrintEnable.
 * initViews fetches the fingerprint manager before bindListeners attaches the listeners that read
 * it. Switching on, when a fingerprint is enrolled and the lock screen is secure, hands off to
 * IdVerifyActivity; switching off asks for confirmation and then writes false. onResume reloads
 * the switch from the preference, so the user sees whatever value the verification screen or the
 * dialog left there.
 */
package cn.brilelix.goa.user.accountsafe.activity

import android.app.AlertDialog
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import app.common2.PrefsHelper
import app.resources.ResourceIds
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.magicasakura.widgets.TintSwitchCompat
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R

class AccountSafeActivity : BaseActivity() {

    /**
     * Stays null below API 23, or when the system service is not a FingerprintManager.
     */
    private var fingerprintManager: FingerprintManager? = null

    fun bindListeners() {
        //修改密码
        findViewById<RelativeLayout>(ResourceIds.changePass).setOnClickListener {
            startActivity(Intent(this, ChangePassWordActivity::class.java))
        }

        // 隐藏掉acitivity xml里定义的
        findViewById<RelativeLayout>(ResourceIds.finger_layout).visibility = View.GONE

        //指纹登陆
        findViewById<TintSwitchCompat>(ResourceIds.finger_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                // Because of the isPressed check above, only user touches get here; the isChecked
                // writes in this class and in onResume do not re-enter this logic.
                if (isChecked) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

                        // A null manager counts as having no fingerprints, because null != true.
                        if (fingerprintManager?.hasEnrolledFingerprints() != true || !keyguardManager.isKeyguardSecure) {
                            ToastUtils.showShort("还没有添加指纹,请到系统设置里添加")
                            findViewById<TintSwitchCompat>(ResourceIds.finger_switch).isChecked = false
                        } else {
                            // No preference is written on this path; the switch shows whatever
                            // onResume reads back when the user returns.
                            val intent = Intent(this, IdVerifyActivity::class.java)
                            intent.putExtra("enable",true)
                            intent.putExtra("index",0)
                            startActivity(intent)
                        }
                    }
                } else {
                    // The dialog is not cancelable, so the user must pick a button: confirm writes
                    // false, and cancel turns the switch back on.
                    AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("确定关闭指纹登录")
                            .setPositiveButton("确定") { dialog, which ->
                                dialog.dismiss()
                                PrefsHelper.putBoolean(this,"fingerPrintEnable",false)
                            }
                            .setNegativeButton("取消") { dialog, which ->
                                dialog.dismiss()
                                findViewById<TintSwitchCompat>(ResourceIds.finger_switch).isChecked = true
                            }
                            .setCancelable(false)
                            .show()
                }
            }
        }
    }

    override fun initViews() {
        findViewById<TextView>(ResourceIds.toolbar_title).text = "账号与安全"
        findViewById<ImageButton>(ResourceIds.nav_search).visibility = View.GONE
        val toolBar = findViewById<TintToolbar>(ResourceIds.toolbar)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // 获取指纹管理器，不可用时为空
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The safe cast leaves the field null when the service is missing or of another type.
            fingerprintManager = getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager
        }

        // Bound only after the manager is fetched, because the switch listener reads it.
        bindListeners()
    }

    override fun onResume() {
        super.onResume()

        // 获取sp中指纹的开关状态
        val isFingerEnable = PrefsHelper.getBoolean(this,"fingerPrintEnable",false)
        // 刷新指纹登录开关
        findViewById<TintSwitchCompat>(ResourceIds.finger_switch).isChecked = isFingerEnable

    }

    override fun layoutId(): Int {
        return R.layout.activity_accountsafe
    }

}
