/*
 * Tells DiffUtil how to compare two WorkLogCat lists: rows are the same item when wlcId matches,
 * and unchanged when the title also matches, so a title change rebinds only that row.
 */
package app.worklog.diff

import androidx.recyclerview.widget.DiffUtil
import cn.brilelix.goa.home.record.model.WorkLogCat

class WorkLogDiffCallback(val oldItems: List<WorkLogCat>, val newItems: List<WorkLogCat>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size
    override fun getNewListSize() = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].wlcId == newItems[newItemPosition].wlcId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].title == newItems[newItemPosition].title
                && oldItems[oldItemPosition].wlcId == newItems[newItemPosition].wlcId
    }
}
