/*
 * Binds a list of ApprovalForm.FormItem entries to attachment rows in a RecyclerView, one row per
 * entry, with each entry's key shown as the row title. onCreateViewHolder inflates
 * list_item_attach into a FileViewHolder. onBindViewHolder fills the holder by position and sets a
 * click listener that passes the item's value and key to openQuickPreview.
 */
package app.attach.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import app.ui.file.openQuickPreview
import approval.model.ApprovalForm
import cn.brilelix.oa.R

/**
 * 附件列表
 * 如果传入的beans集为空，则不显示该条目
 * */
class FileListAdapter(private val context: Context, private val fileBeans: List<ApprovalForm.FormItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // passed only so the row's layout params are resolved.
        val layout = LayoutInflater.from(context).inflate(R.layout.list_item_attach, parent, false)
        return FileViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return fileBeans.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is FileViewHolder -> {
                var item: ApprovalForm.FormItem? = null
                // With an empty list getItemCount is 0, so this guard only returns before the
                // lookup by position.
                if (fileBeans.isEmpty()) return
                item = fileBeans[position]
                viewHolder.titleView.text = item?.key
                viewHolder.view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The click listener captures this row's item, so it uses the entry bound
                        // at that time, and value must be non-null when the row is tapped.
                        if (item != null) openQuickPreview(context, item?.value!!, item?.key)
                    }
                })

            }
        }
    }


    /**
     * The holder looks up title and size once at creation, so each bind reuses them without
     * calling findViewById again.
     */
    class FileViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val view = mView
        val titleView: TextView
        val size: TextView

        init {
            titleView = itemView.findViewById(R.id.title)
            size = itemView.findViewById(R.id.size)
        }
    }
}
