/*
 * Puts file and image picking in SendApprovalMoneyFormActivity behind runtime permissions. Each
 * pick function runs at once when every listed permission is already held, and otherwise asks for
 * them with its own request code, 6 or 7. Those codes differ from the ones used for
 * SendApprovalFormActivity. After a grant, the pick happens only if the activity passes its
 * permission results to onRequestPermissionsResult, because an extension function does not
 * override the activity's own callback.
 */
package approval.permission

import androidx.core.app.ActivityCompat
import cn.brilelix.goa.home.cyridor.activity.SendApprovalMoneyFormActivity
import permissions.dispatcher.PermissionUtils

private val FILE_PERMISSIONS = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
/**
 * Camera and both storage permissions must all be held before the image picker opens.
 */
private val IMAGE_PERMISSIONS = arrayOf("android.permission.CAMERA",
        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

private const val FILE_REQUEST_CODE = 6
private var IMAGE_REQUEST_CODE = 7

/**
 * Calls pickFile at once when PermissionUtils.hasSelfPermissions passes for FILE_PERMISSIONS;
 * otherwise hands the array and FILE_REQUEST_CODE to ActivityCompat.requestPermissions.
 */
fun SendApprovalMoneyFormActivity.pickFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *FILE_PERMISSIONS)) {
        pickFile()
    } else {
        ActivityCompat.requestPermissions(this, FILE_PERMISSIONS,
                FILE_REQUEST_CODE)
    }
}

/**
 * Works like file picking but checks IMAGE_PERMISSIONS and asks with IMAGE_REQUEST_CODE.
 */
fun SendApprovalMoneyFormActivity.pickImageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *IMAGE_PERMISSIONS)) {
        pickImage()
    } else {
        ActivityCompat.requestPermissions(this, IMAGE_PERMISSIONS,
                IMAGE_REQUEST_CODE)
    }
}

/**
 * A matching request code acts only when PermissionUtils.verifyPermissions passes for grantResults;
 * unknown codes do nothing.
 */
fun SendApprovalMoneyFormActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == FILE_REQUEST_CODE) {
        // If any permission is denied, the pick is dropped and the user gets no message.
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pickFile()
        }
    } else if (requestCode == IMAGE_REQUEST_CODE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pickImage()
        }
    }
}
