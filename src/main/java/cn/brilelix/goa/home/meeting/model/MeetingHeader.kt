/*
 * Renders a header row in a FastAdapter list and opens MeetingSegmentActivity when one of its
 * entries is tapped. bindView shows each of three TextViews only when the item's MeetingMenu list
 * holds the matching code. ItemClick registers the same three views for clicks and passes the
 * tapped view's text and tag as extras.
 */
package cn.brilelix.goa.home.meeting.model

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook

import cn.brilelix.goa.home.meeting.activity.MeetingSegmentActivity
import cn.brilelix.oa.R

class MeetingHeader(val list: List<MeetingMenu>) : AbstractItem<MeetingHeader.ViewHolder>() {
    /**
     * Fixed identifier shared by every MeetingHeader instance, so the adapter sees any two headers
     * as the same item.
     */
    override var identifier: Long = -3L
    override val layoutRes: Int = R.layout.layout_meeting_header
    override val type: Int = R.id.item_type_metting_header

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(itemView: View) : FastAdapter.ViewHolder<MeetingHeader>(itemView) {
        var created: TextView = itemView.findViewById(R.id.created)
        var checked: TextView = itemView.findViewById(R.id.checked)
        var published: TextView = itemView.findViewById(R.id.published)

        private fun containsMenu(list: List<MeetingMenu>, s: String): Boolean {
            // True when at least one menu has exactly this code; an empty list yields false and
            // hides the view.
            return list.filter { it.code == s }.isNotEmpty()
        }

        @SuppressLint("SetTextI18n")
        override fun bindView(item: MeetingHeader, payloads: List<Any>) {
            // GONE rather than INVISIBLE, so a hidden entry takes no space; for example, a list
            // holding only auditList shows checked alone.
            created.visibility = if (containsMenu(item.list, "meetList")) View.VISIBLE else View.GONE
            checked.visibility = if (containsMenu(item.list, "auditList")) View.VISIBLE else View.GONE
            published.visibility = if (containsMenu(item.list, "publishList")) View.VISIBLE else View.GONE
        }

        override fun unbindView(item: MeetingHeader) {
        }
    }

    class ItemClick : ClickEventHook<MeetingHeader>() {
        override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<MeetingHeader>, item: MeetingHeader) {
            v.context.startActivity(Intent(v.context, MeetingSegmentActivity::class.java).apply {
                // The cast holds because onBindMany hands out only the three TextViews.
                val textView = v as TextView
                this.putExtra("title", textView.text)
                // Throws if the view's tag is null or not a String.
                this.putExtra("type", textView.tag as String)
            })
        }

        override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? {
            if (viewHolder is ViewHolder) {
                // Hidden views are listed as well, but a GONE view receives no taps.
                return listOf(viewHolder.created, viewHolder.checked, viewHolder.published)
            }
            return super.onBindMany(viewHolder)
        }
    }
}
