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

    @Test
    fun start() {
        val server = OaServer(System.getProperty("port")?.toIntOrNull() ?: 0).start()
        System.setProperty("oa.server", server.url)
        println("server replacement on ${server.url}")
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        var activity: Activity = Robolectric.buildActivity(type, launch).setup().get()
        settle()
        print(activity)
        val uid = System.getProperty("uid")
        if (uid != null) {
            activity.findViewById<EditText>(id(activity, "username_edit")).setText(uid)
            activity.findViewById<EditText>(id(activity, "password_edit")).setText(System.getProperty("password", ""))
            activity.findViewById<View>(id(activity, "commit")).performClick()
            var next: Intent? = null
            val end = System.currentTimeMillis() + 15000
            while (next == null && System.currentTimeMillis() < end) {
                settle()
                next = shadowOf(activity).nextStartedActivity
            }
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                repeat(50) { settle() }
                print(activity)
            }
        }
        server.stop()
    }

    private fun id(activity: Activity, name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)

    private fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }

    private fun print(activity: Activity) {
        println("== ${activity.javaClass.simpleName} ==")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            when (view) {
                is EditText -> println("[${view.text.ifEmpty { view.hint ?: "" }}]")
                is TextView -> if (view.text.isNotBlank()) println(view.text)
                is ViewGroup -> for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
        }
        walk(activity.window.decorView)
    }
}
