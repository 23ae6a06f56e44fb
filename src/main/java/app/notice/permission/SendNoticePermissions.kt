/*
 * Gates SendNoticeActivity's file picker and image selector behind runtime permission checks. Each
 * entry point runs its action at once when all its permissions are held; otherwise it requests
 * them under its own request code. The activity's permission callback has to forward to
 * onRequestPermissionsResult so that the matching action runs once every permission is granted.
 */
package app.notice.permission

import androidx.core.app.ActivityCompat
import android.Manifest
import cn.brilelix.goa.home.notice.activity.SendNoticeActivity
import permissions.dispatcher.PermissionUtils

/**
 * The two request codes must differ so the result handler can tell the requests apart.
 */
private val REQUEST_PICK_FILE = 10

private val PICK_FILE_PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun SendNoticeActivity.pickFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PICK_FILE_PERMISSIONS)) {
        pickFile()
    } else {
        ActivityCompat.requestPermissions(this, PICK_FILE_PERMISSIONS, REQUEST_PICK_FILE)
    }
}

private var requestSelectImage = 11

/**
 * Image selection also needs CAMERA on top of the storage permissions used for file picking.
 */
private val SELECT_IMAGE_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun SendNoticeActivity.selectImageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *SELECT_IMAGE_PERMISSIONS)) {
        selectImage()
    } else {
        ActivityCompat.requestPermissions(this, SELECT_IMAGE_PERMISSIONS, requestSelectImage)
    }
}

/**
 * Codes other than the two requests above are ignored. When verifyPermissions rejects grantResults, no action
 * runs and nothing else happens.
 */
fun SendNoticeActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {

    when (requestCode) {
        REQUEST_PICK_FILE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                pickFile()
            }
        }
        requestSelectImage -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                selectImage()
            }
        }
    }
}
