/*
 * Drives the login screen the way a user would: it types the name and password into the edit
 * fields, ticks the checkbox and taps commit, then checks the toast, the main screen's four tab
 * titles and the user saved by UserStore. The first test then starts the login screen again and
 * expects it to reach MainActivity without a second commit. The second test checks two refusals:
 * an empty name, and a wrong password answered by the server.
 */
package cn.brilelix.oa.login

import android.view.View
import android.widget.CheckBox
import app.user.UserStore
import cn.brilelix.goa.MainActivity
import cn.brilelix.goa.login.activity.LoginHomeActivity
import cn.brilelix.oa.AppTest
import cn.brilelix.oa.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * The app's start: the launcher's login screen, the main screen and its tabs, auto-login.
 */
class LoginTest : AppTest() {

    @Test
    fun logsInWithThePasswordAndLogsInAgainOnTheNextStart() {
        val login = launch(LoginHomeActivity::class.java)
        login.type(R.id.username_edit, "zhangsan")
        login.type(R.id.password_edit, "123456")
        // Ticking this box is what lets the second launch below reach MainActivity without typing
        // anything.
        login.view<CheckBox>(R.id.checkbox).isChecked = true
        login.view<View>(R.id.commit).performClick()
        val main = follow(login, MainActivity::class.java)
        assertEquals("登录成功", toast())
        val tabs = main.view<BottomNavigationView>(R.id.navigation).menu
        assertEquals(listOf("首页", "待办", "通讯录", "我的"), (0 until tabs.size()).map { tabs.getItem(it).title.toString() })
        assertEquals("张三", UserStore.loadUser(main)?.personName)

        val next = launch(LoginHomeActivity::class.java)
        // The name typed in the first round is shown again on the fresh login screen.
        assertEquals("zhangsan", next.view<android.widget.EditText>(R.id.username_edit).text.toString())
        follow(next, MainActivity::class.java)
    }

    @Test
    fun refusesAnEmptyUserNameAndAWrongPassword() {
        val login = launch(LoginHomeActivity::class.java)
        login.view<View>(R.id.commit).performClick()
        assertEquals("用户名不能为空", toast())

        login.type(R.id.username_edit, "zhangsan")
        login.type(R.id.password_edit, "654321")
        login.view<View>(R.id.commit).performClick()
        waitFor("the server's answer") { toast() == "用户名或密码错误" }
        // Collects the class of every activity started from the login screen, ending at the first
        // null that started returns, so the check below covers all of them and not just the
        // latest.
        val opened = generateSequence { started(login) }.map { it.component?.className }.toList()
        assertFalse(MainActivity::class.java.name in opened)
    }
}
