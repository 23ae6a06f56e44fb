/*
 * Drives the account screens from the login screen through the user centre into each sub-screen.
 * Each test checks what the app shows (toasts, dialogs, texts) and what it keeps (stored login,
 * fingerprint flag, theme, the server store). Taps here act on what is on screen at once, so each
 * test waits itself with waitFor, follow or startedScreen before it reads the next screen. Where a
 * screen returns a result, the test hands it back with receiveResult, and it answers dialogs by
 * pressing their buttons directly.
 */
package cn.brilelix.oa.account

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.DialogInterface
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager.widget.ViewPager
import app.auth.prefs.isFingerprintEnabled
import app.auth.prefs.setFingerprintEnabled
import app.common2.isFirstUse
import app.theme.ThemeManager
import app.user.UserStore
import cn.brilelix.goa.MainActivity
import cn.brilelix.goa.MyApplication
import cn.brilelix.goa.guide.activity.GuideActivity
import cn.brilelix.goa.home.doc.activity.OneEditActivity
import cn.brilelix.goa.login.activity.FingerLoginActivity
import cn.brilelix.goa.login.activity.LoginHomeActivity
import cn.brilelix.goa.user.about.activity.AboutActivity
import cn.brilelix.goa.user.accountsafe.activity.AccountSafeActivity
import cn.brilelix.goa.user.accountsafe.activity.ChangePassWordActivity
import cn.brilelix.goa.user.accountsafe.activity.FingerPrintActivity
import cn.brilelix.goa.user.accountsafe.activity.IdVerifyActivity
import cn.brilelix.goa.user.partment.activity.SwitchPartmentctivity
import cn.brilelix.goa.user.theme.ThemeActivity
import cn.brilelix.goa.user.userinfo.activity.UserInfoActivity
import cn.brilelix.oa.AppTest
import cn.brilelix.oa.R
import cn.brilelix.oa.server.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowFingerprintManager
import java.io.File

/**
 * The account and the user centre (我的): fingerprint login, password, department, about,
 * logout and cache, profile, theme, first-run guide.
 */
class AccountTest : AppTest() {

    /** Here a tap takes what is on the screen at once, and the tests wait for what follows. */
    override val tapWaits = false

    /** Logs in with 记住密码 ticked: fingerprint login and the identity check use the kept password. */
    private fun loginRemembered(): MainActivity {
        val login = launch(LoginHomeActivity::class.java)
        login.type(R.id.username_edit, "zhangsan")
        login.type(R.id.password_edit, "123456")
        // Ticking the box before the commit click keeps the login with its password; the base
        // login leaves it unticked.
        login.view<CheckBox>(R.id.checkbox).isChecked = true
        login.view<View>(R.id.commit).performClick()
        return follow(login, MainActivity::class.java)
    }

    private fun userCentre(main: MainActivity): MainActivity {
        main.openTab(R.id.navigation_user)
        // The user's name appears once the tab is filled, and waiting for it keeps later taps from
        // finding an empty tab.
        waitFor("我的") { main.shows("张三") }
        return main
    }

    /**
     * Through the shadow of the screen's fingerprint service, a test sets enrolled fingers and
     * fires a successful scan.
     */
    private fun fingerprints(activity: Activity): ShadowFingerprintManager =
        Shadow.extract(activity.getSystemService(FingerprintManager::class.java))

    /**
     * Unlike follow, this only waits for the start and launches nothing, for tests that check only
     * where the app went.
     */
    private fun startedScreen(activity: Activity, type: Class<*>) =
        waitFor("${type.simpleName} to open") { started(activity)?.component?.className == type.name }

    @Test
    fun fingerprintLoginSignsInWithTheStoredLogin() {
        // Without this kept login the scan ends on the password screen instead, as the next test
        // shows.
        loginRemembered()
        setFingerprintEnabled(true)
        val login = launch(LoginHomeActivity::class.java)
        // With a kept login the login screen starts the main screen by itself; the test waits for
        // that, then still presses the fingerprint button on the same login screen.
        follow(login, MainActivity::class.java)
        login.view<View>(R.id.login_finger).performClick()
        val finger = follow(login, FingerLoginActivity::class.java)
        fingerprints(finger).authenticationSucceeds()
        follow(finger, MainActivity::class.java)
        assertEquals("登录成功", toast())
    }

    @Test
    fun anExpiredStoredLoginSendsFingerprintLoginBackToThePassword() {
        // This test keeps no login, so the successful scan has nothing valid to sign in with.
        setFingerprintEnabled(true)
        val login = launch(LoginHomeActivity::class.java)
        login.view<View>(R.id.login_finger).performClick()
        val finger = follow(login, FingerLoginActivity::class.java)
        fingerprints(finger).authenticationSucceeds()
        startedScreen(finger, LoginHomeActivity::class.java)
        assertEquals("登录信息已过期，请重新登陆", toast())
        // Falling back also turns the fingerprint flag off.
        assertFalse(isFingerprintEnabled())
    }

    @Test
    fun fingerprintLoginIsTurnedOnAfterThePasswordCheckAndOffAfterConfirming() {
        val main = userCentre(loginRemembered())
        main.tap("账号与安全")
        val safe = follow(main, AccountSafeActivity::class.java)
        // One enrolled finger and a secure lock screen are set before the switch is used.
        fingerprints(safe).setDefaultFingerprints(1)
        shadowOf(safe.getSystemService(KeyguardManager::class.java)!!).setIsKeyguardSecure(true)
        val switch = safe.view<SwitchCompat>(R.id.finger_switch)
        // The switch is marked pressed, as a touch would leave it, then clicked to turn it on.
        switch.isPressed = true
        switch.performClick()

        val verify = follow(safe, IdVerifyActivity::class.java)
        // The identity check goes through three rounds (no password, a wrong one, then the kept
        // one), and only the last opens the enrolment screen.
        shadowOf(verify).clickMenuItem(R.id.next)
        assertEquals("请输入密码", toast())
        verify.type(R.id.editText, "000000")
        shadowOf(verify).clickMenuItem(R.id.next)
        assertEquals("密码不正确", toast())
        verify.type(R.id.editText, "123456")
        shadowOf(verify).clickMenuItem(R.id.next)

        val enrol = follow(verify, FingerPrintActivity::class.java)
        fingerprints(enrol).authenticationSucceeds()
        // A successful scan both closes the enrolment screen and stores the flag.
        assertTrue(enrol.isFinishing)
        assertTrue(isFingerprintEnabled())

        switch.isPressed = true
        switch.performClick()
        // Turning the switch off asks first, and the flag clears only after the confirm button;
        // the test waits for it instead of reading it at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the confirmation") { !isFingerprintEnabled() }
    }

    @Test
    fun aNewPasswordIsSavedAndTheUserLogsInWithIt() {
        val main = userCentre(login())
        main.tap("账号与安全")
        val safe = follow(main, AccountSafeActivity::class.java)
        safe.tap("修改密码")
        val change = follow(safe, ChangePassWordActivity::class.java)
        change.type(R.id.old_edittext, "123456")
        change.type(R.id.new_edittext, "654321")
        change.type(R.id.confirm_edittext, "654321")
        shadowOf(change).clickMenuItem(R.id.done)
        // After a successful change the app sends the user back to the login screen.
        startedScreen(change, LoginHomeActivity::class.java)
        assertEquals("修改成功，请重新登陆", toast())
        // login follows to the main screen, so this times out unless the server accepts the new
        // password.
        login("zhangsan", "654321")
    }

    @Test
    fun changePasswordRefusesMissingShortAndDifferingEntries() {
        login()
        val change = launch(ChangePassWordActivity::class.java)
        // Fills all three fields, presses save and returns the toast this raised; the local checks
        // give their toast at once, with no wait.
        fun save(old: String, new: String, confirm: String): String? {
            change.type(R.id.old_edittext, old)
            change.type(R.id.new_edittext, new)
            change.type(R.id.confirm_edittext, confirm)
            shadowOf(change).clickMenuItem(R.id.done)
            return toast()
        }
        assertEquals("旧密码不能为空", save("", "654321", "654321"))
        assertEquals("新密码不能为空", save("123456", "", "654321"))
        // Five characters, one short of the six required.
        assertEquals("密码不得小于6位数", save("123456", "12345", "12345"))
        assertEquals("确认密码不能为空", save("123456", "654321", ""))
        assertEquals("两次密码不一致", save("123456", "654321", "654320"))
        // This passes every local check, so only the server can refuse the old password; its
        // answer comes later, hence the wait.
        save("000000", "654321", "654321")
        waitFor("the server's answer") { toast() == "原密码不正确" }
    }

    @Test
    fun switchingTheDepartmentChangesTheStoredLogin() {
        val main = userCentre(login())
        main.tap("切换部门")
        val departments = follow(main, SwitchPartmentctivity::class.java)
        waitFor("the departments") { departments.shows("信息科") }
        // The current department starts out checked.
        assertTrue((departments.window.decorView.findText("办公室") as CheckedTextView).isChecked)
        departments.tap("信息科")
        waitFor("the switch") { departments.isFinishing }
        assertEquals("切换成功", toast())
        // The switch rewrites the kept login, read back here from the store.
        assertEquals("信息科", UserStore.loadUser(departments)!!.organName)
    }

    @Test
    fun aboutFindsTheNewerVersionAndOffersItsDownload() {
        val main = userCentre(login())
        // Raising the first version entry on the server makes it newer than the app's own 1.0, so
        // the check offers an update.
        server.store.list("appVersion")[0].addProperty("version", "99")
        main.tap("关于")
        val about = follow(main, AboutActivity::class.java)
        assertEquals("版本 1.0", about.view<TextView>(R.id.version).text.toString())
        // Storage permissions are granted first, since the download writes to external storage.
        shadowOf(about.application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        about.tap("检测更新")
        // hasNewUpdate turns non-null once the check has an answer, and only then is the offer
        // dialog read.
        waitFor("the update check") { MyApplication.instance.hasNewUpdate != null }
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(offer.isShowing)
        assertEquals("版本更新", offer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // External storage must read as mounted before the offer is accepted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A new latest dialog, other than the offer, marks the download as started, and its hiding
        // marks the end.
        waitFor("the download to start") { ShadowDialog.getLatestDialog() !== offer }
        val download = ShadowDialog.getLatestDialog()
        waitFor("the download") { !download.isShowing }
        val apk = File(Environment.getExternalStorageDirectory(), "AppDownload/移动办公.apk")
        // The saved file holds the text the server serves as the package.
        assertEquals("移动办公安装包", apk.readText())
    }

    @Test
    fun theUserCentreClearsTheCacheAndLogsOut() {
        val main = userCentre(login())
        // Clearing the cache asks first; the positive button confirms, and the toast comes when it
        // is done.
        main.tap("清除缓存")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the cache to be cleared") { toast() == "缓存清理完成" }

        main.tap("退出登录")
        // Cancelling the first logout sheet must leave the logout row usable.
        dialog().window!!.decorView.tap("取消")
        assertTrue(target(main.window.decorView, "退出登录").isEnabled)
        main.tap("退出登录")
        // The sheet is taken at once and then waited on for its 确定 row, since with tapWaits off
        // the tap itself does not wait.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        waitFor("the confirmation sheet") { sheet.findText("确定") != null }
        sheet.tap("确定")
        // Logout clears the kept login and then opens the login screen.
        waitFor("the stored login to be cleared") { UserStore.loadUser(main) == null }
        startedScreen(main, LoginHomeActivity::class.java)
    }

    @Test
    fun theUserEditsTheirMobileFromTheProfile() {
        val main = userCentre(login())
        main.view<View>(R.id.top_header).performClick()
        val profile = follow(main, UserInfoActivity::class.java)
        // The row showing the seeded mobile number is the one that opens the editor.
        profile.tap("13800000001")
        val edit = follow(profile, OneEditActivity::class.java)
        edit.type(R.id.edittext, "13900000009")
        shadowOf(edit).clickMenuItem(R.id.save)
        waitFor("the save") { edit.isFinishing }
        assertEquals("修改成功", toast())
        // The new number must reach the server's users record, not just the screen.
        assertEquals("13900000009", server.store.find("users", "uid", "zhangsan")!!.str("mobile"))
        // The editor's result is handed to the profile by hand, since each screen was built on its
        // own.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        waitFor("the new mobile") { profile.shows("13900000009") }
    }

    @Test
    fun profileEditsRefuseEmptyAndTooLongValues() {
        login()
        // The editor opens directly with the label and the field key, without going through the
        // profile.
        val intent = Intent(MyApplication.instance, OneEditActivity::class.java)
            .putExtra("name", "办公地址").putExtra("key", "officeAddress")
        val edit = launch(OneEditActivity::class.java, intent)
        shadowOf(edit).clickMenuItem(R.id.save)
        assertEquals("不能为空", toast())
        // Sixty characters against a limit of fifty: the screen warns and cuts the text to fifty.
        edit.type(R.id.edittext, "楼".repeat(60))
        assertEquals("超出字数限制", toast())
        assertEquals(50, edit.view<EditText>(R.id.edittext).text.length)
    }

    @Test
    fun thePickedThemeColourIsTheOneTheScreensRead() {
        login()
        val theme = launch(ThemeActivity::class.java)
        theme.tap("草绿")
        assertTrue(theme.isFinishing)
        assertEquals("#43A047", ThemeManager.getThemeColor(theme)?.color)
        // A fresh theme screen marks the picked entry with a tick.
        assertTrue(launch(ThemeActivity::class.java).shows("草绿 ✓"))
    }

    @Test
    fun theGuideShowsOnFirstUseOnly() {
        val login = launch(LoginHomeActivity::class.java)
        // On first use the login screen goes to the guide.
        val guide = follow(login, GuideActivity::class.java)
        assertEquals(3, guide.view<ViewPager>(R.id.viewPager).adapter!!.count)
        assertEquals(3, guide.view<LinearLayout>(R.id.indicator_container).childCount)
        // Opening the guide already clears the first-use flag.
        assertFalse(isFirstUse(guide))
        launch(LoginHomeActivity::class.java)
        // generateSequence takes started intents until none is left, and none of them may be the
        // guide.
        assertTrue(generateSequence { started(login) }.none { it.component?.className == GuideActivity::class.java.name })
    }
}
