/*
 * A pending download for one URL that holds its fragment weakly. If the fragment is gone before
 * the permission result, it is not kept alive and the download is skipped. proceed asks for the
 * permissions again, and cancel does nothing.
 */
package app.ui.webview

import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

class DownloadPermissionRequest(target: WebViewFragment, val url: String) : GrantableRequest {
    private val weakTarget: WeakReference<WebViewFragment> = WeakReference(target)
    override fun grant() {
        weakTarget.get()?.apply {
            downloadFile(url)
        }
    }

    override fun cancel() {
    }

    override fun proceed() {
        weakTarget.get()?.apply {
            requestPermissions(
                DownloadPermissionHelper.PERMISSIONS,
                DownloadPermissionHelper.REQUEST_CODE
            )
        }
    }
}
