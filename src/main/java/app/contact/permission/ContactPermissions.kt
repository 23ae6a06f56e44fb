package app.contact.permission

import android.Manifest
import androidx.core.app.ActivityCompat
import cn.brilelix.goa.contact.activity.ContactInfoActivity
import permissions.dispatcher.PermissionUtils

/**
 * Request codes tell the two permission flows apart in onRequestPermissionsResult, so this must
 * stay different from the SMS code.
 */
const val CALL_PHONE_REQUEST_CODE = 1
private val CALL_PHONE_PERMISSIONS = arrayOf(Manifest.permission.CALL_PHONE)
/**
 * 拨打电话，如果没有权限则请求权限
 */
fun ContactInfoActivity.callWithPermissionCheck() {
    // The spread passes the array as varargs. With the permission already held, the call starts at
    // once.
    if (PermissionUtils.hasSelfPermissions(this, *CALL_PHONE_PERMISSIONS)) {
        call()
    } else {
        // Request permission for calling.
        ActivityCompat.requestPermissions(this, CALL_PHONE_PERMISSIONS, CALL_PHONE_REQUEST_CODE )
    }
}

private var SEND_SMS_REQUEST_CODE = 2
private val SEND_SMS_PERMISSIONS = arrayOf(Manifest.permission.SEND_SMS)
/**
 * 发送短信，如果没有权限则请求权限
 */
fun ContactInfoActivity.sendMessageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *SEND_SMS_PERMISSIONS)) {
        sendMessage()
    } else {
        // Request permission for sending SMS.
        ActivityCompat.requestPermissions(this, SEND_SMS_PERMISSIONS, SEND_SMS_REQUEST_CODE )
    }
}

/**
 * Called when the requested permissions have been allowed or denied
 *
 * @param requestCode  Id of the request that is then fulfilled or denied.
 * @param grantResults PERMISSIONS_GRANTED or PERMISSIONS_DENIED
 */
fun ContactInfoActivity.onRequestPermissionsResult(
        requestCode: Int,
        grantResults: IntArray
) {
    // The action runs only when the code matches its flow and all results are granted. A denial
    // does nothing.
    if (requestCode == SEND_SMS_REQUEST_CODE) {
        // Request for SMS permission.
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            // Permission has been granted. Send the message.
            sendMessage()
        }
    }
    else if (requestCode == CALL_PHONE_REQUEST_CODE) {
        // Request for call phone permission.
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            call()
        }
    }
}
