package app.ui.webview

import android.Manifest
import permissions.dispatcher.PermissionUtils

object DownloadPermissionHelper {
    /**
     * Permission results are told apart by this code, 12.
     */
    internal const val REQUEST_CODE = 12
    internal val PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    fun downloadWithPermission(fragment: WebViewFragment, url: String) {
        val activity = fragment.activity
        // Downloads at once only when every listed permission is already granted; otherwise it
        // asks for them.
        if (PermissionUtils.hasSelfPermissions(activity, *PERMISSIONS)) {
            fragment.downloadFile(url)
        } else {
            DownloadPermissionRequest(fragment, url)
            fragment.requestPermissions(
                PERMISSIONS,
                REQUEST_CODE
            )
        }
    }
}
