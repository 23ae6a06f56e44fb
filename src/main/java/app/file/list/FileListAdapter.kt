/*
 * Shows FileEntity rows in a RecyclerView. onCreateViewHolder inflates a row into a
 * FileViewHolder, and onBindViewHolder fills it from the entity at that position, choosing the
 * icon from type and the check box look from isChecked. Row taps go to itemClickListener when one
 * is set.
 */
package app.file.list

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.brilelix.goa.pick.file.entity.FileEntity
import cn.brilelix.oa.R

class FileListAdapter(private val context: Context, private val files: List<FileEntity>) :
    RecyclerView.Adapter<FileViewHolder>() {

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val fileItem = files[position]
        holder.time.text = fileItem.createTime
        holder.name.text = fileItem.name
        holder.sizeView.text = fileItem.fileLength

        // A type of "dir" hides both the check box and the size, and any other type, null
        // included, shows them. Both branches set visibility because rows are reused, so a view
        // hidden for a folder would otherwise stay hidden on a file.
        if (TextUtils.equals("dir", fileItem.type)) {
            holder.checkView.visibility = View.GONE
        }else{
            holder.checkView.visibility = View.VISIBLE
        }

        if (TextUtils.equals("dir", fileItem.type)) {
            holder.sizeView.visibility = View.GONE
        }else{
            holder.sizeView.visibility = View.VISIBLE

        }

        // Unchecked rows set a transparent image so that a tick left from an earlier checked item
        // does not remain.
        if (fileItem.isChecked) {
            holder.checkView.setImageDrawable(context.resources.getDrawable(R.drawable.document14_lst_check))
            holder.checkView.setBackgroundResource(R.drawable.shape_checkbox_selected)
        } else {
            holder.checkView.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
            holder.checkView.setBackgroundResource(R.drawable.shape_checkbox_normal)
        }

        // Matching is exact and case-sensitive, so "XLS" or "xlsx" gets the unknown icon.
        when (fileItem.type) {

            "xls" -> {
                holder.icon
                    .setImageResource(R.drawable.doc_ico_bg_xls)
            }

            "doc","docx" -> {
                holder.icon
                    .setImageResource(R.drawable.doc_ico_bg_doc)
            }

            "dir" -> {
                holder.icon
                    .setImageResource(R.drawable.doc_ico_list_folder)
            }

            "txt" -> {
                holder.icon
                    .setImageResource(R.drawable.txt)
            }

            "mp4" -> {
                holder.icon
                    .setImageResource(R.drawable.doc_ico_bg_video)
            }

            "mp3" -> {
                holder.icon
                    .setImageResource(R.drawable.doc_ico_bg_music)
            }


            else -> {
                holder.icon.setImageResource(R.drawable.doc_ico_bg_unknown)
            }
        }

        // The listener is read when the row is tapped, so one set after binding still works, and a
        // null listener ignores taps.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(fileItem)
        }

    }


    public var itemClickListener:FileItemClickListener?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_file_king_list, parent, false)
            return FileViewHolder(view)
    }

    override fun getItemCount(): Int {
        return files.size
    }
}
