package app.doc.diff

import androidx.recyclerview.widget.DiffUtil
import cn.brilelix.goa.home.doc.model.DocDoneReceItem

/**
 * Rows are the same document when their taskId matches; a row is rebound when any field changed.
 */
class DocDoneReceDiff(val oldItems: List<DocDoneReceItem>, val newItems: List<DocDoneReceItem>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].taskId == newItems[newItemPosition].taskId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
