package cn.brilelix.oa

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.brilelix.goa.MainActivity
import cn.brilelix.goa.login.activity.LoginHomeActivity
import cn.brilelix.oa.server.OaServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app under Robolectric against the server replacement, started on a free port of this
 * machine for each test; the oa.server setting points the app at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: OaServer

    @Before
    fun startServer() {
        server = OaServer().start()
        System.setProperty("oa.server", server.url)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("oa.server")
    }

    /** Runs the main looper until [done] holds, while the server's answers arrive. */
    fun waitFor(what: String = "the screen", timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The next screen that [activity] started, or null. */
    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Starts the screen that [activity] opened last, as the system would. */
    fun <T : Activity> follow(activity: Activity, type: Class<T>): T {
        var intent: Intent? = null
        waitFor("${type.simpleName} to open") {
            intent = started(activity)
            intent?.component?.className == type.name
        }
        return launch(type, intent)
    }

    /** The text of the latest toast (blankj's ToastUtils shows it in a view of its own). */
    fun toast(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        fun text(v: View?): String? = when (v) {
            is TextView -> v.text.toString()
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { text(v.getChildAt(it)) }
            else -> null
        }
        return ShadowToast.getTextOfLatestToast()?.toString() ?: text(toast.view)
    }

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)

    fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    /** Logs in from the launcher with [uid] and [password] and returns the main screen. */
    fun login(uid: String = "zhangsan", password: String = "123456"): MainActivity {
        val login = launch(LoginHomeActivity::class.java)
        login.type(R.id.username_edit, uid)
        login.type(R.id.password_edit, password)
        login.view<View>(R.id.commit).performClick()
        return follow(login, MainActivity::class.java)
    }
}
