/*
 * Builds a footer item that toggles a meeting detail list between folded and expanded. The item
 * holds the showAll state, so it survives rebinding. A click flips that state, tells the listener,
 * and updates the label and icon in place.
 */
package cn.brilelix.goa.home.meeting.model

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import cn.brilelix.oa.R

/**
 * @Description: 会议详细展开更多
 */
class MeetingInfoMore(
        val onClickListener: OnClickedListener
) : AbstractItem<MeetingInfoMore.ViewHolder>() {

    /**
     * Starts folded. A fresh item shows the expand label with the icon turned 180 degrees.
     */
    var showAll = false

    class ViewHolder(itemView: View) : FastAdapter.ViewHolder<MeetingInfoMore>(itemView) {
        var more: TextView = itemView.findViewById(R.id.more)
        var icon: ImageView = itemView.findViewById(R.id.more_icon)

        @SuppressLint("SetTextI18n")
        override fun bindView(item: MeetingInfoMore, payloads: List<Any>) {
            // The text and icon are set from showAll on binding, and change again in this handler.
            more.text = if (item.showAll) "收起" else "展开更多"
            icon.rotation = if (item.showAll) 0F else 180F
            itemView.setOnClickListener {
                // The state is flipped before the callback, so the listener receives the new
                // value.
                item.showAll = !item.showAll
                item.onClickListener.onClicked(it, item.showAll)

                // The views are refreshed directly, so no adapter rebind is needed after a click.
                more.text = if (item.showAll) "收起" else "展开更多"
                icon.rotation = if (item.showAll) 0F else 180F
            }
        }

        override fun unbindView(item: MeetingInfoMore) {

        }

    }

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override val layoutRes: Int = R.layout.layout_doc_detail_fold_footer

    override val type: Int = R.id.meeting_info_footer

    /**
     * The receiver decides which rows to show or hide for the given state.
     */
    interface OnClickedListener {
        fun onClicked(view: View, showAll: Boolean)
    }
}
