/*
 * Lists departments as checkable rows, reusing PackageListAdapter.ProcessViewHolder, whose title
 * view takes a checked state. Each row's check mark and name come from its PartmentItem. The
 * adapter does not change selection on click. It only forwards the click to clickListener, so the
 * caller must update the items' selected flags and then notify the adapter.
 */
package app.department.toggle

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import app.doc.adapter.PackageListAdapter
import cn.brilelix.goa.user.partment.model.PartmentItem
import cn.brilelix.oa.R

class DepartmentSwitchAdapter(private val context: Context, private val items: List<PartmentItem>) :
    RecyclerView.Adapter<PackageListAdapter.ProcessViewHolder>() {

    /**
     * Gets row clicks with the row's position in items; while null, taps do nothing.
     */
    var clickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: PackageListAdapter.ProcessViewHolder, position: Int) {
        // The checked state is read from the item on every bind, so a recycled row never keeps the
        // previous row's check mark.
        holder.title.isChecked = items.get(position).selected
        holder.title.text = items.get(position).organName
        holder.itemView.setOnClickListener {
            clickListener?.onItemClicked(holder, it, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): PackageListAdapter.ProcessViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_switch_parment, parent, false);
        return PackageListAdapter.ProcessViewHolder(view);
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
