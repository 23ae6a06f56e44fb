/*
 * Adapter that inflates one item_simple_sheet row per string and shows the string in the row's
 * name view. A click on a row goes to itemClickListener with the bound position.
 */
package app.common.listener

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.brilelix.oa.R

/**
 * Simple adapter showing a list of strings as sheet items
 */
open class SimpleSheetAdapter(
    private val context: Context,
    private val items: List<String>
) :
    RecyclerView.Adapter<SimpleSheetAdapter.SimpleSheetViewHolder>() {

    /**
     * Read when a click happens, so it may be set after binding. While it is null, clicks are
     * ignored.
     */
    var itemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SimpleSheetViewHolder, position: Int) {
        holder.name.text = items[position]
        // The position is captured at bind time, so it is the position from the last bind of this
        // holder.
        holder.itemView.setOnClickListener { view ->
            itemClickListener?.onItemClicked(holder, view, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleSheetViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.item_simple_sheet, parent, false)
        return SimpleSheetViewHolder(view)
    }


    class SimpleSheetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder and reused on every rebind.
         */
        val name: TextView = itemView.findViewById(R.id.name)
    }

}
