/*
 * Implements the rationale callback while holding AboutActivity only weakly. proceed asks the
 * system again with the shared permissions and requestCode, and cancel reports a denial. Both do
 * nothing once the activity has been collected.
 */
package app.about.permission

import androidx.core.app.ActivityCompat

import cn.brilelix.goa.user.about.activity.AboutActivity

import permissions.dispatcher.PermissionRequest

import java.lang.ref.WeakReference

/**
 * 使用弱引用持有Activity, Request --> Activity
 * 避免Activity <--> PermissionRequest
 */
internal class WeakPermissionRequest(target: AboutActivity) : PermissionRequest {
    private val weakTarget: WeakReference<AboutActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, permissions, requestCode)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onPermissionDenied()
    }
}
