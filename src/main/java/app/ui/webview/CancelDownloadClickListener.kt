package app.ui.webview

import android.content.DialogInterface
import c.b.a.a.r

/**
 * Shared stateless handler for the download prompt's negative button.
 */
object CancelDownloadClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        r.b(
            "取消下载"
        )
    }
}
