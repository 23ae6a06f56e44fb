/*
 * Draws a meeting log as a vertical timeline, where each outer row is one MeetingLogSectionItem
 * step with its name, its time and a nested list of its MeetingLog entries. The outer adapter
 * flags the nested LogEntryAdapter at position 0 as current and the one at the final position as
 * last. These flags change the entries' point colour and hide the timeline's closing line. Entry
 * times are shortened to month, day, hour and minute.
 */
package app.meeting.simpletext

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.brilelix.goa.home.meeting.model.MeetingLog
import cn.brilelix.goa.home.meeting.model.MeetingLogSectionItem
import cn.brilelix.magicasakura.widgets.TintRelativeLayout
import cn.brilelix.oa.R
import java.text.SimpleDateFormat

class MeetingLogStepAdapter(
    private val context: Context,
    private val steps: List<MeetingLogSectionItem>
) : RecyclerView.Adapter<MeetingLogStepAdapter.LogStepViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogStepViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_doc_log, parent, false)
        return LogStepViewHolder(view)
    }

    override fun onBindViewHolder(holder: LogStepViewHolder, position: Int) {
        // A new layout manager and entry adapter are set on every bind, so a recycled holder never
        // keeps a previous step's entries or flags.
        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = LogEntryAdapter(context, steps[position].list)
        holder.recyclerView.adapter = adapter
        // Both lines are reset first because a recycled holder may still have topLine hidden from
        // an earlier bind at position 0.
        holder.topLine.visibility = View.VISIBLE
        holder.bottomLine.visibility = View.VISIBLE
        // Position 0 is treated as the current step and gets the current icon on a filled circle;
        // every later step gets the success icon on a white circle.
        if (position == 0) {
            // Each mark call runs notifyDataSetChanged after the adapter is attached, so the
            // entries rebind with the new flag.
            adapter.markCurrent()
            holder.topLine.visibility = View.GONE
            holder.icon.setImageResource(R.drawable.document9_log_current)
            holder.imageLayout.setBackgroundResource(R.drawable.shape_circle_item)
        } else {
            holder.icon.setImageResource(R.drawable.document9_log_success)
            holder.imageLayout.setBackgroundResource(R.drawable.shape_circle_item_white)
        }
        // With a single step, position 0 is also the last, so the same adapter is marked both
        // current and last.
        if (position == steps.size - 1) {
            adapter.markLast()
        }
        holder.step.text = steps[position].name
        // A null or empty time is made INVISIBLE, keeping its space in the layout; otherwise each
        // space becomes a newline, so a date and a clock time separated by a space appear on two
        // lines.
        if (TextUtils.isEmpty(steps[position].time)) {
            holder.time.visibility = View.INVISIBLE
        } else {
            holder.time.visibility = View.VISIBLE
            holder.time.text = steps[position].time?.replace(" ", "\n")
        }
    }

    override fun getItemCount(): Int {
        return steps.size
    }

    class LogStepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView = itemView.findViewById<View>(R.id.recyclerView) as RecyclerView
        val topLine = itemView.findViewById<View>(R.id.line_top)
        val bottomLine = itemView.findViewById<View>(R.id.line_bottom)
        val imageLayout = itemView.findViewById<View>(R.id.image_layout) as TintRelativeLayout
        val icon = itemView.findViewById<View>(R.id.imageView) as ImageView
        val step = itemView.findViewById<View>(R.id.step) as TextView
        val time = itemView.findViewById<View>(R.id.time) as TextView
    }

    /**
     * Lists the entries of one step; both flags start false, and only the outer adapter switches
     * them on.
     */
    class LogEntryAdapter(private val context: Context, val logs: List<MeetingLog>) :
        RecyclerView.Adapter<LogEntryViewHolder>() {
        private var isCurrentStep = false
        private var lastItem = false

        fun markCurrent() {
            isCurrentStep = true
            notifyDataSetChanged()
        }

        fun markLast() {
            lastItem = true
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogEntryViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_doc_log_item, parent, false)
            return LogEntryViewHolder(view)
        }

        override fun onBindViewHolder(holder: LogEntryViewHolder, position: Int) {
            holder.remark.visibility = View.INVISIBLE
            holder.remark.setOnClickListener { showRemarkDialog(logs[position]) }
            // Only the final entry of the last step hides its bottom line, which closes the
            // timeline.
            holder.bottomLine.visibility = if (lastItem && position == logs.size - 1) View.GONE else View.VISIBLE
            holder.person.text = logs[position].createPersonName
            // An entry with no updateDate, or the entry of a step that has exactly one entry,
            // hides its time and colours its point: filled in the current step, grey otherwise.
            if (logs[position].updateDate == null || logs.size == 1) {
                holder.time.visibility = View.GONE
                if (isCurrentStep) {
                    holder.point.setBackgroundResource(R.drawable.shape_circle_item)
                } else {
                    holder.point.setBackgroundResource(R.drawable.shape_circle_item_grey)
                }
            } else {
                // run passes the non-null date to formatTime; the null case was handled by the
                // branch above.
                holder.time.text = logs[position].updateDate?.run { formatTime(this) }
                holder.time.visibility = View.VISIBLE
            }
            holder.step.text = logs[position].description
        }

        override fun getItemCount(): Int {
            return logs.size
        }

        /**
         * Shows the entry's description in a dialog titled as a remark, with one button that
         * dismisses it.
         */
        fun showRemarkDialog(log: MeetingLog) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("备注")
            builder.setMessage(log.description)
            builder.setPositiveButton("确定") { di: DialogInterface, which: Int -> di.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }

        // Shortens a full timestamp to month, day, hour and minute
        fun formatTime(date: String): String {
            // Parses with the full pattern and reformats to month-day and hour:minute; a string
            // that does not match makes parse throw ParseException, which propagates out of
            // onBindViewHolder.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:SS")
            return SimpleDateFormat("MM-dd HH:mm").format(simpleDateFormat.parse(date))
        }
    }

    class LogEntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val remark = itemView.findViewById<View>(R.id.beizhu) as TextView
        val bottomLine = itemView.findViewById<View>(R.id.bottom)
        val time = itemView.findViewById<View>(R.id.time) as TextView
        val person = itemView.findViewById<View>(R.id.person) as TextView
        val step = itemView.findViewById<View>(R.id.step) as TextView
        val point = itemView.findViewById<View>(R.id.point) as TintRelativeLayout
    }
}
