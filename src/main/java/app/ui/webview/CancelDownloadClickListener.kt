/*
 * A singleton button listener that shows a fixed short toast whichever button is pressed.
 */
package app.ui.webview

import android.content.DialogInterface
import com.blankj.utilcode.util.ToastUtils

object CancelDownloadClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ToastUtils.showShort(
            "取消下载"
        )
    }
}
