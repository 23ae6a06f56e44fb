/*
 * Lists OtherShareGroup entries by group name, all showing one shared icon, and passes row taps to
 * an optional listener. setIconResource stores the icon and rebinds every row. The listener can be
 * assigned at any time because it is only read when a row is tapped.
 */
package app.contact.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import cn.brilelix.goa.contact.model.OtherShareGroup
import cn.brilelix.magicasakura.widgets.TintImageView
import cn.brilelix.oa.R

class OtherShareGroupAdapter(
    private val context: Context,
    private val groups: List<OtherShareGroup>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: OnItemClickListener? = null

    /**
     * Null until setIconResource is called.
     */
    private var iconRes: Int? = null

    fun setIconResource(iconRes: Int) {
        this.iconRes = iconRes
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_contact_organ, parent, false)
        return GroupViewHolder(view)
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GroupViewHolder) {
            holder.name.text = groups[position].groupName
            // Skipped while iconRes is null, so a recycled row keeps its previous image, and a new
            // row keeps the layout's default.
            iconRes?.let { holder.icon.setImageResource(it) }
            holder.icon.setImageTintList(R.color.theme_color_primary_dark)
            holder.icon.visibility = View.VISIBLE
            holder.itemView.setOnClickListener {
                // Reports the position captured when the row was bound. If listener is null, the
                // tap is ignored.
                listener?.onItemClicked(holder, it, position)
            }
        }
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.name)
        val icon = itemView.findViewById<TintImageView>(R.id.icon)
    }

}
