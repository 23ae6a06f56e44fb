/*
 * Starts downloads from a WebViewFragment only when storage read and write permissions are held,
 * and asks for them first otherwise. The fragment must forward its permission results here. The
 * pending request is the state shared between the two calls.
 */
package app.ui.webview

import android.Manifest
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

object DownloadPermissionHelper {
    internal const val REQUEST_CODE = 12
    internal val PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private var pendingRequest: GrantableRequest? = null

    fun downloadWithPermission(fragment: WebViewFragment, url: String) {
        val activity = fragment.activity
        if (PermissionUtils.hasSelfPermissions(activity, *PERMISSIONS)) {
            fragment.downloadFile(url)
        } else {
            // Only one request is kept, so asking again before the result arrives replaces the
            // earlier URL.
            pendingRequest = DownloadPermissionRequest(fragment, url)
            fragment.requestPermissions(
                PERMISSIONS,
                REQUEST_CODE
            )
        }
    }

    /**
     * The download asked for starts once every permission is granted; either way the request is done.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE) {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                pendingRequest?.grant()
            }
            pendingRequest = null
        }
    }
}
