/*
 * Shows attachment rows from one of two lists: the FormGroup list dbFileBeans is used for every
 * row when it is non-empty, and otherwise the FormItem list fileBeans is used. Each row shows the
 * chosen entry's key. Tapping a row passes that entry's value to openBrowser. All rows share one
 * layout and one holder type, so viewType is not consulted.
 */
package app.attach.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import app.ui.file.openBrowser
import approval.model.ApprovalForm
import cn.brilelix.oa.R

/**
 * 附件列表
 * */
class MergedFileListAdapter(private val context: Context,
                            private val fileBeans: List<ApprovalForm.FormItem>,
                            private val dbFileBeans: List<ApprovalForm.FormGroup>, itemType: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.list_item_attach, parent, false)
        return AttachViewHolder(layout)
    }

    /**
     * The row count is dbFileBeans.size. For example, 3 groups and 5 items give 3 rows, and 0
     * groups give 0 rows.
     */
    override fun getItemCount(): Int {
        if (dbFileBeans != null) {
            return dbFileBeans.size
        } else if (fileBeans != null) {
            return fileBeans.size
        }
        return 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is AttachViewHolder -> {
                // Both lists are looked up by the same position; fileBeans may be shorter than
                // dbFileBeans, in which case item is null.
                val dbItem: ApprovalForm.FormGroup? = if (dbFileBeans.size > 0) dbFileBeans[position] else null
                val item: ApprovalForm.FormItem? = fileBeans.getOrNull(position)
                // A non-empty dbFileBeans decides every row, and fileBeans is read only when
                // dbFileBeans is empty.
                if (dbFileBeans.size > 0) {
                    viewHolder.titleView.text = dbItem!!.key

                    viewHolder.rootView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // value is read when the row is tapped, not at bind time. A null value
                            // makes the tap do nothing instead of calling openBrowser.
                            if (dbItem.value != null) openBrowser(context, dbItem.value!!)
                        }
                    })
                } else if (fileBeans.size > 0) {
                    viewHolder.titleView.text = item!!.key

                    viewHolder.rootView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // This is the same null check as for groups, applied to the FormItem
                            // captured for this position.
                            if (item.value != null) openBrowser(context, item.value!!)
                        }
                    })
                }

            }
        }
    }

    /**
     * The views are found in property initializers when the holder is created. rootview must be a
     * LinearLayout for its typed lookup to hold, and title and size must exist in
     * list_item_attach.
     */
    class AttachViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: LinearLayout = itemView.findViewById(R.id.rootview)
        val titleView = itemView.findViewById<TextView>(R.id.title)
        val size = itemView.findViewById<TextView>(R.id.size)


    }

}
