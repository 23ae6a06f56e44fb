/*
 * Puts MeetingDetailActivity.saveQR behind a storage permission check. saveQRWithPermissionCheck
 * saves at once when read and write storage are both held; otherwise it stores a
 * QrSavePermissionRequest and asks for them. The activity must forward its result to
 * onRequestPermissionsResult, which grants the stored request only when verifyPermissions accepts
 * the results.
 */
package meeting.qrsave

import android.Manifest
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import cn.brilelix.goa.home.meeting.activity.MeetingDetailActivity
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_CODE = 3

internal val PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

// Request kept until the permission result arrives
private var pendingRequest: GrantableRequest? = null

fun MeetingDetailActivity.saveQRWithPermissionCheck(imageView: ImageView) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSIONS)) {
        saveQR(imageView)
    } else {
        pendingRequest = QrSavePermissionRequest(this, imageView)
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE)
    }
}

fun MeetingDetailActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_CODE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pendingRequest?.grant()
        }

        // Cleared whether or not permission was granted, so a denied request is never carried into
        // a later result.
        pendingRequest = null
    }
}
