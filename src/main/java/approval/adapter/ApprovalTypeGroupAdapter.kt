/*
 * Shows one fixed group titled "通用类", whose nested RecyclerView lists the public items of the
 * ApprovalType given through setApprovalType. The inner item adapter shares selectedGroup and
 * selectedItem with this outer adapter, and it reads them to draw each row's checked state. A tap
 * stores both indexes, refreshes the outer list, then opens a form activity picked by the item's
 * formId. Each outer refresh rebinds the group and gives its nested list a new inner adapter.
 */
package approval.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.addDefaultItemDecoration
import cn.brilelix.goa.home.cyridor.activity.SendApprovalFormActivity
import cn.brilelix.goa.home.cyridor.activity.SendApprovalMoneyFormActivity
import cn.brilelix.goa.home.cyridor.model.ApprovalType
import cn.brilelix.goa.home.cyridor.model.ApprovalTypeItem
import cn.brilelix.magicasakura.widgets.TintCheckedTextView
import cn.brilelix.oa.R

class ApprovalTypeGroupAdapter constructor(private val context: Context) :
        RecyclerView.Adapter<ApprovalTypeGroupAdapter.TypeGroupViewHolder>() {
    /**
     * Both stay -1 until the first tap, so no item is checked, and a tap sets them together.
     */
    private var selectedGroup = -1
    private var selectedItem = -1
    private var approvalType: ApprovalType? = null

    private fun refreshAfterSelection() {
        refresh()
    }

    fun getApprovalType(): ApprovalType? {
        return approvalType
    }

    private fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * A null approval type leaves the nested list with no rows, because the inner adapter then
     * gets a null list.
     */
    fun setApprovalType(approvalType: ApprovalType?) {
        this.approvalType = approvalType
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: TypeGroupViewHolder, position: Int) {
        viewHolder.header.setBackgroundColor(Color.WHITE)
        viewHolder.title.text = "通用类"
        // The layout manager and the decoration are added only on a holder's first bind, so
        // rebinding does not stack another decoration.
        if (viewHolder.itemRecyclerView.adapter == null) {
            viewHolder.itemRecyclerView.layoutManager = LinearLayoutManager(context)
            viewHolder.itemRecyclerView.addDefaultItemDecoration(context)
        }
        // A new inner adapter is built on every bind, so the current public list and selection
        // show after each refresh.
        viewHolder.itemRecyclerView.adapter = ApprovalTypeItemAdapter(context, approvalType?.public, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeGroupViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_send_approval_type_layout, parent, false)
        return TypeGroupViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Only the "通用类" group exists, so the groupIndex handed to the inner adapter is 0.
        return 1
    }


    class TypeGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val header: ConstraintLayout = itemView.findViewById(R.id.header_layout)
        val itemRecyclerView: RecyclerView = itemView.findViewById(R.id.item_recyclerView)
    }

    inner class ApprovalTypeItemAdapter constructor(
            private val context: Context,
            private val items: List<ApprovalTypeItem>?,
            private val groupIndex: Int) :
            RecyclerView.Adapter<TypeItemViewHolder>() {

        /**
         * The start value is the target when the formId matches neither case, including a null
         * item or formId, and no "type" extra is added then.
         */
        fun launchForm(position: Int) {
            //如果是资金拨款审批表
            var intent = Intent(context, SendApprovalFormActivity::class.java)
            // For example, formId 9709029 opens SendApprovalMoneyFormActivity with
            // FORM_TYPE_MONEY, and 1196091 opens SendApprovalFormActivity with FORM_TYPE_GENERAL.
            when (items?.get(position)?.formId) {
                1196091 -> {
                    intent = Intent(context, SendApprovalFormActivity::class.java).apply {
                        putExtra("type", SendApprovalFormActivity.FORM_TYPE_GENERAL)
                    }
                }
                9709029 -> {
                    intent = Intent(context, SendApprovalMoneyFormActivity::class.java).apply {
                        putExtra("type", SendApprovalFormActivity.FORM_TYPE_MONEY)

                    }
                }
            }
            // processItem comes from the current approval type's public list at this position;
            // with no approval type the extra is null.
            intent.putExtra("processItem", getApprovalType()?.public?.get(position))
            context.startActivity(intent)
        }

        private fun onItemClicked(position: Int) {
            launchForm(position)
        }

        override fun onBindViewHolder(holder: TypeItemViewHolder, position: Int) {
            holder.title.text = items?.get(position)?.name
            // A row is checked only when both the group index and the row index match the stored
            // selection.
            holder.title.isChecked = selectedGroup == groupIndex && selectedItem == position
            holder.itemView.setOnClickListener {
                selectedGroup = groupIndex
                selectedItem = position
                // The refresh runs before the form opens, so the check mark is already updated
                // when the user returns.
                refreshAfterSelection()
                onItemClicked(position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeItemViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_send_approval_type, parent, false)
            return TypeItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            // A null list counts as zero rows.
            return items?.size ?: 0
        }
    }

    class TypeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TintCheckedTextView = itemView.findViewById(R.id.title)
    }
}
