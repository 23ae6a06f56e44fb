package cn.brilelix.goa.login.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import app.auth.prefs.isFingerprintEnabled
import app.common.MarkerInterface
import app.common2.PrefsHelper
import app.common2.isFirstUse
import app.network2.RetrofitClients
import app.update.AppUpdater
import app.user.UserStore
import cn.brilelix.goa.MainActivity
import cn.brilelix.goa.MyApplication
import cn.brilelix.goa.guide.activity.GuideActivity
import cn.brilelix.goa.user.home.model.UserLoginInfo
import cn.brilelix.goa.vpn.BaseVPNActivity
import cn.brilelix.oa.R
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.activity_login_home.*
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

/**
 * 登录主页
 */
class LoginHomeActivity : BaseVPNActivity(),MarkerInterface {
    /**
     * Supplies the layout the base activity inflates; the synthetic view references used below
     * (username_edit, commit, checkbox and others) resolve against it.
     */
    override fun layoutId(): Int = R.layout.activity_login_home

    override fun onCreate(savedInstanceState: Bundle?) {
        // 设置状态栏是否可变色
        isThemeStatusBarEnable = false
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only at creation, so the light status bar comes back after
        // returning from another screen.
        BarUtils.setStatusBarLightMode(this, true)
    }

    // 检查更新
    fun checkUpdate(){
        // A new updater is built on each call; it is non-silent and does not install
        // automatically.
        val updater = AppUpdater()
        updater.withContext(this)
        updater.setSilent(false) // 非静默模式
        updater.checkUpdate(false) // 不自动安装
    }
  

    override fun initViews() {
        // Clears the back stack so only this login screen remains, for example after a logout from
        // a deeper screen.
        ActivityUtils.finishAllActivitiesExceptNewest()
        // The guide opens on top of this screen; this screen keeps initialising underneath it.
        if (isFirstUse(this)) {
            startActivity(Intent(this, GuideActivity::class.java))
        }
        commit.setOnClickListener { loginParamsCheck() }
        clear_username.setOnClickListener { username_edit.setText("") }
        show_pass.setOnClickListener { this.togglePasswordVisibility() }
        login_finger.setOnClickListener { this.startFingerLogin() }
        // Listeners are attached before this call because a stored user triggers the same
        // validation as a tap on commit, which can start an automatic login.
        this.fillSavedCredentials()
        // The login_finger button is shown only when the stored fingerprint preference is on.
        var isFingerprintEnabled = isFingerprintEnabled()
        login_finger.visibility = if (isFingerprintEnabled) View.VISIBLE else View.GONE
        // 用户名密码布局与第三方登录布局
        other_login_layout.visibility = View.GONE
        // 将光标移动到 EditText 内容的最后
        username_edit.setSelection(username_edit.text?.length ?: 0)
        // Runs after the possible automatic login has started, so the update check and the login
        // request proceed side by side.
        checkUpdate()
    }

    /**
     * Checks run in order and stop at the first failure: empty username, username with a space,
     * empty password, password with a space. Only when all pass does it go on to loginPreRequest.
     */
    override fun loginParamsCheck() {
        when {
            username_edit.text.toString().isEmpty() -> ToastUtils.showShort("\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a")
            username_edit.text.toString().contains(" ") -> ToastUtils.showShort("\u7528\u6237\u540d\u4e0d\u80fd\u6709\u7a7a\u683c")
            password_edit.text.toString().isEmpty() -> ToastUtils.showShort("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a")
            password_edit.text.toString().contains(" ") -> ToastUtils.showShort("\u5bc6\u7801\u4e0d\u80fd\u6709\u7a7a\u683c")
            else -> loginPreRequest()
        }
    }

    override fun loginPreRequest() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("\u8bbe\u5907\u672a\u8054\u7f51")
            return
        }else{
            KeyboardUtils.hideSoftInput(this)

            // Off VPN, isLocalNet first probes the network environment in a coroutine job. On VPN,
            // that probe is skipped.
            if(!isOnVPN()){
                this.createNewJob {
                    isLocalNet()
                }
            }else{
                checkUserPassword()
            }
        }
    }

    /**
     * 请求服务器，检查登录账号
     */
    override suspend fun loginRequest() {
        try {
            // The request body is a flat string map; version is the numeric version code, not the
            // version name.
            val map = mutableMapOf<String, String>()
            map["uid"] = username_edit.text.toString()
            map["password"] = password_edit.text.toString()
            map["mobileSystem"] = "ANDROID"
            map["deviceId"] = DeviceUtils.getAndroidID()
            map["loginType"] = "ANDROID"
            map["version"] =  AppUtils.getAppVersionCode().toString()
            val response = RetrofitClients
                .createDevService()
                .login(map)
                .await()
            // Only status 1 counts as success. Any other status shows the server's desc, or a
            // default message when desc is null.
            if (response.status == 1) {
                ToastUtils.showShort("\u767b\u5f55\u6210\u529f")
                val loginInfo = response.data
                val existingLoginInfo = UserStore.loadUser(this@LoginHomeActivity)
                // A different uid, or a null result, calls PrefsHelper.clear before saving. For
                // example, stored "a" and returned "b" clears it; stored and returned "a" keeps
                // it.
                if (!isSameUser(loginInfo, existingLoginInfo)) {
                    handleUserChanged()
                }
                saveLoginInfo(loginInfo)
                if (!checkbox.isChecked && loginInfo != null) {
                    loginInfo.password = "" // 空字符串处理密码
                }
                UserStore.saveUser(this@LoginHomeActivity,loginInfo)
                goToMain()
            } else {
                ToastUtils.showShort(response.desc ?: "\u767b\u5f55\u5931\u8d25")
            }
        } catch (e: HttpException) {
            ToastUtils.showLong(R.string.request_failed)
            commit.isEnabled = true
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being caught below and
            // shown as a request failure.
            throw e
        } catch (e: Throwable) {
            e.printStackTrace()
            ToastUtils.showLong(R.string.request_failed)
            commit.isEnabled = true
        }
    }

  
    fun handleUserChanged() {
        PrefsHelper.clear(this)
    }

    fun togglePasswordVisibility() {
        // Only the exact text-plus-password flag pair counts as hidden. Any other input type is
        // switched to hidden with the closed-eye icon.
        if (password_edit.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            password_edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            show_pass.setImageResource(R.drawable.login_eye_open)
        } else {
            password_edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            show_pass.setImageResource(R.drawable.login_eye_close)
        }
    }

    /**
     * Needs a connection just like the password path. Fingerprint login itself runs in
     * FingerLoginActivity.
     */
    fun startFingerLogin() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("\u8bbe\u5907\u672a\u8054\u7f51")
            return
        }
        KeyboardUtils.hideSoftInput(this)
        val intent = Intent(this, FingerLoginActivity::class.java)
        startActivity(intent)
    }

    fun goToMain() {
        val intent = Intent(this@LoginHomeActivity, MainActivity::class.java)
        startActivity(intent)
        // Finishes this screen so that going back from the main screen does not return to login.
        finish()
    }

    fun fillSavedCredentials() {
        var loginInfo = UserStore.loadUser(this)
        if (loginInfo != null) {
            username_edit.setText(loginInfo.uid)
            password_edit.setText(loginInfo.password)
            // The remember box mirrors whether a non-empty password was stored.
            checkbox.isChecked = !loginInfo.password.isNullOrEmpty()
            this.loginParamsCheck()
        }
    }

    fun isSameUser(loginInfo: UserLoginInfo?, existingLoginInfo: UserLoginInfo?): Boolean {
        // Returns false whenever the new info is null. If nothing was stored, the new uid is
        // compared with null.
        return loginInfo != null && loginInfo.uid == existingLoginInfo?.uid
    }

    fun saveLoginInfo(loginInfo: UserLoginInfo?) {
        // Copies the typed password into the returned object before saving, and also stores the
        // download base path when the server sent one.
        loginInfo?.password = password_edit.text.toString()
        UserStore.saveUser(this@LoginHomeActivity, loginInfo)
        loginInfo?.downLoadIp?.let {
            MyApplication.instance.baseDownloadPath = it
        }

    }

    suspend fun isLocalNet() {
        try {
            Log.d(TAG, "isLocalNet")
            val service = RetrofitClients.createNetEnvService()
            // Any non-successful response or any exception falls back to startVPNInitAndLogin.
            // Only a successful reply goes straight to checkUserPassword.
            val response = service.getTestPage(RetrofitClients.url("http://10.12.4.92:8008/app/common/inc/mobile.html"))
            Log.d(TAG, response.toString())
            if(response.isSuccessful){
                    checkUserPassword()
            }else{
                startVPNInitAndLogin()
            }
        } catch (httpException: HttpException) {
            Log.e(TAG, "HttpException: $httpException")
            startVPNInitAndLogin()
        } catch (e: Throwable) {
            Log.e(TAG, e.toString())
            startVPNInitAndLogin()
        }
    }

    override fun checkUserPassword() {
        // Runs the loading dialog, loginRequest and the dialog hide in that order within one job.
        // The dialog is hidden only after loginRequest returns.
        createNewJob {
            showLoadingDialog()
            loginRequest()
            hideLoadingDialog()
        }
    }
}
