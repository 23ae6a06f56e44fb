/*
 * Fills RecyclerView cells for the home grid with an icon, a name and at most one of two badges,
 * and opens the matching screen when a cell is tapped. onCreateViewHolder inflates a cell,
 * GridViewHolder looks up its four views once, and onBindViewHolder fills them from the item at
 * that position. Which screen opens is left to MenuHelper.createIntent, keyed by the item's code.
 */
package app.home.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.menu.MenuHelper
import cn.brilelix.goa.home.main.model.HomeGridItem
import cn.brilelix.oa.R

class HomeGridAdapter(val context: Context, private val items: List<HomeGridItem>) : RecyclerView.Adapter<HomeGridAdapter.GridViewHolder>() {


    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        val gridItem = items[position]
        holder.title.text = gridItem.name
        holder.icon.setImageResource(gridItem.iconResId)
        holder.badge.visibility = View.VISIBLE
        // The count badge shows only for number_type 0 with a positive number, and values of 100
        // or more are capped: 150 shows "99+", while 42 shows "42".
        if (gridItem.number_type ==0 && gridItem.number>0) {
            if (gridItem.number >= 100) {
                holder.badge.text = "99+"
            } else {
                holder.badge.text = gridItem.number.toString()
            }
        } else {
            holder.badge.visibility = View.GONE
        }
        // number_type 1 with a positive number shows the email badge instead; that badge gets no
        // text, only visibility.
        if(gridItem.number_type==1
            && (gridItem.number>0)
        ){
            holder.emailBadge.visibility=View.VISIBLE;
        }else{
            holder.emailBadge.visibility=View.GONE
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // This is null for a null or unmapped code, and then nothing starts; otherwise the
                // item name travels as the "title" extra.
                var intent: Intent? = MenuHelper.createIntent(context, gridItem.code)
                intent?.run {
                    putExtra("title", gridItem.name);
                }
                intent?.run {
                    context.startActivity(intent)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        return GridViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_grid, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val title: TextView = itemView.findViewById(R.id.title)
        val badge: TextView = itemView.findViewById(R.id.edge)
        val emailBadge: TextView = itemView.findViewById(R.id.edge_email)
    }
}
