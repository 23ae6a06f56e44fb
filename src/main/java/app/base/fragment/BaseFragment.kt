/*
 * Base fragment that owns a lazily created loading dialog and a list of coroutine jobs, and
 * cancels both in onDestroy. Jobs run in GlobalScope on the main dispatcher, so the list recorded
 * by launchJob is their only link to this fragment's lifecycle. addLoadingView inserts a strip as
 * tall as the status bar at the top of a container. onDestroyView calls the open clearData hook,
 * which subclasses override to drop view-bound data.
 */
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
import app.common.ui.util.ThemeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseFragment : Fragment() {

    /**
     * Created on the first showDialog call and reused after that. It may still be null when
     * dismissDialog or onDestroy runs.
     */
    var progressDialog: LoadingDialog? = null

    /**
     * Null until the first launchJob, and reset to null in onDestroy().
     */
    var jobs: MutableList<Job>? = null
    var isActive: Boolean = true

    /**
     * Uses the simple name of the runtime subclass, so getPageName reports the concrete fragment
     * rather than BaseFragment.
     */
    private val tag = this.javaClass.simpleName

    init {
        TaskDescriptionCallback()
    }

    /**
     * Dismisses the dialog and cancels every recorded job before super.onDestroy().
     */
    override fun onDestroy() {
        progressDialog?.dismiss()
        jobs?.forEach { it.cancel() }
        jobs?.clear()
        jobs = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Each job is recorded so onDestroy() can cancel it. The list is created on demand.
     */
    fun launchJob(block: suspend CoroutineScope.() -> Unit): Job {
        // GlobalScope is not cancelled with the fragment, so recording the job below is what lets
        // onDestroy stop it.
        val job = GlobalScope.launch(Dispatchers.Main, block = block)
        jobs = jobs ?: mutableListOf()
        jobs?.add(job)
        return job
    }

    fun createLoadingView(): View? {
        // Returns null while activity is null.
        val activity = activity ?: return null
        val view = TintView(activity)
        // The width fills the parent and the height equals the status bar height, so the view is a
        // bar the size of the status bar.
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
        if (activity == null) {
            // There's currently no parent activity
            return
        }
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    fun showDialog() {
        if (activity == null) {
            // There's currently no parent activity
            return
        }
        // A single dialog instance is built per fragment, and later calls only show it again.
        if (progressDialog == null) {
            progressDialog =
                LoadingDialog(activity!!)
        }
        progressDialog!!.show()
    }

    fun addLoadingView(container: ViewGroup) {
        if (activity == null) {
            return
        }
        val loadingView = createLoadingView()
        // Painted with the theme's dark primary color so the strip matches the status bar area.
        loadingView?.setBackgroundResource(R.color.theme_color_primary_dark)
        if (loadingView != null) {
            // Index 0 places the strip before all existing children, at the top of a vertical
            // container.
            container.addView(loadingView, 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subclasses also call clearData in their own onDestroyView, so an override can run
        // several times per destroy and must tolerate repeats.
        clearData()
    }

    open fun clearData() {
    }

    /**
     * Sets the task description color in recents to the theme's colorPrimary, and does nothing in
     * onViewReady.
     */
    class TaskDescriptionCallback : ThemeUtils.Callback {
        override fun onViewReady(view: View?) {

        }

        override fun setTaskDescription(activity: Activity?) {
            // setTaskDescription exists only from Lollipop on, so older devices and a null
            // activity are skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
                val color = ThemeUtils.getAttrColor(activity, android.R.attr.colorPrimary)
                // A null label and icon leave those parts at their defaults, so only the color
                // changes.
                activity.setTaskDescription(ActivityManager.TaskDescription(null, null, color))
            }
        }
    }


}
