/*
 * Starts file or image picking on the send-email screen once the needed storage, and for images
 * camera, permissions are held. If they are missing, it asks for them under a request code that
 * belongs to each action. The activity has to send its permission results to the extension below,
 * which repeats the pick only when every permission was granted.
 */
package app.email.permission

import android.Manifest

import androidx.core.app.ActivityCompat

import cn.brilelix.goa.home.email.activity.SendEmailActivity

import permissions.dispatcher.PermissionUtils

/**
 * The request codes tell the two pending actions apart when the results come back.
 */
private const val PICK_FILE_REQUEST_CODE = 8

private val FILE_PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

private const val PICK_IMAGE_REQUEST_CODE = 9

private val IMAGE_PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
)

fun SendEmailActivity.pickFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *FILE_PERMISSIONS)) {
        pickFile()
    } else {
        ActivityCompat.requestPermissions(this, FILE_PERMISSIONS, PICK_FILE_REQUEST_CODE)
    }
}

fun SendEmailActivity.pickImageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *IMAGE_PERMISSIONS)) {
        pickImage()
    } else {
        ActivityCompat.requestPermissions(this, IMAGE_PERMISSIONS, PICK_IMAGE_REQUEST_CODE)
    }
}

/**
 * Results with any other request code are ignored. A denied result does nothing and shows no
 * message to the user.
 */
fun SendEmailActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == PICK_FILE_REQUEST_CODE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pickFile()
        }
    }
    if (requestCode == PICK_IMAGE_REQUEST_CODE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            pickImage()
        }
    }

}
