/*
 * Finds the five views of one file row once, when the holder is created, so FileListAdapter can
 * set text, icons and visibility on each rebind without searching the layout again.
 */
package app.file.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.brilelix.oa.R

class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val time: TextView = itemView.findViewById(R.id.tv_file_time)
    val name: TextView = itemView.findViewById(R.id.tv_file_name)
    val sizeView: TextView = itemView.findViewById(R.id.tv_file_size)
    val checkView: ImageView = itemView.findViewById(R.id.iv_file_check)
    val icon:ImageView = itemView.findViewById(R.id.iv_file_icon)
}
