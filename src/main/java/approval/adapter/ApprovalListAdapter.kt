/*
 * Binds ApprovalListItem entries into item_doc_list rows and colors the first match of the current
 * keyword in each title with the theme color, or with theme_color_primary_dark when ThemeManager
 * gives no color. The code string picks which fields a row shows: "undo" shows the arrival date
 * and the process starter in doc_title color, and any other value, including null, shows the
 * create date and the creator in doc_title_grey. setKeyword swaps the keyword and rebinds every
 * row. Tapping a row starts CyriDorDetailActivity with the item as "data" and the code as "code".
 */
package approval.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemeManager
import cn.brilelix.goa.home.cyridor.activity.CyriDorDetailActivity
import cn.brilelix.goa.home.cyridor.model.ApprovalListItem
import cn.brilelix.oa.R

/**
 * 审批适配器
 */
class ApprovalListAdapter constructor(val context: Context,
                                      val list: List<ApprovalListItem>,
                                      val code: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so no title is highlighted until setKeyword gives a non-empty value.
     */
    private var keyword = ""

    /**
     * A full refresh is needed because the keyword can change the highlight in every visible
     * title, not just one row.
     */
    fun setKeyword(value: String) {
        this.keyword = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_doc_list, parent, false)
        return ApprovalListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ApprovalListViewHolder) return
        // A null theme or a null color string takes the resource fallback below, and a non-null
        // string goes through Color.parseColor.
        val themeColor = ThemeManager.getThemeColor(context)?.color
        val span: ForegroundColorSpan?
        if (themeColor == null) {
            span = ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
        } else {
            span = ForegroundColorSpan(Color.parseColor(themeColor))
        }

        val title = list[position].title
        val styledText = SpannableString(title)
        // 关键字高亮显示的起始位置
        if (!TextUtils.isEmpty(keyword) && styledText.indexOf(keyword) != -1) {
            // Only the first match gets the span; for the title "年度计划年度" and keyword "年度", start
            // is 0.
            val start = title?.indexOf(keyword) ?: 0
            // The end is exclusive, so with start 4 and a two-character keyword the span covers
            // characters 4 and 5.
            val end = start + keyword.length
            styledText.setSpan(span, start, end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        holder.title.text = styledText
        holder.title.maxLines = 1
        // A null or empty step name hides the step view with GONE, so it takes no space in the
        // row.
        if (list[position].name != null && !TextUtils.isEmpty(list[position].name)) {
            holder.step.visibility = View.VISIBLE
            holder.step.text = list[position].name
        } else {
            holder.step.visibility = View.GONE
            holder.step.text = "暂无步骤"
        }

        // A null code compares unequal to "undo" and takes the else branch.
        val isUndo = code == "undo"
        if (isUndo) {
            // The title color is set in both branches because reused holders would otherwise keep
            // the previous row's color.
            holder.title.setTextColor(context.resources.getColor(R.color.doc_title))
            holder.time.text = if (!list[position].arriveDate.isNullOrEmpty())
                "${list[position].arriveDate} 到达"
            else
                "暂无时间"
            holder.from.text = if (!list[position].processStarter.isNullOrEmpty())
                list[position].processStarter
            else
                "暂无来源"
        } else {
            holder.title.setTextColor(context.resources.getColor(R.color.doc_title_grey))
            holder.time.text = if (!list[position].createDate.isNullOrEmpty())
                "${list[position].createDate} 办理"
            else
                "暂无时间"
            holder.from.text = if (!list[position].createPersonName.isNullOrEmpty())
                list[position].createPersonName
            else
                "暂无来源"
        }

        // The listener is replaced on every bind and captures this bind's position when it reads
        // the list.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, CyriDorDetailActivity::class.java)
            intent.putExtra("data", list[position])
            intent.putExtra("code", code)
            context.startActivity(intent)
        }
    }

    /**
     * Looks up the four TextViews once per inflated row so binding does not repeat findViewById.
     */
    class ApprovalListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val from: TextView = itemView.findViewById(R.id.from)
        val time: TextView = itemView.findViewById(R.id.time)
        val step = itemView.findViewById(R.id.step) as TextView
    }
}
