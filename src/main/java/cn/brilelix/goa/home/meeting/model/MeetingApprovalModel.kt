/*
 * Turns a MeetingApprovalItem into a FastAdapter list row. The row's views are looked up once in
 * ViewHolder, and bindView fills the title, submission date and category text from the item each
 * time the row is bound.
 */
package cn.brilelix.goa.home.meeting.model

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.items.ModelAbstractItem

import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R

class MeetingApprovalModel(item: MeetingApprovalItem) : ModelAbstractItem<MeetingApprovalItem, MeetingApprovalModel.ViewHolder>(item) {
    override val layoutRes: Int
        get() = R.layout.item_metting_layout
    /**
     * The adapter uses this id to tell this row kind apart from other row kinds in the same list.
     */
    override val type: Int
        get() = R.id.item_type_metting
    // Falls back to -1 when the item has no receiveId
    override var identifier: Long = (item.receiveId?.toLong() ?: -1L)

    @SuppressLint("SetTextI18n")
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.title.text = model.meetingName
        // The string template prints a null createDate, or a null typeName on the next line, as
        // the text "null".
        holder.time.text = "送审日期: ${model.createDate}"
        holder.person.text = "会议类别: ${model.typeName}"
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    /**
     * Each view is found by id once, when the holder is created, so binding only sets text.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var time: TextView = itemView.findViewById(R.id.time)
        var person: TextView = itemView.findViewById(R.id.person)
        var status: TintTextView = itemView.findViewById(R.id.status)
        var isPublic: TintTextView = itemView.findViewById(R.id.isPublic)
        var isNoticed: TintTextView = itemView.findViewById(R.id.isNoticed)
    }
}
