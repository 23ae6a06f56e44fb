package app.cyridor.fragment

import android.content.DialogInterface
import cn.brilelix.goa.home.doc.model.DefaultHandler

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}

class ConfirmClickListener(
        private val fragment: CyriDorDetailFragment,
        private val handler: DefaultHandler
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // The choice dialog closes first, and the progress dialog then stays up until
        // showHandlerDialog returns inside the job.
        di.dismiss()
        fragment.launchJob {
            fragment.showDialog()
            fragment.showHandlerDialog(handler)
            fragment.dismissDialog()
        }
    }
}
