package app.base.fragment

import android.app.Activity
import android.app.ActivityManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.common2.ScreenUtils
import app.ui.loading.LoadingDialog
import cn.brilelix.magicasakura.widgets.TintView
import cn.brilelix.oa.R
import g.a.b0
import g.a.d_2
import g.a.e1
import g.a.p0
import g.a.x0
import theme.util.ThemeHelper

open class BaseFragment : Fragment() {

    var progressDialog: LoadingDialog? = null

    /**
     * Null until the first launchJob, and reset to null in N().
     */
    var jobs: MutableList<e1>? = null
    var isActive: Boolean = true

    /**
     * Uses the runtime subclass's simple name, so each subclass reports under its own name.
     */
    private val tag = this.javaClass.simpleName

    init {
        TaskDescriptionCallback()
    }

    /**
     * Dismisses the dialog and cancels every recorded job before super.N().
     */
    override fun N() {
        progressDialog?.dismiss()
        jobs?.forEach { it.cancel() }
        jobs?.clear()
        jobs = null
        super.N()
    }

    override fun S() {
        super.S()

    }

    /**
     * Each job is recorded so N() can cancel it. The list is created on demand.
     */
    fun launchJob(block: suspend b0.() -> Unit): e1 {
        val job = d_2.a(x0.a, p0.c(), null, block, 2, null)
        jobs = jobs ?: mutableListOf()
        jobs?.add(job)
        return job
    }

    fun createLoadingView(): View? {
        // Returns null while c() returns null.
        val activity = c() ?: return null
        val view = TintView(c())
        // Full width, and exactly as tall as the status bar.
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.getStatusBarHeight(activity)
        )
        view.layoutParams = lp
        return view
    }

    fun getPageName(): String {
        return tag
    }

    fun dismissDialog() {
        if (c() == null) {
            // There's currently no parent activity
            return
        }
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    fun showDialog() {
        if (c() == null) {
            // There's currently no parent activity
            return
        }
        // Created once and then reused for later calls.
        if (progressDialog == null) {
            progressDialog =
                LoadingDialog(c()!!)
        }
        progressDialog!!.show()
    }

    fun addLoadingView(container: ViewGroup) {
        if (c() == null) {
            return
        }
        val loadingView = createLoadingView()
        loadingView?.setBackgroundResource(R.color.theme_color_primary_dark)
        if (loadingView != null) {
            // Inserted at index 0 so it comes before the container's other children.
            container.addView(loadingView, 0)
        }
    }

    override fun P() {
        super.P()
        clearData()
    }

    open fun clearData() {
        throw NullPointerException()
    }

    class TaskDescriptionCallback : ThemeHelper.Callback {
        override fun onViewReady(view: View?) {

        }

        override fun setTaskDescription(activity: Activity?) {
            // setTaskDescription requires API 21. A null activity is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
                val color = ThemeHelper.getAttrColor(activity, android.R.attr.colorPrimary)
                // Null label and icon keep the defaults, so only the color changes.
                activity.setTaskDescription(ActivityManager.TaskDescription(null, null, color))
            }
        }
    }


}
