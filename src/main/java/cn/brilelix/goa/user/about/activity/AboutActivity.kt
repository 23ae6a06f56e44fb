/*
 * Drives the about screen: it prints the app version name, shows the new-version marker only while
 * MyApplication.instance.hasNewUpdate is non-null, and offers a check-update row. That row goes
 * through requestAboutPermissions rather than checking for updates directly. needsPermission is
 * where the AppUpdater check runs, and the other callbacks handle the rationale, denial and
 * never-ask-again cases with a PermissionRequest from the PermissionsDispatcher library.
 * onRequestPermissionsResult passes the system's results on to handlePermissionResult.
 */
package cn.brilelix.goa.user.about.activity

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.about.permission.handlePermissionResult
import app.about.permission.requestAboutPermissions
import app.resources.ResourceIds
import app.update.AppUpdater
import cn.brilelix.goa.MyApplication
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import permissions.dispatcher.PermissionRequest

class AboutActivity : BaseActivity() {

    fun setupVersionView() {
        // 版本号
        val tvVersion = findViewById<TextView>(ResourceIds.version)
        // The version text is the app's version name formatted into the about_version string resource.
        tvVersion.text = resources.getString(R.string.about_version, AppUtils.getAppVersionName())

        // 是否有新版本
        val tvNew = findViewById<TextView>(ResourceIds.has_new)
        tvNew.visibility = View.GONE

        //检测更新
        findViewById<RelativeLayout>(ResourceIds.checkUpdate).setOnClickListener {

            // Each click starts a fresh permission request; no update check runs in this listener.
            requestAboutPermissions()

        }

        //是否存在新版本
        if (MyApplication.instance.hasNewUpdate != null) {

            // Any non-null value shows the marker, whatever it holds.
            tvNew.visibility = View.VISIBLE
        } else {

            tvNew.visibility = View.GONE
        }
    }

    override fun initViews() {
        findViewById<TextView>(ResourceIds.toolbar_title).text = "关于"
        findViewById<ImageButton>(ResourceIds.nav_search).visibility = View.GONE
        val toolBar = findViewById<TintToolbar>(ResourceIds.toolbar)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Runs after the toolbar is set up, so the version views are bound on each initViews call.
        setupVersionView()
    }


    fun needsPermission() {
        Log.e("*****","2222222222222222:")

        // A new AppUpdater is built on every call, bound to this activity, set silent and then
        // asked to check.
        val update = AppUpdater()
        update.withContext(this)
        update.setSilent(true)
        update.checkUpdate(true)
    }

    fun onNeverAskAgain() {
        askForPermission()
    }

    /**
     * Shows the notice and then requests again at once, so each denial leads straight into another
     * request.
     */
    fun onPermissionDenied() {
        ToastUtils.showShort("使用此功能需要WRITE_EXTERNAL_STORAGE权限，下一步将继续请求权限")
        requestAboutPermissions()
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code and grant results are forwarded; the permissions array reaches the
        // super call alone.
        handlePermissionResult(requestCode, grantResults)
    }

    fun onShowRationale(request: PermissionRequest ) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("使用此功能需要WRITE_EXTERNAL_STORAGE权限，下一步将继续请求权限")
        // Next proceeds with the request and Cancel cancels it; closing the dialog any other way,
        // such as with back, calls neither.
        builder.setPositiveButton("下一步"){_,_->
            request.proceed()
        }
        builder.setNegativeButton("取消"){_,_->
            request.cancel()
        }
        builder.show()
    }

    override fun layoutId(): Int {
        return R.layout.activity_about
    }
}
