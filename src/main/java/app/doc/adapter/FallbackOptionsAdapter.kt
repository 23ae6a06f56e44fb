/*
 * Shows a single-choice list of fallback options. Each row is a checked text view labelled with
 * the item's activityName, and the row whose index equals selectedPosition is the checked one.
 * selectedPosition starts at 0, so the first row is checked before any tap, and callers can read
 * the field to get the current choice.
 */
package app.doc.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.brilelix.goa.home.doc.model.FallbackOptionsItem
import cn.brilelix.magicasakura.widgets.TintCheckedTextView
import cn.brilelix.oa.R

class FallbackOptionsAdapter(private val context: Context, val list: List<FallbackOptionsItem>) : RecyclerView.Adapter<FallbackOptionsAdapter.FallbackOptionViewHolder>() {
    var selectedPosition = 0
    override fun onBindViewHolder(holder: FallbackOptionViewHolder, position: Int) {
        holder.title.isChecked = selectedPosition == position
        holder.title.text = list[position].activityName
        holder.itemView.setOnClickListener {
            selectedPosition = position
            // The whole list is rebound because the previously checked row has to be unchecked as
            // well as the tapped row checked.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FallbackOptionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_fallback_options, parent, false)
        return FallbackOptionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class FallbackOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TintCheckedTextView = itemView.findViewById(R.id.title)
    }
}
