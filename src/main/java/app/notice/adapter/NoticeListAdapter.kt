/*
 * Binds notice items into RecyclerView rows, changing which fields, action buttons and styling
 * appear by listType ("personal", "send", "unit" or any other). onBindViewHolder first calls
 * bindItemByType, which hides every action button and then shows only those the list type and item
 * state allow. It then fills the title, sender, time, summary and tag, colors the first match of
 * keyword in the title with the theme color, and styles invalid, replied and unread items. Row and
 * button clicks go to itemClickListener and childClickListener with the holder, the clicked view
 * and the position. Setting keyword rebinds all rows.
 */
package app.notice.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemChildClickListener
import app.common.listener.OnItemClickListener
import app.theme.ThemeManager
import com.blankj.utilcode.util.TimeUtils
import cn.brilelix.goa.home.notice.model.NoticeItem
import cn.brilelix.magicasakura.widgets.TintRelativeLayout
import cn.brilelix.magicasakura.widgets.TintView
import cn.brilelix.oa.R
import java.text.SimpleDateFormat

class NoticeListAdapter(context: Context, list: List<NoticeItem>, listType: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stored as given and read by position in getItemCount and every bind, so a caller that
     * changes the backing list has to notify the adapter itself.
     */
    val noticeList: List<NoticeItem>
    val context: Context
    val listType: String?
    //搜索关键字
    var keyword: String = ""
        set(value) {

            // notifyDataSetChanged rebinds every row so the highlight follows the new term; an
            // empty keyword skips the highlight step entirely.
            field = value
            notifyDataSetChanged()
        }

    init {
        this.noticeList = list
        this.context = context
        this.listType = listType
    }

    /**
     * Both listeners are read when a click happens, not when the row is bound, so setting one
     * after binding still takes effect; while null, clicks do nothing.
     */
    var itemClickListener: OnItemClickListener? = null
    var childClickListener: OnItemChildClickListener? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mInflater = LayoutInflater.from(context)
        val v = mInflater.inflate(R.layout.item_notice_layout, viewGroup, false)
        return NoticeViewHolder(v)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NoticeViewHolder) {
            // Runs before the text and styling below, so button visibility is reset and rebuilt
            // for this item first.
            bindItemByType(holder, position)

            //点击每一条
            holder.contentContainer.setOnClickListener { v ->
                itemClickListener?.onItemClicked(holder, v, position)
            }


            val themeColor = ThemeManager.getThemeColor(context)
            val color = themeColor?.color
            // With no theme color string, the theme_color_primary_dark resource is used; otherwise
            // the string goes through Color.parseColor, which throws on a malformed value.
            val colorSpan = if (color == null) ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark)) else ForegroundColorSpan(Color.parseColor(color))

            var strTitle = ""
            if (noticeList[position].title != null) {
                strTitle = noticeList[position].title.toString()
            }
            // personal and unit rows show createUnitName and createDate; send rows take
            // noticeTitle and sendTime instead of title and createDate; any other type leaves from
            // and time untouched.
            when (listType) {
            //收件箱
                "personal" -> {
                    holder.from.text = noticeList[position].createUnitName
                    holder.time.text = noticeList[position].createDate + " 发送"
                }
            //已发送
                "send" -> {
                    strTitle = if (noticeList[position].noticeTitle != null) noticeList[position].noticeTitle.toString() else ""
                    holder.from.text = noticeList[position].createUnitName
                    holder.time.text = noticeList[position].sendTime + " 发送"
                }
            //单位会议
                "unit" -> {
                    holder.from.text = noticeList[position].createUnitName
                    holder.time.text = noticeList[position].createDate + " 发送"
                }
                // other list types show no title
                else -> {
                    strTitle = ""
                }
            }

            //搜索高亮显示
            // 新建一个可以添加属性的文本对象
            val ss = SpannableString(strTitle)
            // Only the first occurrence is colored, and matching is case-sensitive. Example: title
            // "周会通知" with keyword "会" gives start 1 and a span from 1 to 2.
            if (!TextUtils.isEmpty(keyword)) {
                if (ss.indexOf(keyword) != -1) {
                    val start = strTitle.indexOf(keyword)
                    // 附加属性到文本
                    ss.setSpan(colorSpan, start, start + keyword.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            // 设置文本
            holder.title.text = ss
            // A null or empty remark shows the "无摘要内容" fallback.
            holder.content.text = if (noticeList[position].remark != null && noticeList[position].remark?.isNotEmpty()!!) noticeList[position].remark else "无摘要内容"
            // Only noticeType 0 is labeled "会议"; null or any other value shows "其他".
            holder.tag.text = if (noticeList[position].noticeType != null && noticeList[position].noticeType!! == 0) "会议" else "其他"

            //更改背景颜色
            if (noticeList[position].isInvalid != "1") {
                if (noticeList[position].isReply != null && noticeList[position].isReply!! == 1) {
                    holder.tagLayout.setBackgroundResource(R.drawable.shape_circle_item_grey)
                    holder.title.setTextColor(context.resources.getColor(R.color.doc_title_grey))
                } else {
                    holder.tagLayout.setBackgroundResource(R.drawable.shape_circle_item)
                    holder.title.setTextColor(context.resources.getColor(R.color.doc_title))
                }
            } else {
                holder.tagLayout.setBackgroundResource(R.drawable.shape_circle_item_grey)
                holder.title.setTextColor(context.resources.getColor(R.color.doc_title_grey))
            }

            //更改未读和已读
            holder.unreadPoint.visibility = if (noticeList[position].isInvalid != "1" && listType != "send") {
                if (noticeList[position].isRead != null && noticeList[position].isRead!! == 1) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            } else {
                View.GONE
            }

            //更改删除线
            if (noticeList[position].isInvalid == "1") {
                // Flags are OR-ed on here and masked off in the else branch instead of being
                // assigned, so other paint flags survive and a recycled row loses the
                // strike-through when it shows a valid item.
                holder.title.paint.flags = holder.title.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.from.paint.flags = holder.from.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.time.paint.flags = holder.time.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.content.paint.flags = holder.content.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                holder.title.paint.flags = holder.title.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                holder.from.paint.flags = holder.from.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                holder.time.paint.flags = holder.time.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                holder.content.paint.flags = holder.content.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }

            //设置时限回复时限
            if (noticeList[position].replyTime.isNullOrEmpty()) {
                holder.limitDate.visibility = View.GONE
            } else {
                holder.limitDate.visibility = View.VISIBLE
                holder.limitDate.text = "回复时限 " + (noticeList[position].replyTime ?: "无")
            }
        }
    }

    private fun bindItemByType(holder: NoticeViewHolder, position: Int) {
        hideActionButtons(holder)
        // send rows get the condition and invalid buttons; personal rows with noticeType 0 get
        // attend and not-attend; other personal rows and every other list type get reply.
        when (listType) {
            "send" -> bindSendActions(holder, position)
            "personal" -> {
                val noticeType = noticeList[position].noticeType
                if (noticeType == null || noticeType != 0) {
                    bindReplyAction(holder, position)
                } else {
                    bindAttendActions(holder, position)
                }
            }
            else -> bindReplyAction(holder, position)
        }
    }

    private fun bindSendActions(holder: NoticeViewHolder, position: Int) {
        // An invalid item shows neither button. Both report to the same childClickListener, which
        // tells them apart by the clicked view.
        if (noticeList[position].isInvalid != "1") {
            holder.condition.visibility = View.VISIBLE
            holder.invalid.visibility = View.VISIBLE
            holder.condition.setOnClickListener { v -> childClickListener?.onItemChildClicked(holder, v, position) }
            holder.invalid.setOnClickListener { v -> childClickListener?.onItemChildClicked(holder, v, position) }
        }
    }

    private fun bindReplyAction(holder: NoticeViewHolder, position: Int) {
        // The reply button appears only for items whose isInvalid is not "1".
        if (noticeList[position].isInvalid != "1") {
            holder.reply.visibility = View.VISIBLE
            holder.reply.setOnClickListener { v -> childClickListener?.onItemChildClicked(holder, v, position) }
        }
    }

    private fun bindAttendActions(holder: NoticeViewHolder, position: Int) {
        // Any exception while parsing replyTime as yyyy-MM-dd HH:mm:ss yields 0, which the check
        // below treats as no deadline.
        val dateEndTime: Long = try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = TimeUtils.string2Date(noticeList[position].replyTime, format)
            date.time
        } catch (e: Exception) {
            0
        }
        val date = TimeUtils.getNowDate()

        if (noticeList[position].isInvalid != "1") {
            // Buttons show only for a valid item with isReply 0 whose deadline is absent or not
            // yet passed. Example: a replyTime one hour before now makes dateEndTime smaller than
            // now, so the method returns and both buttons stay hidden from the earlier reset.
            if (noticeList[position].isReply != null && noticeList[position].isReply!! == 0) {
                if (dateEndTime != 0L) {
                    if (dateEndTime < date.time) {
                        return
                    }
                }
                holder.attend.visibility = View.VISIBLE
                holder.notAttend.visibility = View.VISIBLE
                holder.attend.setOnClickListener { v -> childClickListener?.onItemChildClicked(holder, v, position) }
                holder.notAttend.setOnClickListener { v -> childClickListener?.onItemChildClicked(holder, v, position) }
            }
        }
    }

    override fun getItemCount(): Int {
        return noticeList.size
    }

    /**
     * Called at the start of every bind because rows are recycled; without it, buttons shown for
     * an earlier item would stay visible on the next one.
     */
    private fun hideActionButtons(holder: NoticeViewHolder) {
        holder.reply.visibility = View.GONE
        holder.attend.visibility = View.GONE
        holder.notAttend.visibility = View.GONE
        holder.condition.visibility = View.GONE
        holder.invalid.visibility = View.GONE
    }

    /**
     * Every child view is looked up once when the holder is created. The casts throw if a view in
     * the layout has another type.
     */
    class NoticeViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tagLayout: TintRelativeLayout = itemView.findViewById<View>(R.id.tag_layout) as TintRelativeLayout
        var tag: TextView = itemView.findViewById<View>(R.id.tag) as TextView
        var content: TextView = itemView.findViewById<View>(R.id.content) as TextView
        var title: TextView = itemView.findViewById<View>(R.id.title) as TextView
        var from: TextView = itemView.findViewById<View>(R.id.from) as TextView
        var time: TextView = itemView.findViewById<View>(R.id.time) as TextView
        var unreadPoint: TintView = itemView.findViewById<View>(R.id.unreadPoint) as TintView
        var limitDate: TextView = itemView.findViewById<View>(R.id.limitDate) as TextView
        val contentContainer: ConstraintLayout = itemView.findViewById<View>(R.id.content_container) as ConstraintLayout
        var condition: Button = itemView.findViewById<View>(R.id.condition) as Button
        var invalid: Button = itemView.findViewById<View>(R.id.invalid) as Button
        var reply: Button = itemView.findViewById<View>(R.id.reply) as Button
        var attend: Button = itemView.findViewById<View>(R.id.attend) as Button
        var notAttend: Button = itemView.findViewById<View>(R.id.notattend) as Button
    }
}
