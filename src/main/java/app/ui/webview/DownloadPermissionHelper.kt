package app.ui.webview

import android.Manifest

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
        val activity = fragment.c()
        // Downloads at once only when every listed permission is already granted; otherwise it
        // asks for them.
        if (k.a.c_2.a(activity, *PERMISSIONS)) {
            fragment.downloadFile(url)
        } else {
            DownloadPermissionRequest(fragment, url)
            fragment.a(
                PERMISSIONS,
                REQUEST_CODE
            )
        }
    }
}
