/*
 * Tells DiffUtil how two snapshots of approval items relate. Positions index into oldList and
 * newList, and items are matched by taskId. A matched pair counts as unchanged only when six shown
 * fields are all equal.
 */
package app.approval.widget

import androidx.recyclerview.widget.DiffUtil
import cn.brilelix.goa.home.cyridor.model.ApprovalListItem

/**
 * 审批列表Diff比对
 */
class ApprovalListDiffCallback(val oldList: List<ApprovalListItem>, val newList: List<ApprovalListItem>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // taskId alone decides identity, so entries sharing a taskId are paired even if every
        // other field differs. DiffUtil asks areContentsTheSame only for pairs that pass this
        // check.
        if (oldList[oldItemPosition].taskId == newList[newItemPosition].taskId) {
            return true
        } else {
            return false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Fields not compared here are ignored, so a change only in another field gives no rebind
        // for that row.
        if (oldList[oldItemPosition].createDate == newList[newItemPosition].createDate
                && oldList[oldItemPosition].arriveDate == newList[newItemPosition].arriveDate
                && oldList[oldItemPosition].name == newList[newItemPosition].name
                && oldList[oldItemPosition].title == newList[newItemPosition].title
                && oldList[oldItemPosition].createPersonName == newList[newItemPosition].createPersonName
                && oldList[oldItemPosition].processStarter == newList[newItemPosition].processStarter
        ) {
            return true
        } else {
            return false
        }
    }

}
