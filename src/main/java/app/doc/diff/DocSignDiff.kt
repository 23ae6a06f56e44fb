package app.doc.diff

import androidx.recyclerview.widget.DiffUtil
import cn.brilelix.goa.home.doc.model.DocSignItem

/**
 * Rows are the same document when their receiveDocumentId matches; a row is rebound when any field changed.
 */
class DocSignDiff(val oldItems: List<DocSignItem>, val newItems: List<DocSignItem>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].receiveDocumentId == newItems[newItemPosition].receiveDocumentId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
