package cn.brilelix.oa.server

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as the launcher does, under Robolectric, with the server replacement running on
 * this machine, and prints what each screen shows. With -Duid=.. -Dpassword=.. it also logs in and
 * prints the screen that follows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    /** Where the screens go; the app's own log output is left out. */
    private val out = System.out

    @Test
    fun start() {
        val err = System.err
        System.setOut(java.io.PrintStream(java.io.OutputStream.nullOutputStream()))
        System.setErr(System.out)
        java.util.logging.LogManager.getLogManager().reset()
        val server = OaServer(System.getProperty("port")?.toIntOrNull() ?: 0).start()
        System.setProperty("oa.server", server.url)
        out.println("server replacement on ${server.url}")
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val login: Activity = Robolectric.buildActivity(type, launch).setup().get()
        settle()
        print(login)
        // what the launcher opened over itself at once (the first-run guide)
        generateSequence { shadowOf(login).nextStartedActivity }.forEach { show(it) }
        val uid = System.getProperty("uid")
        if (uid != null) {
            login.findViewById<EditText>(id(login, "username_edit")).setText(uid)
            login.findViewById<EditText>(id(login, "password_edit")).setText(System.getProperty("password", ""))
            login.findViewById<View>(id(login, "commit")).performClick()
            var next: Intent? = null
            val end = System.currentTimeMillis() + 15000
            while (next == null && System.currentTimeMillis() < end) {
                settle()
                next = shadowOf(login).nextStartedActivity
            }
            next?.let { show(it) }
        }
        server.stop()
        System.setOut(out)
        System.setErr(err)
    }

    /** Starts the screen of [intent] as the system would and prints it once its data has come. */
    private fun show(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        repeat(40) { settle() }
        print(activity)
    }

    private fun id(activity: Activity, name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)

    private fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }

    private fun print(activity: Activity) {
        out.println("== ${activity.javaClass.simpleName} ==")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            when (view) {
                is EditText -> out.println("[${view.text.ifEmpty { view.hint ?: "" }}]")
                is TextView -> if (view.text.isNotBlank()) out.println(view.text)
                is ViewGroup -> for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
        }
        walk(activity.window.decorView)
    }
}
