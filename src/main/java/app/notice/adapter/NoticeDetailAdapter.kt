/*
 * Shows one notice's details as a fixed list of four sections. Each section reuses the same
 * header-plus-list layout, and its nested RecyclerView gets an inner adapter chosen by position:
 * summary, info fields with a remark footer, document and attachments, and replies. The inner
 * adapters are inner classes that read the outer `detail` field directly, so `setDetail` updates
 * the one source they all share. Each nested adapter is created once, on its holder's first bind;
 * later binds only ask it to refresh. Clicks on the document and attachment rows are forwarded to
 * `listener`.
 */
package app.notice.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.HeaderFooterAdapter
import app.ui.common.addDefaultItemDecoration
import cn.brilelix.goa.home.email.model.AttachsItem
import cn.brilelix.goa.home.notice.model.NoticeDetail
import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R
import java.net.URLDecoder

class NoticeDetailAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared by every inner adapter. While it is null the sections still bind and show their
     * fallback texts.
     */
    private var detail: NoticeDetail? = null

    /**
     * Optional. If it is null, taps on document and attachment rows do nothing.
     */
    var listener: AttachmentListener? = null

    /**
     * Rebinding the four outer rows is enough to push new data inward, because `onBindViewHolder`
     * calls `notifyDataSetChanged` on each nested adapter that already exists.
     */
    fun setDetail(detail: NoticeDetail?) {
        this.detail = detail
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_with_header, parent, false)
        return HeaderViewHolder(view)
    }

    /**
     * Only the header strip is hidden; the nested list stays visible. Sections 0 and 1 have no
     * header at all, and their titles are never set. Section 3 shows its "reply" header only when
     * there is at least one reply.
     */
    fun isItemVisible(position: Int): Boolean {
        return when (position) {
            0, 1 -> false
            2 -> true // 附件
            3 -> detail?.replyDescList.isNullOrEmpty().not()
            else -> true
        }
    }

    /**
     * Footer view holding the remark text. It is created the first time section 1 is bound, so
     * until then `updateContentView` does nothing.
     */
    var contentView: View? = null
    fun updateContentView() {
        contentView?.findViewById<TextView>(R.id.content)?.text = detail?.remark
    }

    override fun getItemViewType(position: Int): Int {
        // Each section gets its own view type, so RecyclerView only rebinds a holder at the
        // position it was created for. onCreateViewHolder builds the same layout for all of them.
        return position
    }

    /**
     * Holder shared by all four sections: a title, a header layout that can be hidden, and the
     * nested list.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val headerLayout: ConstraintLayout = itemView.findViewById(R.id.header_layout)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.item_recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {

            if (!isItemVisible(position)) {
                holder.headerLayout.visibility = View.GONE
            } else {
                holder.headerLayout.visibility = View.VISIBLE
            }

            // A null adapter marks the first bind of this holder. Because the view type equals the
            // position, the holder is never reused at another position, so this one-time setup
            // stays correct.
            if (holder.recyclerView.adapter == null) {
                holder.recyclerView.layoutManager = LinearLayoutManager(context)
                when (position) {
                    0 -> holder.recyclerView.adapter = NoticeAdapter(context)
                    1 -> {
                        holder.recyclerView.addDefaultItemDecoration(context)
                        val infoAdapter = InfoAdapter(context)
                        var adapter = HeaderFooterAdapter(infoAdapter)
                        holder.recyclerView.adapter = adapter
                        // Inflated against the nested RecyclerView for its layout params but not
                        // attached to it; `HeaderFooterAdapter` adds it as the footer below the
                        // info rows.
                        contentView = LayoutInflater.from(context).inflate(R.layout.layout_notice_detail_content, holder.recyclerView, false)
                        adapter.addFooter(contentView)
                    }
                    2 -> {
                        holder.title.text = "材料附件"
                        holder.recyclerView.adapter = AttachmentAdapter(context)
                    }
                    3 -> {
                        holder.recyclerView.addDefaultItemDecoration(context)
                        holder.title.text = "回复"
                        holder.recyclerView.adapter = ReplyAdapter(context)
                    }
                }
            } else {
                holder.recyclerView.adapter?.notifyDataSetChanged()
            }

            // Runs on every bind of any section, so the remark follows the latest `detail` once
            // the footer exists.
            updateContentView()
        }
    }

    /**
     * Always four sections, whether or not a detail has been set.
     */
    override fun getItemCount(): Int {
        return 4
    }

    inner class NoticeAdapter(private val context: Context) : RecyclerView.Adapter<NoticeViewHolder>() {

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: NoticeViewHolder, position: Int) {
            // Both branches set the same four fields.
            if (detail?.type == "Notice_send") {
                holder.title.text = detail?.title
                holder.from.text = detail?.createUnitName ?: "无单位"
                holder.time.text = detail?.createDate + " 发送"
                // A `noticeType` of 0 means a meeting notice. A null type compares unequal to 0
                // inside `let`, so it is labelled as another kind of notice.
                holder.step.text = if (detail?.noticeType.let { it == 0 }) "会议通知" else "其他通知"
            } else {
                holder.title.text = detail?.title
                holder.from.text = detail?.createUnitName ?: "无单位"
                holder.time.text = detail?.createDate + " 发送"
                holder.step.text = if (detail?.noticeType.let { it == 0 }) "会议通知" else "其他通知"
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticeViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_doc_notice_layout, parent, false)
            return NoticeViewHolder(view)
        }

        override fun getItemCount(): Int {
            return 1
        }
    }

    inner class NoticeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.findViewById(R.id.title)
        val from: TextView = itemView.findViewById(R.id.from)
        val time: TextView = itemView.findViewById(R.id.time)
        val step: TextView = itemView.findViewById(R.id.step)
    }

    /**
     * Rows depend on `noticeType`. For type 0 there are four rows: start, end, place and reply
     * deadline. For any other type, including null, there is one reply-deadline row if `replyTime`
     * is non-empty and none otherwise. Example: type 1 with a reply time gives 1 row.
     */
    inner class InfoAdapter(private val context: Context) : RecyclerView.Adapter<InfoViewHolder>() {

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: InfoViewHolder, position: Int) {
            when {
                // Same condition as `getItemCount`'s single-row case, so that lone row always
                // shows the reply deadline.
                detail?.noticeType != 0 && detail?.replyTime.isNullOrEmpty().not() -> {
                    holder.key.text = "回复时限"
                    holder.value.text = detail?.replyTime
                }
                else -> {
                    when (position) {
                        0 -> {
                            holder.key.text = "开始时间"
                            holder.value.text = detail?.startDate ?: "无"
                        }
                        1 -> {
                            holder.key.text = "结束时间"
                            holder.value.text = detail?.endDate ?: "无"
                        }
                        2 -> {
                            holder.key.text = "地　　点"
                            holder.value.text = detail?.place ?: "暂无地点"
                        }
                        3 -> {
                            holder.key.text = "回复时限"
                            holder.value.text = detail?.replyTime ?: "无"
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_notice_detail_info, parent, false)
            return InfoViewHolder(view)
        }

        override fun getItemCount(): Int {
            return when {
                detail?.noticeType != 0 -> if (detail?.replyTime.isNullOrEmpty().not()) {
                    1
                } else {
                    0
                }
                else -> 4
            }
        }
    }

    /**
     * Row 0 is the main document. Row n (n ≥ 1) shows `attachs[n - 1]`. Example: 3 attachments
     * give 4 rows, and row 2 shows `attachs[1]`.
     */
    inner class AttachmentAdapter(private val context: Context) : RecyclerView.Adapter<FileViewHolder>() {

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
            if (position == 0) {
                holder.key.text = "正文"
                holder.value.text = if (detail?.docPath.isNullOrEmpty()) "暂无正文" else "查看正文"
                // The click is set even when there is no document, so the listener receives a null
                // or empty path and decides what to do.
                holder.value.setOnClickListener { listener?.onDocClick(detail?.docPath) }
            } else {
                holder.key.text = "附件${position}"
                try {
                    // Names are URL-decoded as UTF-8. A null name shows a placeholder, and if
                    // decoding throws, the catch shows the raw stored name instead.
                    holder.value.text = detail?.attachs?.get(position - 1)?.fileName?.let { URLDecoder.decode(it, "utf-8") } ?: "附件地址为空"
                } catch (e: Exception) {
                    e.printStackTrace()
                    holder.value.text = detail?.attachs?.get(position - 1)?.fileName
                }
                holder.value.setOnClickListener { listener?.onAttachmentClick(it, detail?.attachs!![position - 1]) }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_doc_detail_file, parent, false)
            return FileViewHolder(view)
        }

        /**
         * At least one row always exists, for the main document.
         */
        override fun getItemCount(): Int {
            return if (detail?.attachs.isNullOrEmpty()) {
                1
            } else {
                detail?.attachs!!.size + 1
            }
        }
    }

    /**
     * `value` is the tappable part of each row.
     */
    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val key: TextView = itemView.findViewById(R.id.key)
        val value: TintTextView = itemView.findViewById(R.id.value)
    }

    class InfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val key: TextView = itemView.findViewById(R.id.key)
        val value: TextView = itemView.findViewById(R.id.value)
    }

    /**
     * One row per reply. A null reply text falls back to a placeholder.
     */
    inner class ReplyAdapter(private val context: Context) : RecyclerView.Adapter<ReplyViewHolder>() {

        override fun onBindViewHolder(holder: ReplyViewHolder, position: Int) {
            holder.content.text = detail?.replyDescList?.get(position)?.replyDesc ?: "内容为空"
            holder.time.text = detail?.replyDescList?.get(position)?.createDate
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplyViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_notice_detail_apply, parent, false)
            return ReplyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return detail?.replyDescList?.size ?: 0
        }
    }

    class ReplyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val content: TextView = itemView.findViewById(R.id.content)
        val time: TextView = itemView.findViewById(R.id.time)
    }

    /**
     * Callbacks for the attachment section: a tap on an attachment row passes the tapped view and
     * its item, and a tap on the document row passes `docPath`.
     */
    interface AttachmentListener {

        fun onAttachmentClick(view: View, item: AttachsItem)

        fun onDocClick(path: String?)
    }
}
