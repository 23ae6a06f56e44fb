/*
 * Lets DiffUtil compare two ApprovalRecord lists. Records with equal id are treated as the same
 * item, and such a pair counts as unchanged when processStarter matches, so a change to other
 * fields alone raises no content change.
 */
package approval.diff

import androidx.recyclerview.widget.DiffUtil
import approval.model.ApprovalRecord

class ApprovalDiffCallback(private val oldList: List<ApprovalRecord>, private val newList: List<ApprovalRecord>): DiffUtil.Callback() {
    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].processStarter == newList[newItemPosition].processStarter
    }

}
