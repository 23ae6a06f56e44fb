/*
 * Binds done received documents into the shared item_doc_list row and opens the detail screen on
 * tap. Setting keyword rebinds all rows so that the first match in each title is tinted with the
 * theme color. When ThemeManager gives no color, theme_color_primary_dark is used. items is held
 * by reference and read by position both at bind time and in the click listener, so whoever owns
 * the list must notify the adapter after changing it.
 */
package app.doc.adapter

import android.annotation.SuppressLint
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
import app.doc.detail.BaseDocListFragment
import app.doc.diff.DocStepStyle
import app.theme.ThemeManager
import cn.brilelix.goa.home.doc.activity.DocDetailActivity
import cn.brilelix.goa.home.doc.model.DocDoneReceItem
import cn.brilelix.oa.R

class DocDoneReceAdapter(private val context: Context, private val items: List<DocDoneReceItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each assignment calls notifyDataSetChanged, so every visible row is redrawn. An empty
     * keyword turns highlighting off.
     */
    var keyword = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_doc_list, parent, false)
        return DocDoneReceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DocDoneReceViewHolder) {
            // Reset on each bind because holders are recycled between rows.
            holder.title.setTextColor(context.resources.getColor(R.color.doc_title_grey))
            if (!TextUtils.isEmpty(items[position].docTitle)) {
                // The theme color is looked up again on every bind. A non-null string must be in a
                // form Color.parseColor accepts, such as #RRGGBB.
                val colorString: String? = ThemeManager.getThemeColor(context)?.color
                var highLightSpan:ForegroundColorSpan? = null
                if (colorString == null) {

                    highLightSpan = ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
                } else {
                    highLightSpan = ForegroundColorSpan(Color.parseColor(colorString))
                }
                // 关键字
                val str = items[position].docTitle
                val style = SpannableString(str)//创建一个基础样式，即字符串文本的原始样式
                if (!TextUtils.isEmpty(keyword) && style.indexOf(keyword) != -1) {
                    // The match is case-sensitive and only the first one is tinted. For the title
                    // "Budget report" and the keyword "report", indexOf gives 7, so the span
                    // covers 7 to 13.
                    val starti = str.indexOf(keyword)
                    style.setSpan(highLightSpan, starti, starti + keyword.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                holder.title.text = style
            } else {
                // An empty title shows the placeholder text with no highlight.
                holder.title.text = "暂无标题"
            }

            if (!TextUtils.isEmpty(items[position].sendUnitName)) {
                holder.fromView.text = items[position].sendUnitName
            } else {
                holder.fromView.text = "暂无来源"
            }
            if (!TextUtils.isEmpty(items[position].dealTime)) {
                holder.time.text = items[position].dealTime + " 办理"
            } else {
                holder.time.text = "暂无时间"
            }
            if (!TextUtils.isEmpty(items[position].curStep)) {
                holder.stepView.visibility = View.VISIBLE
                holder.stepView.text = items[position].curStep
            } else {
                // When curStep is empty the step view is hidden, so its placeholder text is not
                // seen.
                holder.stepView.visibility = View.GONE
                holder.stepView.text = "暂无步骤"
            }
            // Runs after the step text is set and is keyed by TYPE_SECOND, the done received list.
            DocStepStyle.applyStepColor(BaseDocListFragment.TYPE_SECOND, holder.stepView)
            holder.limitDate.visibility = View.VISIBLE
            // The listener uses the position from this bind and passes receiveDocumentId, taskId
            // and TYPE_SECOND to the detail screen.
            holder.itemView.setOnClickListener {
                val intent = Intent(context, DocDetailActivity::class.java)
                intent.putExtra("receiveDocumentId", items[position].receiveDocumentId)
                intent.putExtra("taskId", items[position].taskId)
                intent.putExtra("type", BaseDocListFragment.TYPE_SECOND)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Looks up the five row views once per inflated row. Each id must exist in item_doc_list, or
     * findViewById fails on the non-null fields.
     */
    internal class DocDoneReceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView
        var fromView: TextView
        var time: TextView
        var stepView: TextView
        var limitDate: TextView
        init {
            title = itemView.findViewById(R.id.title)
            fromView = itemView.findViewById(R.id.from)
            time = itemView.findViewById(R.id.time)
            stepView = itemView.findViewById(R.id.step)
            limitDate = itemView.findViewById(R.id.limitDate)
        }
    }
}
