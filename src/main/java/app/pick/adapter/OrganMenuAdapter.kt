/*
 * Shows a list of menu labels as RecyclerView rows and forwards row taps to an optional
 * OnItemClickListener with the holder, view and position. By default each row shows only an arrow.
 * In "organ" mode, the one entry equal to the hard-coded unit label shows a checkbox instead. That
 * checkbox's checked look comes from asking the hosting SelectPersonActivity whether its
 * self_organ is selected. MenuHolder and the item_person_organ layout are also reused by
 * PersonOrganAdapter.
 */
package app.pick.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.common.listener.OnItemClickListener
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.magicasakura.widgets.TintImageView
import cn.brilelix.oa.R

class OrganMenuAdapter(private val context: Context, private val menus: List<String>, private val selectType: String) : androidx.recyclerview.widget.RecyclerView.Adapter<OrganMenuAdapter.MenuHolder>() {
    /**
     * Null until setListener is called, and taps do nothing while it is null. The click handler
     * reads this field at tap time, so a listener set after binding still receives taps.
     */
    private var listener: OnItemClickListener? = null
    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: MenuHolder, position: Int) {
        val name = menus[position]
        holder.name.setText(name)
        // Every bind first resets to the arrow-only state because holders are recycled, and a
        // reused holder may still show the checkbox from the unit-label row.
        holder.checkbox.visibility = View.GONE
        holder.arrow.visibility = View.VISIBLE
        // Outside "organ" mode no row ever gets a checkbox, even the unit-label entry.
        if (selectType == "organ") {
            if (name == "本单位") {
                holder.checkbox.visibility = View.VISIBLE
                holder.arrow.visibility = View.GONE
                // If the host is not a SelectPersonActivity or self_organ is null, the checkbox is
                // made visible but its image and background are left as they were from the layout
                // or a previous bind.
                if (context is SelectPersonActivity && context.self_organ != null ) {
                    if (context.containsItem(context.self_organ!!)) {
                        holder.checkbox.setImageDrawable(context.getResources().getDrawable(R.drawable.document14_lst_check))
                        holder.checkbox.setBackgroundResource(R.drawable.shape_checkbox_selected)
                    } else {
                        holder.checkbox.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                        holder.checkbox.setBackgroundResource(R.drawable.shape_checkbox_normal)
                    }
                }

            }
        }
        // The position is captured when the row is bound and handed unchanged to the listener.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onItemClicked(holder, v, position)
            }
        })
    }

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuHolder {
        return OrganMenuAdapter.MenuHolder(LayoutInflater.from(context).inflate(R.layout.item_person_organ, parent, false))
    }

    override fun getItemCount(): Int {
        return menus.size
    }

    /**
     * Looks up the three views once per inflated row so binding does not repeat findViewById.
     */
    class MenuHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        var checkbox: TintImageView
        var name: TextView
        val arrow: ImageView
        init {
            this.checkbox = itemView.findViewById(R.id.checkbox) as TintImageView
            this.name = itemView.findViewById(R.id.name) as TextView
            this.arrow = itemView.findViewById(R.id.arrow) as ImageView
        }
    }
}
