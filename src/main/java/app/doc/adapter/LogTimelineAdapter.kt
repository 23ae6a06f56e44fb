/*
 * Shows a document's handling trail as a vertical timeline. Each LogSectionItem is one step row
 * that holds its own nested RecyclerView of LogItem entries, one per assignee. The outer bind
 * creates a fresh LogItemAdapter for every section. It then calls markCurrent on the first
 * section's adapter and markLast on the final one's, which decide the point colours and whether
 * the closing line is drawn. Tapping an entry's remark opens a dialog showing its description.
 */
package app.doc.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.brilelix.goa.home.doc.model.LogItem
import cn.brilelix.goa.home.doc.model.LogSectionItem
import cn.brilelix.magicasakura.widgets.TintRelativeLayout
import cn.brilelix.oa.R
import java.text.SimpleDateFormat

/**
 * 查看办理轨迹日志的adapter
 * */
class LogTimelineAdapter(
    val context: Context,
    val logSections: List<LogSectionItem>
) : RecyclerView.Adapter<LogTimelineAdapter.LogSectionHolder>() {
    /**
     * Both lines are reset to visible first because holders are reused. The row at position 0 then
     * drops its top line and gets the current icon on a filled circle; every other row gets the
     * success icon on a white circle.
     */
    override fun onBindViewHolder(holder: LogSectionHolder, position: Int) {
        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        // A new inner adapter is made on every bind, so the mark flags never carry over from
        // another section.
        val logItemAdapter = LogItemAdapter(context, logSections[position].list)
        holder.recyclerView.adapter = logItemAdapter
        holder.topLine.visibility = View.VISIBLE
        holder.bottomLine.visibility = View.VISIBLE
        if (position == 0) {
            logItemAdapter.markCurrent()
            holder.topLine.visibility = View.GONE
            holder.imageView.setImageResource(R.drawable.document9_log_current)
            holder.imageLayout.setBackgroundResource(R.drawable.shape_circle_item)
        } else {
            holder.imageView.setImageResource(R.drawable.document9_log_success)
            holder.imageLayout.setBackgroundResource(R.drawable.shape_circle_item_white)
        }
        // With three sections, position 2 is the last, so only its inner adapter hides the bottom
        // line under its final entry. A single section gets both marks.
        if (position == logSections.size - 1) {
            logItemAdapter.markLast()
        }
        holder.stepView.text = logSections[position].name
        // A null or empty time is made INVISIBLE rather than GONE, so the view keeps its space in
        // the row.
        if (TextUtils.isEmpty(logSections[position].time)) {
            holder.time.visibility = View.INVISIBLE
        } else {
            holder.time.visibility = View.VISIBLE
            // Every space becomes a line break, so a date and a time separated by a space are
            // stacked on two lines.
            holder.time.text = logSections[position].time?.replace(" ", "\n")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogSectionHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_doc_log, parent, false)
        return LogSectionHolder(view)
    }

    override fun getItemCount(): Int {
        return logSections.size
    }

    class LogSectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
        val topLine: View = itemView.findViewById(R.id.line_top)
        val bottomLine: View = itemView.findViewById(R.id.line_bottom)
        /**
         * The background of this layout switches between the filled and the white circle drawable
         * behind the step icon.
         */
        val imageLayout: TintRelativeLayout = itemView.findViewById(R.id.image_layout)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val stepView = itemView.findViewById<TextView>(R.id.step)
        val time = itemView.findViewById<TextView>(R.id.time)
    }

    /**
     * Both flags only ever go from false to true, and each setter rebinds all entries. They are
     * meant to be set right after the adapter is attached, as the outer bind does.
     */
    class LogItemAdapter(private val context: Context, var items: List<LogItem>) :
        RecyclerView.Adapter<LogItemHolder>() {
        private var lastReached = false
        private var currentReached = false

        fun markCurrent() {
            currentReached = true
            notifyDataSetChanged()
        }

        fun markLast() {
            lastReached = true
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogItemHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_doc_log_item, parent, false)
            return LogItemHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: LogItemHolder, position: Int) {
            holder.remarkView.visibility = View.VISIBLE
            // Only null hides the remark view; an empty description still shows it, and the dialog
            // then has an empty message.
            if (items[position].descr == null) {
                holder.remarkView.visibility = View.INVISIBLE
            }
            holder.remarkView.setOnClickListener {
                showRemark(items[position])
            }
            holder.bottomLine.visibility = View.VISIBLE
            // Only the final entry of the final section loses its bottom line, so the timeline
            // ends there.
            if (lastReached && position == items.size - 1) {
                holder.bottomLine.visibility = View.GONE
            }
            holder.person.text = items[position].assigneeName
            // No end date means no time is shown, and the point is coloured: the theme circle in
            // the current section, grey elsewhere. A section with a single entry also hides its
            // time, even when that entry has an end date.
            if (items[position].taskEndDate == null || items.size == 1) {
                holder.time.visibility = View.GONE
                if (currentReached) {
                    holder.pointView.setBackgroundResource(R.drawable.shape_circle_item)
                } else {
                    holder.pointView.setBackgroundResource(R.drawable.shape_circle_item_grey)
                }
            } else {
                holder.time.text = items[position].taskEndDate?.let { formatTime(it) }
                holder.time.visibility = View.VISIBLE
            }
            // The status label depends only on the end date, regardless of the single-entry rule
            // above.
            holder.stepView.text = if (items[position].taskEndDate == null) "未办理" else "已办理"
        }

        fun showRemark(item: LogItem) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("备注")
            builder.setMessage(item.descr)
            builder.setPositiveButton("确定") { di, _ -> di.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }

        /**
         * Parses the stored text as a full date and time and reformats it to MM-dd HH:mm, dropping
         * the year. SimpleDateFormat.parse throws ParseException when the text does not match the
         * input pattern.
         */
        fun formatTime(time: String): String {
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:SS").parse(time)
            return SimpleDateFormat("MM-dd HH:mm").format(date)
        }
    }

    class LogItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val remarkView: TextView = itemView.findViewById(R.id.beizhu)
        val bottomLine: View = itemView.findViewById(R.id.bottom)
        val time: TextView = itemView.findViewById(R.id.time)
        val person: TextView = itemView.findViewById(R.id.person)
        val stepView: TextView = itemView.findViewById(R.id.step)
        val pointView: TintRelativeLayout = itemView.findViewById(R.id.point)
    }
}
