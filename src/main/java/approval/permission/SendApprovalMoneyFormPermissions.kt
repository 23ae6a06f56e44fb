package approval.permission

import a.h.d.a_2
import cn.brilelix.goa.home.cyridor.activity.SendApprovalMoneyFormActivity
import k.a.c_2

private val FILE_PERMISSIONS = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
private val IMAGE_PERMISSIONS = arrayOf("android.permission.CAMERA",
        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Codes 6 and 7 differ from the 4 and 5 used by SendApprovalFormActivity, and route results in
 * onRequestPermissionsResult below.
 */
private const val FILE_REQUEST_CODE = 6
private var IMAGE_REQUEST_CODE = 7

/**
 * Calls pickFile at once when c_2.a passes for FILE_PERMISSIONS; otherwise hands the array and
 * FILE_REQUEST_CODE to a_2.a.
 */
fun SendApprovalMoneyFormActivity.pickFileWithPermissionCheck() {
    if (c_2.a(this, *FILE_PERMISSIONS)) {
        pickFile()
    } else {
        a_2.a(this, FILE_PERMISSIONS,
                FILE_REQUEST_CODE)
    }
}

fun SendApprovalMoneyFormActivity.pickImageWithPermissionCheck() {
    if (c_2.a(this, *IMAGE_PERMISSIONS)) {
        pickImage()
    } else {
        a_2.a(this, IMAGE_PERMISSIONS,
                IMAGE_REQUEST_CODE)
    }
}

/**
 * A matching request code acts only when c_2.a passes for grantResults; unknown codes do nothing.
 */
fun SendApprovalMoneyFormActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == FILE_REQUEST_CODE) {
        if (c_2.a(*grantResults)) {
            pickFile()
        }
    } else if (requestCode == IMAGE_REQUEST_CODE) {
        if (c_2.a(*grantResults)) {
            pickImage()
        }
    }
}
