package app.ui.webview

import android.content.DialogInterface
import c.b.a.a.r

/**
 * Covers back-press cancels with the same message as the negative button.
 */
object CancelDownloadCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        r.b(
            "取消下载"
        )
    }
}
