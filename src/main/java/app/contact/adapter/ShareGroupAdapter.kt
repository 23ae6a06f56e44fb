/*
 * Lists MyShareGroup entries by group name with a common placeholder drawable and passes row taps
 * to an optional listener. setPlaceholder stores the drawable and rebinds every row, so rows
 * already on screen pick it up.
 */
package app.contact.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import cn.brilelix.goa.contact.model.MyShareGroup
import cn.brilelix.oa.R

class ShareGroupAdapter(
    private val context: Context,
    private val groups: List<MyShareGroup>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: OnItemClickListener? = null

    private var placeholder: Drawable? = null

    fun setPlaceholder(placeholder: Drawable) {
        this.placeholder = placeholder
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
            val group = groups[position]
            holder.name.text = group.groupName
            // Before setPlaceholder is called this passes null, which clears the icon's image
            // while the view stays visible.
            holder.icon.setImageDrawable(placeholder)
            holder.icon.visibility = View.VISIBLE
            holder.itemView.setOnClickListener {
                // The listener is looked up at tap time, so it may be set after rows are bound.
                // The position passed is the one captured when this row was bound.
                listener?.onItemClicked(holder, it, position)
            }
        }
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.name)
        val icon = itemView.findViewById<ImageView>(R.id.icon)
    }

}
