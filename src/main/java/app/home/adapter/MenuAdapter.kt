/*
 * Shows drop-down menu entries, each an optional icon plus a title, and reports taps through a
 * listener set from outside. Each bind reads the entry at its position and installs a click
 * handler, and the adapter itself takes no other action on a tap.
 */
package app.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import cn.brilelix.goa.home.main.model.MenuItem
import cn.brilelix.oa.R

class MenuAdapter(private val mContext: Context, private val mMenuItems: List<MenuItem>) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {
    /**
     * This is read when a tap happens, not at bind time, so it may be set or replaced after items
     * are bound; while it is null, taps do nothing.
     */
    var itemClickListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        return MenuViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_drop_pop_menu, parent, false))
    }
    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val itemPopuRes: Int? = mMenuItems[position].iconResId
        if (itemPopuRes != null) {
            holder.icon.setImageResource(itemPopuRes)
        }
        holder.label.setText(mMenuItems[position].itemTitle)
        // The listener receives the holder, the tapped view and the position captured at bind
        // time.
        holder.itemView.setOnClickListener(View.OnClickListener {
            if (itemClickListener != null) {
                itemClickListener!!.onItemClicked(holder, it, position)
            }
        })
    }
    override fun getItemCount(): Int {
        return mMenuItems.size
    }
    inner class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val icon: ImageView = itemView.findViewById<View>(R.id.iv_icon) as ImageView
        internal val label: TextView = itemView.findViewById<View>(R.id.tv_text) as TextView
    }
}
