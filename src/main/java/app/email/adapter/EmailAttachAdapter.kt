/*
 * Shows an email's attachments as a list of single-line file names, each with a delete icon that
 * appears only while delete mode is on. The list passed in is the same object that the delete icon
 * edits, so removals change the caller's list as well. Tapping a row goes to the external item
 * click listener. Setting deleteMode redraws every row so the icons follow the flag.
 */
package app.email.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.common.listener.OnItemClickListener
import app.ui.file.openQuickPreview
import cn.brilelix.goa.home.email.model.AttachsItem
import cn.brilelix.oa.R

class EmailAttachAdapter(val context: Context, val list: MutableList<AttachsItem>) : RecyclerView.Adapter<EmailAttachAdapter.AttachViewHolder>() {

    var itemClickListener: OnItemClickListener? = null

    /**
     * Every write redraws all rows, even when the value has not changed, because onBindViewHolder
     * reads this flag for each icon.
     */
    var deleteMode = false
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: AttachViewHolder, position: Int) {
        viewHolder.title.text = list[position].fileName
        // Middle ellipsis keeps both the start and the end of a long name visible, so an extension
        // such as ".pdf" still shows.
        viewHolder.title.ellipsize = TextUtils.TruncateAt.MIDDLE
        viewHolder.title.setSingleLine()
        if(deleteMode){
            viewHolder.deleteButton.visibility = View.VISIBLE
        }else{
            viewHolder.deleteButton.visibility = View.GONE
        }
        viewHolder.deleteButton.setOnClickListener {
            // Removes by the position captured at bind time and then redraws everything, so later
            // rows get rebound with new indexes.
            list.removeAt(position)
            notifyDataSetChanged()
        }
        viewHolder.itemView.setOnClickListener {
            // The preview only opens when the attachment has a file path; a null path makes the
            // tap do nothing.
            list[position].filePath?.let {
                openQuickPreview(context , it, list[position].fileName)
            }

        }

        // Replaces the preview listener set just above
        viewHolder.itemView.setOnClickListener {
            // Passes the position from bind time, not the holder's current adapter position.
            itemClickListener?.onItemClicked(viewHolder, it, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_email_detail_files, parent, false)
        return AttachViewHolder(view)
    }

    override fun getItemCount() = list.size



    class AttachViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val deleteButton: ImageView = itemView.findViewById(R.id.delete)
    }
}
