/*
 * Extension functions run the storage permission flow for AboutActivity. requestAboutPermissions
 * does one of three things: it calls needsPermission at once, shows a rationale through a
 * WeakPermissionRequest, or asks the system. handlePermissionResult then sends the system's answer
 * for requestCode to needsPermission, onNeverAskAgain or onPermissionDenied.
 */
package app.about.permission

import androidx.core.app.ActivityCompat

import cn.brilelix.goa.user.about.activity.AboutActivity

import permissions.dispatcher.PermissionUtils

/**
 * AboutActivity 所需的存储权限
 */
internal val permissions = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * WeakPermissionRequest.proceed uses this same code, and handlePermissionResult reacts to no other
 * value.
 */
internal val requestCode = 0

/**
 * 请求权限
 */
fun AboutActivity.requestAboutPermissions() {
    if (PermissionUtils.hasSelfPermissions(this, *permissions)) {
        needsPermission()
        return
    }

    // 需要显示权限说明
    if (PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
        onShowRationale(WeakPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }
}

/**
 * 权限结果处理
 */
fun AboutActivity.handlePermissionResult(code: Int, grantResults: IntArray) {
    when (code) {
        requestCode -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                needsPermission()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
                onNeverAskAgain()
            } else {
                onPermissionDenied()
            }
        }
    }
}
