/*
 * A stateless singleton that shows a fixed short toast when a dialog is cancelled.
 */
package app.ui.webview

import android.content.DialogInterface
import com.blankj.utilcode.util.ToastUtils

object CancelDownloadCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        ToastUtils.showShort(
            "取消下载"
        )
    }
}
