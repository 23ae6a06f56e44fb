package app.doc.diff

import androidx.recyclerview.widget.DiffUtil

/**
 * Rows are the same document when their [key] matches; a row is rebound when any field changed.
 */
open class KeyDiff<T>(val oldItems: List<T>, val newItems: List<T>, private val key: (T) -> Any?) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return key(oldItems[oldItemPosition]) == key(newItems[newItemPosition])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]
    }
}
