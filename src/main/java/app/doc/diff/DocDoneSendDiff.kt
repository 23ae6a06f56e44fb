package app.doc.diff

import androidx.recyclerview.widget.DiffUtil
import cn.brilelix.goa.home.doc.model.DocDoneSendItem

/**
 * Rows are the same document when their taskId matches; a row is rebound when any field changed.
 */
class DocDoneSendDiff(val oldItems: List<DocDoneSendItem>, val newItems: List<DocDoneSendItem>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].taskId == newItems[newItemPosition].taskId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
