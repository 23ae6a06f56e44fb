/*
 * Wraps a MeetingItem as a FastAdapter list item that draws one meeting row. The adapter calls
 * getViewHolder to build a ViewHolder, which looks up the six views once. bindView then fills them
 * from the item on each bind. Rows are recycled, so every bind sets each view's text, visibility
 * and strike-through in both branches, and nothing from an earlier meeting carries over.
 */
package cn.brilelix.goa.home.meeting.model

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.items.ModelAbstractItem

import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R

class MeetingModel(val item: MeetingItem) : ModelAbstractItem<MeetingItem, MeetingModel.ViewHolder>(item) {
    /**
     * The identifier comes from meetingId, and a null meetingId gives -1, so every such item
     * shares that one id.
     */
    override var identifier: Long = item.meetingId?.toLong() ?: -1
    override val layoutRes: Int
        get() = R.layout.item_metting_layout
    override val type: Int
        get() = R.id.item_type_metting

    @SuppressLint("SetTextI18n")
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.title.text = model.meetingName
        holder.time.text = "开始时间: ${model.startTime}"

        // TYPE_PUBLIC shows its category; every other type shows creator and unit.
        holder.person.text = if (model.meetingType == TYPE_PUBLIC){
            "会议类别: ${model.typeName}"
        }else{
            "创建人: ${model.userName}" + " 　${model.unitName}"
        }

        // The status badge shows only for TYPE_USER. TYPE_UNIT and any other type hide it.
        holder.status.visibility = if (model.meetingType == TYPE_UNIT) {
            View.GONE
        } else if (model.meetingType == TYPE_USER){
            View.VISIBLE
        }else{
            View.GONE
        }

        // Only an isReply of 1 shows the replied text, and every other value shows not replied.
        holder.status.text = if (model.isReply == 1) "已反馈" else "未反馈"
        // The notice badge shows when docId is neither null nor empty.
        holder.isNoticed.visibility = if (!model.docId.isNullOrEmpty()) View.VISIBLE else View.GONE

        holder.isPublic.visibility = if (model.isPublic == 1) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Cancelled meetings are shown struck through
        if (model.meetingStatus == "INVALID") {
            // OR adds only the strike-through bit and keeps the paint's other flags.
            holder.title.paint.flags = holder.title.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.person.paint.flags = holder.person.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.time.paint.flags = holder.time.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            // AND with the inverted bit clears strike-through, because a recycled holder may still
            // carry it from an earlier invalid meeting.
            holder.title.paint.flags = holder.title.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.person.paint.flags = holder.person.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.time.paint.flags = holder.time.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView
        var time: TextView
        var person: TextView
        var status: TintTextView
        var isPublic: TintTextView
        var isNoticed: TintTextView

        init {
            title = itemView.findViewById(R.id.title)
            time = itemView.findViewById(R.id.time)
            person = itemView.findViewById(R.id.person)
            status = itemView.findViewById(R.id.status)
            isPublic = itemView.findViewById(R.id.isPublic)
            isNoticed = itemView.findViewById(R.id.isNoticed)
        }
    }
}
