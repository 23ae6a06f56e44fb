/*
 * Builds a grouped menu as nested lists. The outer adapter makes one row per group in menus, and
 * each row holds its own RecyclerView driven by a MenuItemAdapter for that group's entries. images
 * is indexed in parallel with menus: the inner adapter reads images at the group's index, so it
 * needs at least as many groups as menus. Every item click goes through the outer clickListener
 * with both the group index and the item index. An inner adapter is made once per outer holder, on
 * its first bind, and is tied to the group position it was given then.
 */
package app.home.menu2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.addDefaultItemDecoration
import cn.brilelix.goa.user.home.model.UserMenu
import cn.brilelix.oa.R

class MenuGroupAdapter(val context: Context, val images: List<List<Int>>, val menus: List<List<UserMenu>>) : RecyclerView.Adapter<MenuGroupAdapter.MenuRowHolder>() {

    override fun getItemCount(): Int {
        return menus.size
    }

    /**
     * Shared by all inner adapters; while null, item taps do nothing.
     */
    var clickListener: MenuClickListener? = null

    /**
     * Declared inner so that it can use the outer adapter's context and clickListener.
     */
    inner class MenuItemAdapter : RecyclerView.Adapter<MenuItemHolder> {
        /**
         * The group index given at creation, reported as groupPosition on clicks.
         */
        val position: Int
        /**
         * Taken from the outer menus once in the constructor, so later changes to the outer list
         * are not seen here.
         */
        var menus: List<UserMenu>

        constructor(position: Int) {
            this.position = position
            // the group's icon list is looked up but not used
            val icons = this@MenuGroupAdapter.images.get(position)
            this.menus = this@MenuGroupAdapter.menus.get(position)
        }

        override fun onBindViewHolder(holder: MenuItemHolder, position: Int) {
            // The menu's icon string is treated as a drawable resource name and looked up in the
            // app's package on every bind.
            holder.icon.setImageResource(context.getResources().getIdentifier(this.menus.get(position).icon, "drawable", context.getApplicationContext().getPackageName()))
            holder.name.text = this.menus.get(position).name

            holder.value.text = this.menus.get(position).value
            val arrowDrawable = context.resources.getDrawable(R.drawable.lst_more)
            // setCompoundDrawables draws only within the bounds already set on a drawable, so both
            // drawables get bounds from their minimum size first.
            arrowDrawable.setBounds(0, 0, arrowDrawable.minimumWidth, arrowDrawable.minimumHeight)

            val pointDrawable = context.resources.getDrawable(R.drawable.shape_about_point)
            pointDrawable.setBounds(0, 0, pointDrawable.minimumWidth, pointDrawable.minimumHeight)

            // The dot goes on the left and the arrow on the right. point is compared with true, so
            // null counts as no dot; for example, point true and arrow false shows only the dot.
            holder.value.setCompoundDrawables(if (this.menus.get(position).point == true) {
                pointDrawable
            } else {
                null
            }, null, if (this.menus.get(position).arrow) {
                arrowDrawable
            } else {
                null
            }, null)

            // this.position is the group and position is the item, so a tap on the third entry of
            // group 1 reports (view, 1, 2).
            holder.itemView.setOnClickListener {
                clickListener?.onItemClick(holder.itemView, this.position, position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_user_menu, parent, false)
            return MenuItemHolder(view)
        }

        override fun getItemCount(): Int {
            return menus.size
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuRowHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_layout, parent, false)
        return MenuRowHolder(view)
    }

    override fun onBindViewHolder(holder: MenuRowHolder, position: Int) {
        // A null adapter means the holder is new, so the layout manager, decoration and adapter
        // are set up only once per holder.
        if (holder.recyclerView.adapter == null) {
            holder.recyclerView.layoutManager = LinearLayoutManager(context)
            holder.recyclerView.addDefaultItemDecoration(context)
            holder.recyclerView.adapter = MenuItemAdapter(position)
        } else {
            // Later binds of this holder only refresh the existing inner adapter, which keeps the
            // group index it was created with.
            holder.recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    class MenuItemHolder : RecyclerView.ViewHolder {
        lateinit var icon: ImageView

        lateinit var name: TextView

        lateinit var value: TextView

        constructor(view: View) : super(view) {
            icon = view.findViewById(R.id.icon)
            name = view.findViewById(R.id.name)
            value = view.findViewById(R.id.value)
        }
    }

    /**
     * Wraps the row layout that holds the nested item_recyclerView.
     */
    class MenuRowHolder : RecyclerView.ViewHolder {
        lateinit var recyclerView: RecyclerView


        constructor(view: View) : super(view) {
            recyclerView = view.findViewById(R.id.item_recyclerView)
        }
    }

    interface MenuClickListener {
        /**
         * groupPosition is the group index, itemPosition the item index within that group.
         */
        fun onItemClick(view: View, groupPosition: Int, itemPosition: Int)
    }

}
