/*
 * Lists received documents that are still pending. Each row shows the title with the search
 * keyword highlighted, the sending unit, the arrival time, the step name and an optional deadline.
 * A field that is null or empty falls back to placeholder text, and setting keyword rebinds every
 * row so the highlight follows the search. Tapping a row opens DocDetailActivity with the record
 * and task ids and type TYPE_FIRST.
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
import cn.brilelix.goa.home.doc.model.DocUnReceItem
import cn.brilelix.oa.R

class UnReceivedDocAdapter(val context: Context, val list: List<DocUnReceItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * An empty keyword turns highlighting off. Any assignment, even of the same value, rebinds
     * every row.
     */
    var keyword = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_doc_list, parent, false)
        return UnReceivedDocViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UnReceivedDocViewHolder) {
            val themeColor = ThemeManager.getThemeColor(context)
            val themeColorStr = themeColor?.color
            // The theme colour string is parsed with Color.parseColor. When ThemeManager returns
            // no theme or no colour, the primary dark resource colour is used instead.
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
                    // Only the first occurrence is coloured, from its start to start plus keyword
                    // length. For the title "Annual report" and the keyword "report", the span
                    // covers indices 7 to 13.
                    titleSpan.setSpan(colorSpan, title?.indexOf(keyword) ?: 0, (title?.indexOf(keyword)
                        ?: 0) + keyword.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            holder.title.text = titleSpan
            // The null check together with TextUtils.isEmpty sends both null and empty names to
            // the placeholder.
            if (list[position].sendUnitName != null && !TextUtils.isEmpty(list[position].sendUnitName)) {
                holder.from.text = list[position].sendUnitName
            } else {
                holder.from.text = "暂无来源"
            }
            if (list[position].arriveDate != null && !TextUtils.isEmpty(list[position].arriveDate)) {
                holder.time.text = list[position].arriveDate + " 到达"
            } else {
                holder.time.text = "暂无时间"
            }
            if (list[position].name != null && !TextUtils.isEmpty(list[position].name)) {
                holder.step.visibility = View.VISIBLE
                holder.step.text = list[position].name
            } else {
                // With no step name the badge is hidden. The placeholder text is still set, but it
                // is not seen while the badge is hidden.
                holder.step.visibility = View.GONE
                holder.step.text = "暂无步骤"
            }
            // The badge style follows BaseDocListFragment.TYPE_FIRST, which is the same value
            // later passed to the detail screen.
            DocStepStyle.applyStepColor(BaseDocListFragment.TYPE_FIRST, holder.step)
            // The deadline row appears only when duedate has text, and it is shown after a fixed
            // label.
            if (list[position].duedate.isNullOrEmpty()) {
                holder.limitDate.visibility = View.GONE
            } else {
                holder.limitDate.visibility = View.VISIBLE
                holder.limitDate.text = "限时办结 ${list[position].duedate}"
            }
            holder.itemView.setOnClickListener {
                val intent = Intent(context, DocDetailActivity::class.java)
                // Both ids are converted with toString, so these extras are strings whatever the
                // model's id type.
                intent.putExtra("receiveDocumentId", list[position].recordId.toString())
                intent.putExtra("taskId", list[position].taskId.toString())
                intent.putExtra("type", BaseDocListFragment.TYPE_FIRST)
                context.startActivity(intent)
            }
        }

    }

    /**
     * Each view is looked up once, when the holder is created, rather than on every bind.
     */
    class UnReceivedDocViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val from: TextView = itemView.findViewById(R.id.from)
        val time: TextView = itemView.findViewById(R.id.time)
        val step: TextView = itemView.findViewById(R.id.step)
        val limitDate = itemView.findViewById<TextView>(R.id.limitDate)
    }
}
