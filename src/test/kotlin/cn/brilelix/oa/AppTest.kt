package cn.brilelix.oa

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.network2.RetrofitClients
import cn.brilelix.goa.MainActivity
import cn.brilelix.goa.login.activity.LoginHomeActivity
import cn.brilelix.goa.x5.X5WebView
import cn.brilelix.oa.server.OaServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.net.URL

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
        // FileProvider keeps the folders of the first test that shared a file; each test has its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    @After
    fun stopServer() {
        settle()
        server.stop()
        System.clearProperty("oa.server")
    }

    /**
     * Waits until the app has no call to the server open and nothing left to run with their
     * answers: a screen that loads in steps (the workbench asks for one list after another) may
     * still be at it when a test is done, and its next calls would reach the next test's server
     * without a session there (请重新登录), opening the login screen and showing that toast in the
     * middle of the next test.
     */
    private fun settle() {
        val calls = { listOf(RetrofitClients.defaultClient, RetrofitClients.localTestClient).sumOf { it.dispatcher.runningCallsCount() + it.dispatcher.queuedCallsCount() } }
        waitFor("the app's calls to the server to end") { calls() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
    }

    /** Runs the main looper until [done] holds, while the server's answers arrive. */
    fun waitFor(what: String = "the screen", timeoutMs: Long = 30000, done: () -> Boolean) {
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

    /** The text of the view [id] inside the home grid's cell of the module [name]. */
    fun Activity.gridCell(name: String, id: Int = R.id.title): TextView =
        (target(findViewById(R.id.home_recyclerView), name) as ViewGroup).findViewById(id)

    /** The page the web view of [activity] was asked to show. */
    fun loadedUrl(activity: Activity, id: Int = R.id.webView): String? =
        shadowOf(activity.findViewById<X5WebView>(id).view as android.webkit.WebView).lastLoadedUrl

    /** The page at [url] as the server gives it, fetched as the web view would. */
    fun fetch(url: String?): String {
        val u = URI(url)
        return URL(URI(u.scheme, u.authority, u.path, u.query, null).toASCIIString()).readText()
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

    /** Waits for the toast [text]. */
    fun waitForToast(text: String) = waitFor("the toast $text") { toast() == text }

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

    /** Opens a tab of the main screen: 首页, 待办, 通讯录 or 我的. */
    fun MainActivity.openTab(id: Int) {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = id
    }

    /** Every view under [root]; the lists are laid out so that all their rows exist. */
    fun views(root: View): List<View> {
        val all = mutableListOf(root)
        var i = 0
        while (i < all.size) {
            val v = all[i++]
            if (v is RecyclerView) {
                v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
                v.layout(0, 0, 480, 4000)
            }
            if (v is ViewGroup) (0 until v.childCount).forEach { all += v.getChildAt(it) }
        }
        return all
    }

    /**
     * Whether [view] counts as shown, for [texts], [find] and [tap]: here, when it and its parents
     * are visible in a window; an area that goes by other flags overrides it.
     */
    open fun shown(view: View): Boolean = view.isShown

    /** Whether [view] shows [text], for [find] and [tap]: here, the whole of it. */
    open fun matches(view: TextView, text: String): Boolean = view.text.toString() == text

    /** The texts shown under [root]. */
    fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().filter { shown(it) }.map { it.text.toString() }

    /** The texts the screen shows. */
    fun Activity.texts(): List<String> = texts(window.decorView)

    /** The view under this one that shows [text] now, or null. */
    fun View.findText(text: String): TextView? =
        views(this).firstOrNull { it is TextView && shown(it) && matches(it, text) } as TextView?

    /** Whether the screen shows [text] now. */
    fun Activity.shows(text: String): Boolean = window.decorView.findText(text) != null

    /** The view under [root] that shows [text], once it is there. */
    fun find(root: View, text: String): TextView {
        var found: TextView? = null
        waitFor("\"$text\"") {
            found = root.findText(text)
            found != null
        }
        return found!!
    }

    /** The nearest view from [view] up that listens for clicks, else that takes them (a tab). */
    fun clickable(view: View): View? {
        var v: View? = view
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        if (v != null) return v
        v = view
        while (v != null && !v.isClickable) v = v.parent as? View
        return v
    }

    /** What takes a tap on what shows [text] under [root] now, or null. */
    private fun targetNow(root: View, text: String): View? =
        views(root).filter { it is TextView && shown(it) && matches(it, text) }.firstNotNullOfOrNull { clickable(it) }

    /** What takes a tap on what shows [text] under [root], once it is there. */
    fun target(root: View, text: String): View {
        var found: View? = null
        waitFor("\"$text\" to tap") {
            found = targetNow(root, text)
            found != null
        }
        return found!!
    }

    /**
     * Whether [tap] waits for what it taps and lets the screen run on after the tap; an area whose
     * tests tap what is there at once, and then wait themselves, turns it off.
     */
    open val tapWaits: Boolean = true

    /** Taps what shows [text] under [root] as a finger would: the nearest view that listens for clicks gets it. */
    fun tap(root: View, text: String) {
        if (tapWaits) {
            target(root, text).performClick()
            waitFor { true }
        } else {
            (targetNow(root, text) ?: throw AssertionError("nothing shows $text")).performClick()
        }
    }

    /** Taps what shows [text] under this view. */
    @JvmName("tapUnder")
    fun View.tap(text: String) = tap(this, text)

    /** Taps what shows [text] on the screen. */
    fun Activity.tap(text: String) = tap(window.decorView, text)

    /** The dialog shown last, once there is one. */
    fun dialog(): Dialog {
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /** Taps the row [text] of the sheet or dialog shown last. */
    fun tapInDialog(text: String) = tap(dialog().window!!.decorView, text)

    /**
     * Answers the screen that [activity] opened last for a result ([screen], once it is open, if
     * given), as that screen would on leaving; the data travels through a parcel, as between
     * screens of a device.
     */
    fun answer(activity: Activity, data: Intent, screen: Class<*>? = null) {
        if (screen != null) waitFor("${screen.simpleName} to open") {
            shadowOf(activity).peekNextStartedActivityForResult()?.intent?.component?.className == screen.name
        }
        val request = shadowOf(activity).nextStartedActivityForResult
        val parcel = Parcel.obtain()
        data.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel))
        parcel.recycle()
        waitFor { true }
    }
}
