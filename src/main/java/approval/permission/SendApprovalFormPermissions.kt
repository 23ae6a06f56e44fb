package approval.permission

import androidx.core.app.ActivityCompat
import cn.brilelix.goa.home.cyridor.activity.SendApprovalFormActivity
import permissions.dispatcher.PermissionUtils

private val FILE_PERMISSIONS = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
private val IMAGE_PERMISSIONS = arrayOf("android.permission.CAMERA",
        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Codes 4 and 5 route results in onRequestPermissionsResult below and must stay distinct from each
 * other.
 */
private const val FILE_REQUEST_CODE = 4
private var IMAGE_REQUEST_CODE = 5

/**
 * Calls pickFile at once when PermissionUtils.hasSelfPermissions passes for FILE_PERMISSIONS;
 * otherwise hands the array and FILE_REQUEST_CODE to ActivityCompat.requestPermissions.
 */
fun SendApprovalFormActivity.pickFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *FILE_PERMISSIONS)) {
        pickFile()
    } else {
        ActivityCompat.requestPermissions(this, FILE_PERMISSIONS,
                FILE_REQUEST_CODE)
    }
}

fun SendApprovalFormActivity.pickImageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *IMAGE_PERMISSIONS)) {
        pickImage()
    } else {
        ActivityCompat.requestPermissions(this, IMAGE_PERMISSIONS,
                IMAGE_REQUEST_CODE)
    }
}

/**
 * pickFile or pickImage runs only when PermissionUtils.verifyPermissions passes for the grant
 * results; any other request code is ignored.
 */
fun SendApprovalFormActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == FILE_REQUEST_CODE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pickFile()
        }
    } else if (requestCode == IMAGE_REQUEST_CODE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pickImage()
        }
    }
}
