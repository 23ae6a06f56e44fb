/*
 * Dialog button listener that only dismisses the dialog it was clicked in.
 */
package cn.brilelix.goa.home.meeting.activity

import android.content.DialogInterface

object CancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
