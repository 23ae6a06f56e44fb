/*
 * Abstract base screen that inflates the subclass layout, styles the system bars, tracks
 * coroutines and hides the keyboard on outside taps. Every setContentView override calls
 * setupSystemBars, which makes the status bar transparent and, when isThemeStatusBarEnable is
 * true, pads the content's ViewGroup children for system insets. onPostCreate then recolours the
 * status bar with the theme colour. onCreate inflates layoutId(), applies an optional "title"
 * extra and finally calls initViews. Jobs started through createNewJob are collected in jobs and
 * cancelled together in onDestroy.
 */
package cn.brilelix.goa.base.activity

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.resources.ResourceIds
import app.ui.loading.LoadingDialog
import app.common.ui.util.ThemeUtils
import cn.brilelix.oa.R
import com.pgyersdk.feedback.PgyerFeedbackManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseActivity : BaseAnalyticsActivity() {

    /**
     * Created on the first showLoadingDialog call and reused after that; onDestroy dismisses it.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Stays null until the first createNewJob call; onDestroy cancels every entry and sets it back
     * to null.
     */
    var jobs: MutableList<Job>? = null

    val TAG: String = javaClass.simpleName

    /**
     * Set by any ACTION_MOVE and cleared at the end of each gesture, so drags and scrolls never
     * dismiss the keyboard.
     */
    private var touchMoved = false

    var isThemeStatusBarEnable = true

    /**
     * Only direct ViewGroup children of the content frame get inset padding; plain View children
     * are left alone.
     */
    fun Activity.fitChildrenToSystemWindows() {
        val contentView = findViewById<View>(android.R.id.content) as ViewGroup
        for (index in 0 until contentView.childCount) {
            val child = contentView.getChildAt(index)
            if (child is ViewGroup) {
                child.fitsSystemWindows = true
                child.clipToPadding = true
            }
        }
    }

    /**
     * The positive button opens the system app-details settings page for this package; the
     * negative button only closes the dialog.
     */
    fun askForPermission() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("当前应用缺少相应权限,请去设置界面打开\n打开之后按两次返回键可回到该应用哦")
        builder.setNegativeButton("取消", DialogInterface.OnClickListener { _, _ -> })
        builder.setPositiveButton("设置", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.parse("package:" + this@BaseActivity.packageName)
                intent.data = uri
                startActivity(intent)
            }
        })
        builder.create().show()
    }

    abstract fun layoutId(): Int

    /**
     * onCreate calls this through setContentView, so a subclass must change isThemeStatusBarEnable
     * before super.onCreate for the change to take effect.
     */
    fun setupSystemBars() {
        setTransparentStatusBar()
        if(isThemeStatusBarEnable) {
            fitChildrenToSystemWindows()
        }
    }

    /**
     * GlobalScope is not tied to the activity, so these jobs stop only when onDestroy cancels
     * them; finished jobs remain in the list until then.
     */
    fun createNewJob(block: suspend CoroutineScope.() -> Unit): Job {
        val job = GlobalScope.launch(Dispatchers.Main, block = block)
        if (jobs == null) {
            jobs = mutableListOf()
        }
        jobs?.add(job)
        return job
    }

    /**
     * On API 21+ the layout flags let content extend behind a transparent status bar. On API 19–20
     * the translucent flag is used instead, and older versions are left unchanged.
     */
    fun setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * A tap counts only when no move came between down and up or cancel. If the focused view is an
     * EditText and the tap lands outside it, focus is cleared and the keyboard hides. The event is
     * still passed to super either way.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!touchMoved) {
                    val v = currentFocus
                    if (v.isTouchOutsideEditText(ev)) {
                        v?.clearFocus()
                        hideKeyboard(v?.windowToken)
                    }
                }
                touchMoved = false
            }
            MotionEvent.ACTION_MOVE -> {
                touchMoved = true
            }
            else -> {}
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * A null token, for example when no view has focus, makes this a no-op.
     */
    fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun hideLoadingDialog() {
        loadingDialog?.let {
            if(it.isShowing) it.dismiss()
        }
    }

    /**
     * Content is set first so that the toolbar_title lookup and initViews both see the inflated
     * views. Clearing title keeps the activity label off the action bar, and the "title" extra is
     * used only if the layout has toolbar_title.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""
        intent?.apply {
            // 设置标题
            getStringExtra("title")?.let {
                val textViewTitle = findViewById<TextView>(ResourceIds.toolbar_title)
                textViewTitle?.apply {
                    text = it
                }
            }
        }
        initViews()
    }

    abstract fun initViews()

    override fun onDestroy() {
        loadingDialog?.dismiss()
        jobs?.forEach { it.cancel() }
        jobs?.clear()
        jobs = null
        super.onDestroy()
    }

    /**
     * The home arrow finishes the activity, but the result still comes from super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * This runs after onCreate's setContentView, so when the theme bar is enabled it replaces the
     * transparent status bar with theme_color_primary_dark. It also sets colorPrimary as the
     * recents task colour.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isThemeStatusBarEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarColor = ThemeUtils.getColor(this@BaseActivity, R.color.theme_color_primary_dark)
                setTaskDescription(ActivityManager.TaskDescription(null, null, ThemeUtils.getAttrColor(this@BaseActivity, android.R.attr.colorPrimary)))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers the feedback builder again on every resume.
        PgyerFeedbackManager.PgyerFeedbackBuilder().builder().register()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        setupSystemBars()
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(view, params)
        setupSystemBars()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setupSystemBars()
    }

    /**
     * Does nothing when the decor view has no view tagged "FAKER_STATUS".
     */
    fun showFakerStatusBar(isShow: Boolean) {
        val window = window
        val decorView = window.decorView
        val fakeStatusBarView = decorView.findViewWithTag<View>("FAKER_STATUS")
        if (fakeStatusBarView != null) {
            fakeStatusBarView.visibility = if(isShow) View.VISIBLE else View.GONE
        }
    }

    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog?.show()
    }

    /**
     * Compares the touch point with the view's window coordinates. For an EditText at (100,200)
     * sized 300x80, a touch is inside only when x is between 100 and 400 and y is between 200 and
     * 280, both exclusive, so a touch on the border counts as outside. A null or non-EditText view
     * returns false.
     */
    fun View?.isTouchOutsideEditText(ev: MotionEvent): Boolean {
        if (this != null && (this is EditText)) {
            val modifyRect = intArrayOf(0, 0)
            getLocationInWindow(modifyRect)
            val x = modifyRect[0]
            val y = modifyRect[1]
            val bottom = y + height
            val right = x + width
            if (ev.x <= x || ev.x >= right || ev.y <= y || ev.y >= bottom) {
                return true
            }
        }
        return false
    }
}
