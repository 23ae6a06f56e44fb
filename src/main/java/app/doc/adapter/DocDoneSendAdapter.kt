/*
 * Binds done sent documents into the same item_doc_list row as the received list and opens the
 * shared detail screen on tap. The row shows the drafter from createPersonName and the step from
 * curActivityName. On tap it passes sendDocId and TYPE_FIFTH instead of receiveDocumentId and
 * TYPE_SECOND. Setting keyword rebinds all rows and tints the first match in each title with the
 * theme color, or theme_color_primary_dark when there is none. items is held by reference and read
 * by position when binding and when clicked, so its owner must notify the adapter after changing
 * it.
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
import cn.brilelix.goa.home.doc.model.DocDoneSendItem
import cn.brilelix.oa.R

class DocDoneSendAdapter(private val context: Context, private val items: List<DocDoneSendItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any assignment redraws every row through notifyDataSetChanged. An empty keyword means no
     * highlight.
     */
    var keyword = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_doc_list, parent, false)
        return DocDoneSendViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DocDoneSendViewHolder) {
            // Set again on every bind because the holder may have shown another row before.
            holder.title.setTextColor(context.resources.getColor(R.color.doc_title_grey))
            // The explicit null check comes before isEmpty, so str is non-null in this branch.
            if (items[position].docTitle != null && !TextUtils.isEmpty(items[position].docTitle)) {
                // The color comes from ThemeManager on every bind. A non-null value must be a
                // string Color.parseColor can read, such as #RRGGBB.
                val colorString: String? = ThemeManager.getThemeColor(context)?.color
                var highLightSpan: ForegroundColorSpan? = null
                if (colorString == null) {

                    highLightSpan = ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
                } else {
                    highLightSpan = ForegroundColorSpan(Color.parseColor(colorString))
                }
                // 关键字
                val str = items[position].docTitle
                val style = SpannableString(str)//创建一个基础样式，即字符串文本的原始样式
                if (!TextUtils.isEmpty(keyword) && style.indexOf(keyword) != -1) {
                    // Because str is non-null here, the 0 fallback is not reached. Only the first
                    // case-sensitive match is tinted: in "Annual plan" with the keyword "plan",
                    // the span covers 7 to 11.
                    val starti = str?.indexOf(keyword) ?: 0
                    style.setSpan(highLightSpan, starti, starti + keyword.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                holder.title.text = style
            } else {
                holder.title.text = "暂无标题"
            }

            if (items[position].createPersonName != null && !TextUtils.isEmpty(items[position].createPersonName)) {
                // The "拟稿人:" label is always shown. A missing name shows "拟稿人:暂无" instead.
                holder.fromView.text = "拟稿人:" + items[position].createPersonName

            } else {
                holder.fromView.text = "拟稿人:暂无"
            }
            if (items[position].dealTime != null && !TextUtils.isEmpty(items[position].dealTime)) {
                // A time that is present gets " 办理" appended. A missing one shows the placeholder
                // instead.
                holder.time.text = items[position].dealTime + " 办理"
            } else {
                holder.time.text = "暂无时间"
            }
            if (items[position].curActivityName != null && !TextUtils.isEmpty(items[position].curActivityName)) {
                holder.stepView.visibility = View.VISIBLE
                holder.stepView.text = items[position].curActivityName
            } else {
                // With no curActivityName the step view is hidden, and its placeholder text stays
                // invisible.
                holder.stepView.visibility = View.GONE
                holder.stepView.text = "暂无步骤"
            }
            // Keyed by TYPE_FIFTH, the done sent list, not TYPE_SECOND as in the received list.
            DocStepStyle.applyStepColor(BaseDocListFragment.TYPE_FIFTH, holder.stepView)
            // limitDate is made visible on every bind.
            holder.limitDate.visibility = View.VISIBLE
            holder.itemView.setOnClickListener {
                val intent = Intent(context, DocDetailActivity::class.java)
                // sendDocId is sent as a String under the "receiveDocumentId" key, the same key
                // the received list uses, along with TYPE_FIFTH as the type.
                intent.putExtra("receiveDocumentId", items[position].sendDocId.toString())
                intent.putExtra("taskId", items[position].taskId)
                intent.putExtra("type", BaseDocListFragment.TYPE_FIFTH)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Holds the five row views, found once when the row is inflated. The ids must all exist in
     * item_doc_list.
     */
    internal class DocDoneSendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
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
