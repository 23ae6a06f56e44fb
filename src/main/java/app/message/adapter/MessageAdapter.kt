package app.message.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.common2.UrlParams
import app.theme.ThemeManager
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.cyridor.activity.CyriDorDetailActivity
import cn.brilelix.goa.home.doc.activity.DocDetailActivity
import cn.brilelix.goa.home.email.activity.EmailDetailActivity
import cn.brilelix.goa.home.message.model.MessageItem
import cn.brilelix.goa.home.notice.activity.NoticeDetailActivity
import cn.brilelix.magicasakura.widgets.TintRelativeLayout
import cn.brilelix.magicasakura.widgets.TintView
import cn.brilelix.oa.R

/**
 * Binds MessageItem rows to item_home_message and routes taps to a detail screen chosen by the
 * item's module. The list is held as given, so the caller must call a notify method after changing
 * it.
 */
class MessageAdapter(val context: Context, val list: List<MessageItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var unreadDotHidden = false
    private var keyword = ""

    fun showInvalidDialog(position: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("该通知已作废")
        builder.setMessage("作废原因：" + list[position].invalidReason)
        builder.setPositiveButton("我知道了", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                dialog!!.dismiss()
            }
        })
        builder.create().show()
    }


    /**
     * Rebinds every row, because any visible unread dot may change.
     */
    fun setUnreadDotHidden(hidden: Boolean) {
        unreadDotHidden = hidden
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row so the new keyword highlight applies to all visible titles.
     */
    fun setKeyword(value: String) {
        keyword = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_message, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MessageViewHolder) {
            val color = ThemeManager.getThemeColor(context)?.color
            // Uses the theme's primary color string when the theme supplies one, otherwise the
            // dark primary resource color.
            val primaryColor = if (color == null) ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark)) else ForegroundColorSpan(Color.parseColor(color))
            val title = list[position].title
            val builder = SpannableString(title)
            // Only the first match is colored, and matching is case-sensitive. For example, a
            // title of "年度通知" with keyword "通知" gets the span over indices 2 to 4.
            if (!TextUtils.isEmpty(keyword) && builder.indexOf(keyword) != -1) {
                val start = title.indexOf(keyword)
                builder.setSpan(primaryColor, start, start + keyword.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            holder.title.text = builder
            holder.from.text = list[position].sendOrganName
            holder.time.text = list[position].createDateStr + " 发送"

            // Rows with a "warn" or "wrong" state show the deadline line. A null dueDate leaves
            // just the label with nothing after it.
            if (list[position].warnState == "warn" || list[position].warnState == "wrong") {
                holder.limitDate.visibility = View.VISIBLE
                holder.limitDate.text = "限时办结 ${list[position].dueDate ?: ""}"
            } else {
                holder.limitDate.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(list[position].module)) {
                when {
                    list[position].module.equals("document", true) -> {
                        holder.tag.text = "公文"
                    }
                    list[position].module.equals("cyridor", true) -> {
                        holder.tag.text = "审批"
                    }
                    list[position].module.equals("notice", true) -> {
                        holder.tag.text = "通知"
                    }
                    list[position].module.equals("fileDP", true) -> {
                        holder.tag.text = "邮件"
                    }
                }
            }
            // Compares messageStatus as text. Statuses 0 and 1 use the normal style, and 2 is
            // greyed out. Any other value keeps whatever style the recycled view already had.
            when ("${list[position].messageStatus}") {
                "1", "0" -> {
                    holder.tagLayout.setBackgroundResource(R.drawable.shape_circle_item)
                    holder.title.setTextColor(context.resources.getColor(R.color.doc_title))
                }
                "2" -> {
                    holder.tagLayout.setBackgroundResource(R.drawable.shape_circle_item_grey)
                    holder.title.setTextColor(context.resources.getColor(R.color.doc_title_grey))
                }
            }
            // Hidden first because holders are recycled. The dot shows only for status 0, and only
            // while dots are not turned off.
            holder.unreadPoint.visibility = View.GONE
            if (!unreadDotHidden && ("${list[position].messageStatus}") == "0")
                holder.unreadPoint.visibility = View.VISIBLE
            if (list[position].isInvalid == 1) {
                holder.title.paint.flags = holder.title.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.from.paint.flags = holder.from.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.time.paint.flags = holder.time.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                // Clears just the strike-through bit, so other paint flags survive when a
                // struck-through row is reused for a valid item.
                holder.title.paint.flags = holder.title.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                holder.from.paint.flags = holder.from.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                holder.time.paint.flags = holder.time.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }

            holder.itemView.setOnClickListener {
                // Reads the item at the position captured when this row was bound.
                val item = list[position]
                // Runs only for unread messages that have a receiveId, and only when the context
                // is a BaseActivity.
                if (item.receiveId != 0 && item.messageStatus == 0 && context is BaseActivity) {
                    context.createNewJob {}
                }

                when (item.module) {
                    "document" -> {
                        val intent = Intent(context, DocDetailActivity::class.java)
                        intent.putExtra("newMobileLink", list[position].newMobileLink)
                        try {
                            intent.putExtra("receiveDocumentId", UrlParams.parseUrlParams(list[position].newMobileLink)["sendDocId"].toString())
                        } catch (e: Exception) {
                            e.stackTrace
                        }
                        context.startActivity(intent)
                    }
                    "cyriDor" -> {
                        val intent = Intent(context, CyriDorDetailActivity::class.java)
                        intent.putExtra("newMobileLink", list[position].newMobileLink)
                        context.startActivity(intent)
                    }
                    "notice" -> {
                        // A voided notice does not open; the dialog shows its voiding reason
                        // instead.
                        if (list[position].isInvalid != 1) {
                            val intent = Intent(context, NoticeDetailActivity::class.java)
                            // If the link fails to parse, these extras are left out, but the
                            // activity still starts with the raw link below.
                            try {
                                val extra = UrlParams.parseUrlParams(list[position].newMobileLink)
                                intent.putExtra("code", extra["code"] as String)
                                intent.putExtra("infoId", extra["infoId"]?.toInt())
                                intent.putExtra("receivedId", extra["receivedId"]?.toInt())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            intent.putExtra("newMobileLink", list[position].newMobileLink)
                            context.startActivity(intent)
                        } else {
                            showInvalidDialog(position)
                        }
                    }
                    "fileDP" -> {
                        val map = UrlParams.parseUrlParams(list[position].newMobileLink)
                        val intent = Intent(context, EmailDetailActivity::class.java)
                        // Type 0 is always sent from this list; the mail id comes from the
                        // recFileId parameter of the link.
                        intent.putExtra("type", 0)
                        intent.putExtra("id", map["recFileId"]?.toLong())
                        context.startActivity(intent)
                    }
                    "periodical" -> {
                        val intent = Intent(context, DocDetailActivity::class.java)
                        intent.putExtra("newMobileLink", list[position].newMobileLink)
                        context.startActivity(intent)
                    }
                    "presentation" -> {
                        val intent = Intent(context, DocDetailActivity::class.java)
                        intent.putExtra("newMobileLink", list[position].newMobileLink)
                        context.startActivity(intent)
                    }
                }
            }

        }
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tagLayout: TintRelativeLayout = itemView.findViewById(R.id.tag_layout)
        val tag: TextView = itemView.findViewById(R.id.tag)
        val title: TextView = itemView.findViewById(R.id.title)
        val from: TextView = itemView.findViewById(R.id.from)
        val time: TextView = itemView.findViewById(R.id.time)
        val step: TextView = itemView.findViewById(R.id.step)
        val warn: ImageView = itemView.findViewById(R.id.warn)
        val limitDate: TextView = itemView.findViewById(R.id.limitDate)
        val unreadPoint: TintView = itemView.findViewById(R.id.unreadPoint)
    }
}
