/*
 * Binds each email summary row: reply status label, unread dot, send time, a summary with
 * line-break tags removed, a title with the search keyword coloured, an attachment icon, sender
 * and unit. Setting keyword redraws every row so the highlight follows the search text. Row taps
 * go to itemClickListener. The reply, delete and send buttons all go to itemChildClickListener,
 * and each click reads the holder's position at the time of the click.
 */
package app.email.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.common.listener.OnItemChildClickListener
import app.common.listener.OnItemClickListener
import app.theme.ThemeManager
import cn.brilelix.goa.home.email.model.EmailItem
import cn.brilelix.magicasakura.widgets.TintView
import cn.brilelix.oa.R

class EmailListAdapter(private val context: Context, private val list: List<EmailItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var itemClickListener: OnItemClickListener? = null
    var itemChildClickListener: OnItemChildClickListener? = null

    /**
     * An empty string turns highlighting off, because the highlight step checks TextUtils.isEmpty
     * first.
     */
    var keyword: String = ""
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_email_list_receive, parent, false)
        return EmailListViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if(viewHolder is EmailListViewHolder){

            val reply = list[position].isReply
            // Only an isReply of exactly 1 counts as replied. A null, 0 or any other value shows
            // the first label in the email_list_status colour.
            if(reply == null || reply!=1){
                viewHolder.status.setTextColor(context.resources.getColor(R.color.email_list_status))
                viewHolder.status.text = "未反馈"
            }else{
                viewHolder.status.setTextColor(context.resources.getColor(R.color.doc_title_grey))
                viewHolder.status.text = "已反馈"
            }

            val read = list[position].isRead
            // The unread dot shows unless isRead is exactly 1, so a null value is treated as
            // unread.
            if(read == null || read != 1){
                viewHolder.point.visibility = View.VISIBLE
            }else{
                viewHolder.point.visibility = View.GONE

            }
            viewHolder.time.text = list[position].sendDate + " 发送"

            val detailInfo = list[position].detailInfo?:"无摘要"
            // Both spellings of the break tag are stripped so they do not appear as literal text.
            // A null summary shows the fixed placeholder instead.
            viewHolder.content.text = detailInfo.replace("<br/>", "").replace("<br/ >", "")

            val theme = ThemeManager.getThemeColor(context)
            var spanColor: ForegroundColorSpan? = null
            // The theme colour string goes through Color.parseColor, which throws on a malformed
            // string. If there is no theme or no colour, the colour resource is used.
            val color = theme?.color
            if (color == null) {
                spanColor = ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
            } else {
                spanColor = ForegroundColorSpan(Color.parseColor(color))
            }
            val titleSpan = SpannableString(list[position].fileTitle ?: "")
            if (!TextUtils.isEmpty(keyword)){
                // Only the first match is coloured. For example, with the title "Budget report"
                // and the keyword "report", idx is 7 and characters 7 to 13 are coloured. A null
                // title becomes an empty span, so a non-empty keyword finds no match and this
                // branch is skipped.
                if (titleSpan.indexOf(keyword) != -1) {
                    val idx = list[position].fileTitle?.indexOf(keyword)?:0
                    titleSpan.setSpan(spanColor, idx, idx + keyword.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }

            viewHolder.title.text = titleSpan

            val attachs = list[position].attachs
            if (attachs == null || attachs.isEmpty()) {
                viewHolder.filesIcon.visibility = View.GONE
            } else {
                viewHolder.filesIcon.visibility = View.VISIBLE
            }

            viewHolder.personName.text = list[position].createPersonName

            viewHolder.unitName.text = list[position].createUnitName

            // bindingAdapterPosition is read when the click happens, so the reported position
            // stays correct if rows shift after binding.
            viewHolder.contentContainer.setOnClickListener {
                itemClickListener?.onItemClicked(viewHolder , it, viewHolder.bindingAdapterPosition)
            }
            viewHolder.replyButton.setOnClickListener {
                // All three buttons report to the same listener with their own view, so the
                // handler tells them apart by the view's id.
                itemChildClickListener?.onItemChildClicked(viewHolder, it, viewHolder.bindingAdapterPosition)
            }
            viewHolder.deleteButton.setOnClickListener {
                itemChildClickListener?.onItemChildClicked(viewHolder, it, viewHolder.bindingAdapterPosition)
            }
            viewHolder.sendButton.setOnClickListener {
                itemChildClickListener?.onItemChildClicked(viewHolder, it, viewHolder.bindingAdapterPosition)
            }
        }
    }

    class EmailListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val personName: TextView = itemView.findViewById(R.id.personName)
        val title: TextView = itemView.findViewById(R.id.title)
        val content: TextView = itemView.findViewById(R.id.content)
        val time: TextView = itemView.findViewById(R.id.time)
        val status: TextView = itemView.findViewById(R.id.status)
        val unitName: TextView = itemView.findViewById(R.id.unitName)
        val filesIcon: ImageView = itemView.findViewById(R.id.files)
        val point: TintView = itemView.findViewById(R.id.point)
        val contentContainer: ConstraintLayout = itemView.findViewById(R.id.content_container)
        var deleteButton: Button = itemView.findViewById(R.id.delete)
        var sendButton: Button = itemView.findViewById(R.id.send)
        var replyButton: Button = itemView.findViewById(R.id.reply)
    }
}
