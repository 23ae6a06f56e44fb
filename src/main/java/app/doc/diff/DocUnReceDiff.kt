package app.doc.diff

import androidx.recyclerview.widget.DiffUtil
import cn.brilelix.goa.home.doc.model.DocUnReceItem

/**
 * Rows are the same document when their taskId matches; a row is rebound when any field changed.
 */
class DocUnReceDiff(val oldItems: List<DocUnReceItem>, val newItems: List<DocUnReceItem>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].taskId == newItems[newItemPosition].taskId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
