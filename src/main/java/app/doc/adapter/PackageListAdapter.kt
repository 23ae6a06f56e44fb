/*
 * Renders packages as collapsible sections, each header holding a nested list of process items,
 * and keeps one process item checked across all packages. The outer adapter binds one header per
 * package and builds a ProcessListAdapter over that package's processList. The inner adapter,
 * being inner, writes the outer selection indices, flips the checked flags in the shared model
 * list, asks the outer adapter to rebind, and then reports the package and item indices to the
 * registered OnItemClickListener. Checked state lives only in the model items, so every rebind
 * reads it back from there.
 */
package app.doc.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.addDefaultItemDecoration
import cn.brilelix.goa.home.doc.model.PackageItem
import cn.brilelix.goa.home.doc.model.ProcessListItem
import cn.brilelix.magicasakura.widgets.TintCheckedTextView
import cn.brilelix.oa.R

class PackageListAdapter(
    private val context: Context,
    val list: List<PackageItem>
) :
    RecyclerView.Adapter<DocDetailAdapter.HeaderViewHolder>() {
    private var itemClickListener: OnItemClickListener? = null
    /**
     * Selected and previous indices all start at 0, so the first click clears item 0 of package 0
     * whether or not it was checked.
     */
    private var selectedPackageIndex = 0
    private var selectedItemIndex = 0
    private var previousPackageIndex = 0
    private var previousItemIndex = 0
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        itemClickListener = onItemClickListener
    }

    fun refreshList() {
        notifyDataSetChanged()
    }

    fun notifyItemClick(packageIndex: Int, itemIndex: Int) {
        itemClickListener?.onItemClick(packageIndex, itemIndex)
    }

    override fun onBindViewHolder(holder: DocDetailAdapter.HeaderViewHolder, position: Int) {
        holder.title.text = list[position].packageName
        holder.itemRecycler.visibility = View.GONE
        if (list[position].showAll) {
            holder.itemRecycler.visibility = View.VISIBLE
        }
        // The layout manager and divider are set up only while the recycled holder has no adapter
        // yet. The adapter itself is replaced on every bind so that the nested list always shows
        // this position's processList.
        if (holder.itemRecycler.adapter == null) {
            holder.itemRecycler.layoutManager = LinearLayoutManager(context)
            holder.itemRecycler.addDefaultItemDecoration(context)
        }
        if (list[position].processList != null) {
            val adapter = ProcessListAdapter(context, list[position].processList!!, position)
            holder.itemRecycler.adapter = adapter
        }
        val arrow = holder.itemView.findViewById<ImageView>(R.id.arrow)
        // 0 degrees marks an expanded section and 180 a collapsed one.
        arrow.rotation = (if (list[position].showAll) 0 else 180).toFloat()
        holder.itemView.findViewById<ConstraintLayout>(R.id.header_layout).setOnClickListener {
            // Toggling showAll changes the model item itself, and the full rebind then shows or
            // hides the nested list.
            list[position].showAll = !list[position].showAll
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocDetailAdapter.HeaderViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_with_folder_header, parent, false)
        return DocDetailAdapter.HeaderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ProcessListAdapter(
        private val context: Context,
        private val itemList: List<ProcessListItem>,
        val packageIndex: Int
    ) :
        RecyclerView.Adapter<ProcessViewHolder>() {
        override fun onBindViewHolder(holder: ProcessViewHolder, position: Int) {
            holder.title.isChecked = itemList[position].checked
            holder.title.text = itemList[position].name
            holder.itemView.setOnClickListener {
                selectedItemIndex = position
                selectedPackageIndex = packageIndex
                // Move the check mark from the previously selected item to the clicked one
                list[previousPackageIndex].processList?.getOrNull(previousItemIndex)?.checked =
                    false
                // If the selected package has no processList, the safe call skips the write and no
                // item becomes checked.
                list[selectedPackageIndex].processList?.get(selectedItemIndex)?.checked =
                    true
                // refreshList rebinds the outer list, which builds fresh nested adapters that read
                // the updated checked flags.
                refreshList()
                // The selection is remembered only after the flags are written, so the next click
                // clears this item rather than the one before it.
                previousPackageIndex = selectedPackageIndex
                previousItemIndex = selectedItemIndex
                notifyItemClick(packageIndex, position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProcessViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_doc_register_lc, parent, false)
            return ProcessViewHolder(view)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

    }

    class ProcessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TintCheckedTextView = itemView.findViewById(R.id.title)
    }

    interface OnItemClickListener {
        fun onItemClick(packageIndex: Int, itemIndex: Int)
    }
}
