/*
 * Tells DiffUtil how two snapshots of notice lists differ, so a RecyclerView can update only the
 * rows that changed. Rows are matched by infoId, and a matched row counts as changed when its
 * read, reply or invalid flag differs.
 */
package app.notice.diff

import androidx.recyclerview.widget.DiffUtil
import cn.brilelix.goa.home.notice.model.NoticeItem

class NoticeDiffCallback(
    private val oldList: List<NoticeItem>,
    private val newList: List<NoticeItem>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A row whose infoId is kept counts as moved or updated, not as removed and inserted
        // again.
        return oldList[oldItemPosition].infoId == newList[newItemPosition].infoId
    }

    /**
     * DiffUtil calls this only for pairs that areItemsTheSame accepted; changes to fields other
     * than these three flags do not rebind a row.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // 检查多个字段，只要其中任何一个变化，就认为内容变化了
        return oldList[oldItemPosition].isRead == newList[newItemPosition].isRead &&
                oldList[oldItemPosition].isReply == newList[newItemPosition].isReply &&
                oldList[oldItemPosition].isInvalid == newList[newItemPosition].isInvalid
    }
}
