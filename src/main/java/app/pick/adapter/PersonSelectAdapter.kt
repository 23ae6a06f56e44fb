/*
 * Shows SelectItem rows whose checkbox mirrors each item's own selected flag. Tapping a row flips
 * that flag directly on the item in the supplied list and redraws every row. Unlike
 * PersonOrganAdapter, selection state lives on the items rather than in a host activity, so
 * callers read the result from the same item objects.
 */
package app.pick.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.magicasakura.widgets.TintImageView
import cn.brilelix.oa.R

class PersonSelectAdapter(private val context: Context, val items: List<SelectItem>, type: String) : androidx.recyclerview.widget.RecyclerView.Adapter<PersonSelectAdapter.PersonHolder>() {

    override fun onBindViewHolder(holder: PersonHolder, position: Int) {
        // The checked and unchecked looks both set an image and a background, so a recycled holder
        // never keeps the previous row's state.
        if (!items[position].selected) {
            holder.checkbox.setImageResource(android.R.color.transparent)
            holder.checkbox.setBackgroundResource(R.drawable.shape_checkbox_normal)

        } else {
            holder.checkbox.setImageResource(R.drawable.document14_lst_check)
            holder.checkbox.setBackgroundResource(R.drawable.shape_checkbox_selected)
        }
        holder.name.setText(items[position].name)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This changes the shared SelectItem object, and notifyDataSetChanged is needed
                // because the checkbox look is only recomputed during binding.
                items[position].selected = !items[position].selected
                notifyDataSetChanged()
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonHolder {
        return PersonHolder(LayoutInflater.from(context).inflate(R.layout.item_person_edit, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Caches the checkbox and name views from item_person_edit once per inflated row.
     */
    class PersonHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        var checkbox : TintImageView
        var name : TextView

        init{
            this.checkbox = itemView.findViewById(R.id.checkbox)
            this.name = itemView.findViewById(R.id.name)
        }
    }
}
