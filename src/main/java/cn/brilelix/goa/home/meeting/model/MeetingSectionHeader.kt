/*
 * Provides a FastAdapter list item that shows a section title and opens MeetingSegmentActivity
 * when its row is tapped, passing the title and typeCode as the "title" and "type" extras. The
 * adapter inflates item_metting_section_layout, wraps it in ViewHolder, then calls bindView to set
 * the text and listener, and later unbindView to clear them.
 */
package cn.brilelix.goa.home.meeting.model

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

import cn.brilelix.goa.home.meeting.activity.MeetingSegmentActivity
import cn.brilelix.oa.R

class MeetingSectionHeader: AbstractItem<MeetingSectionHeader.ViewHolder>() {
    var title:String?=null
    var typeCode:String?=null
    /**
     * Every instance starts with the same identifier -2, so headers that must be told apart need
     * their own value.
     */
    override var identifier: Long=-2
    override val layoutRes: Int=R.layout.item_metting_section_layout
    override val type: Int= R.id.item_type_metting_section_header

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }
    class ViewHolder(itemView: View):FastAdapter.ViewHolder<MeetingSectionHeader>(itemView){
        var title:TextView=itemView.findViewById(R.id.section_title)
        var more:TextView=itemView.findViewById(R.id.more)
        @SuppressLint("SetTextI18n")
        override fun bindView(item: MeetingSectionHeader, payloads: List<Any>) {
            title.text=item.title
            // A new listener replaces the old one on each bind, so a recycled row always opens the
            // item it currently shows.
            itemView.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    // An exception from startActivity is printed and swallowed, so a failed launch
                    // leaves the screen unchanged.
                    try {
                        itemView.context.startActivity(Intent(itemView.context,MeetingSegmentActivity::class.java).apply {
                            putExtra("title",item.title)
                            putExtra("type",item.typeCode)
                        })
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            })
        }

        override fun unbindView(item: MeetingSectionHeader) {
            // Only the text is reset; the click listener stays until the next bindView replaces
            // it.
            title.text=null
        }

    }
}
