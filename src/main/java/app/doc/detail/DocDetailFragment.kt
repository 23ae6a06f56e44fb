package app.doc.detail

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import cn.brilelix.goa.home.doc.model.DefaultHandler
import cn.brilelix.goa.home.doc.model.DocEditElement
import cn.brilelix.goa.home.doc.model.DocEditItem
import cn.brilelix.goa.home.doc.model.ReadElementItem
import cn.brilelix.oa.R
import com.google.gson.reflect.TypeToken

class DocDetailFragment {

    object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Dismisses the confirm dialog first, then shows the progress dialog only around the submit
     * request.
     */
    inner class SubmitClickListener(private val handler: DefaultHandler) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            launchJob {
                showDialog()
                // the fragment's state decides which submit request is sent
                if (autoToOwner == null) {
                    processRun2(handler)
                } else {
                    processRunOther(handler)
                }
                dismissDialog()
            }
        }
    }


    inner class ReadClickListener(private val view: View) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            launchJob {
                showDialog()
                // The comment is read from the dialog view at click time, so the text typed up to
                // the click is what gets sent.
                val comment: EditText = view.findViewById(R.id.edittext)
                updateReadTask2(comment.text.toString())
                dismissDialog()
            }
        }
    }

    object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Each TypeToken subclass keeps the generic List element type, which erasure would drop, so
     * Gson can parse a JSON array into typed items.
     */
    class ReadElementListTypeToken : TypeToken<List<ReadElementItem>>()

    class ReadElementListTypeTokenAlt : TypeToken<List<ReadElementItem>>()

    class DocEditItemListTypeToken : TypeToken<List<DocEditItem>>()

    class DocEditItemListTypeTokenAlt : TypeToken<List<DocEditItem>>()

    class DocEditElementListTypeToken : TypeToken<List<DocEditElement>>()
}
