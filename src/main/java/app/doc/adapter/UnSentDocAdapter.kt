/*
 * Lists documents waiting to be sent, using the same row layout as the received list. Each row
 * shows the keyword-highlighted title, the drafter, the arrival time, the step badge and an
 * optional deadline. Every field falls back to placeholder text when it is null or empty, and
 * changing keyword rebinds all rows. Tapping a row opens DocDetailActivity with the record id, the
 * task id only when it is non-zero, and type TYPE_SIXTH.
 */
package app.doc.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.doc.detail.BaseDocListFragment
import app.doc.diff.DocStepStyle
import app.theme.ThemeManager
import cn.brilelix.goa.home.doc.activity.DocDetailActivity
import cn.brilelix.goa.home.doc.model.DocUnSendItem
import cn.brilelix.oa.R

/**
 * Same layout and binding as the received list. Differences: the source line shows the drafter
 * (拟稿人), and the step style and detail "type" come from BaseDocListFragment.TYPE_SIXTH.
 */
class UnSentDocAdapter(val context: Context, val list: List<DocUnSendItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * An empty string disables highlighting. Any assignment, even of the same value, rebinds every
     * row.
     */
    var keyword = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_doc_list, parent, false)
        return UnSentDocViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UnSentDocViewHolder) {
            val themeColor = ThemeManager.getThemeColor(context)
            val themeColorStr = themeColor?.color
            // The theme colour string goes through Color.parseColor. If ThemeManager yields no
            // theme or no colour, the primary dark resource colour is used instead.
            val colorSpan = themeColorStr?.let {
                ForegroundColorSpan(Color.parseColor(it))
            }
                ?: ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
            val title = list[position].title
            val titleSpan = SpannableString(title)
            // Highlight the searched keyword in the title
            if (!TextUtils.isEmpty(keyword)) {
                val index = titleSpan.indexOf(keyword)
                if (index != -1) {
                    // Only the first match is coloured. For the title "Budget plan" and the
                    // keyword "plan", indexOf gives 7 and the span runs from 7 to 11 with
                    // SPAN_INCLUSIVE_EXCLUSIVE.
                    titleSpan.setSpan(colorSpan, title?.indexOf(keyword) ?: 0, (title?.indexOf(keyword)
                        ?: 0) + keyword.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            holder.title.text = titleSpan
            // The drafter's name follows a fixed label. When the name is null or empty, the same
            // label is followed by placeholder text.
            if (list[position].createPersonName != null && !TextUtils.isEmpty(list[position].createPersonName)) {
                holder.from.text = "拟稿人:${list[position].createPersonName}"
            } else {
                holder.from.text = "拟稿人:暂无"
            }
            // Both null and empty arrival dates fall back to the placeholder. Otherwise a fixed
            // suffix is appended to the date.
            if (list[position].arriveDate != null && !TextUtils.isEmpty(list[position].arriveDate)) {
                holder.time.text = list[position].arriveDate + " 到达"
            } else {
                holder.time.text = "暂无时间"
            }
            if (list[position].name != null && !TextUtils.isEmpty(list[position].name)) {
                holder.step.visibility = View.VISIBLE
                holder.step.text = list[position].name
            } else {
                // A missing step name hides the badge, so the placeholder text set here stays
                // invisible.
                holder.step.visibility = View.GONE
                holder.step.text = "暂无步骤"
            }
            // Step styling uses TYPE_SIXTH, the pending sent list.
            DocStepStyle.applyStepColor(BaseDocListFragment.TYPE_SIXTH, holder.step)
            // The deadline row is shown only when duedate is non-empty, and it is hidden again on
            // a recycled row that had one.
            if (list[position].duedate.isNullOrEmpty()) {
                holder.limitDate.visibility = View.GONE
            } else {
                holder.limitDate.visibility = View.VISIBLE
                holder.limitDate.text = "限时办结 ${list[position].duedate}"
            }

            holder.itemView.setOnClickListener{
                val intent=Intent(context,DocDetailActivity::class.java)
                intent.putExtra("receiveDocumentId", list[position].recordId.toString())
                // A taskId of 0 puts no taskId extra at all, so the detail screen finds the key
                // absent rather than receiving the string "0".
                if (list[position].taskId!=0){
                    intent.putExtra("taskId", list[position].taskId.toString())
                }
                intent.putExtra("type", BaseDocListFragment.TYPE_SIXTH)
                context.startActivity(intent)
            }
        }
    }

    /**
     * The views are found once per holder creation and then reused on every bind of that holder.
     */
    class UnSentDocViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val from: TextView = itemView.findViewById(R.id.from)
        val time: TextView = itemView.findViewById(R.id.time)
        val step: TextView = itemView.findViewById(R.id.step)
        val limitDate = itemView.findViewById<TextView>(R.id.limitDate)
    }
}
