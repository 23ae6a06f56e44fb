/*
 * An expandable FastAdapter row that shows a header string and an arrow icon, and can hold nested
 * sub-items. When a row with sub-items is clicked, the built-in click lambda rotates the arrow and
 * then passes the click to any listener the caller assigned, which it keeps in a private field.
 * The row reports itself selectable only while it has no sub-items. On bind, the arrow's
 * visibility comes from whether there are sub-items and its angle from the expanded state, and
 * unbind clears the arrow's animation.
 */
package cn.brilelix.goa.home.meeting.model

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.ISubItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IClickable
import com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem

import cn.brilelix.oa.R

open class SimpleSubExpandableItem : AbstractExpandableItem<SimpleSubExpandableItem.HeaderViewHolder>(), IClickable<SimpleSubExpandableItem>, ISubItem<SimpleSubExpandableItem.HeaderViewHolder> {

    var header: String? = null
    /** custom item click listener  */
    private var mOnClickListener: ((View?, IAdapter<SimpleSubExpandableItem>, SimpleSubExpandableItem, Int) -> Boolean)? = null

    /**
     * The getter ignores the value passed to the setter and is true only when subItems is null.
     */
    override var isSelectable: Boolean
        get() = subItems == null
        set(selectable) {
            super.isSelectable = selectable
        }

    /**
     * The pre-click listener always reads as null, and any value assigned to it is dropped.
     */
    override var onPreItemClickListener: ((View?, IAdapter<SimpleSubExpandableItem>, SimpleSubExpandableItem, Int) -> Boolean)?
        get() = null
        set(onClickListener) {
        }

    // The arrow is rotated on click; setting a listener stores it as the custom listener called afterwards
    override var onItemClickListener: ((View?, IAdapter<SimpleSubExpandableItem>, SimpleSubExpandableItem, Int) -> Boolean)? = { v, adapter, item, position ->
        if (item.subItems != null && v != null) {
            // The arrow is looked up inside the clicked view, so a row layout without it just
            // skips the rotation.
            val arrow = v.findViewById<View>(R.id.arrow)
            if (arrow != null) {
                // A collapsed row animates its arrow to 180 degrees and an expanded one animates
                // back to 0.
                if (!item.isExpanded) {
                    ViewCompat.animate(arrow).rotation(180F).start()
                } else {
                    ViewCompat.animate(arrow).rotation(0F).start()
                }
            }
        }
        mOnClickListener?.invoke(v, adapter, item, position) ?: true
    }
        set(onClickListener) {
            mOnClickListener = onClickListener
        }

    override fun bindView(holder: HeaderViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.name.text = header
        val context = holder.itemView.context
        // Holders are recycled, so an animation left over from an earlier binding is cleared
        // before the new state is applied.
        holder.view.clearAnimation()

        // The arrow is hidden both when there is no sub-item list and when the list is empty.
        if (subItems == null || subItems!!.size == 0) {
            holder.icon.visibility = View.GONE
        } else {
            holder.icon.visibility = View.VISIBLE
        }
        if (isExpanded) {
            holder.icon.rotation = 0f
        } else {
            holder.icon.rotation = 180f
        }

    }

    override fun getViewHolder(v: View): HeaderViewHolder {
        return HeaderViewHolder(v)
    }

    override fun unbindView(holder: HeaderViewHolder) {
        super.unbindView(holder)
        holder.icon.clearAnimation()
    }

    override val layoutRes: Int
        get() = R.layout.expandable_item
    override val type: Int
        get() = R.id.fastadapter_expandable_item_id

    /**
     * Both child views are looked up once, when the holder is created, and reused on every bind.
     */
    class HeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView = view.findViewById(R.id.key)

        var icon: ImageView = view.findViewById(R.id.arrow)
    }
}
