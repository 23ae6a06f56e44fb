/*
 * Adapter for the list of unregistered documents. It binds DocSignItem rows into item_doc_list
 * like a plain document list, but marks the detail request as a registration. Titles show the
 * first keyword match in the theme colour, and source, arrival time and step fall back to
 * placeholder texts. setKeyword replaces the keyword and rebinds; registerMode chooses the grey
 * title, the step colour type and the type extra.
 */
package app.doc.adapter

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
import cn.brilelix.goa.home.doc.model.DocSignItem
import cn.brilelix.oa.R

/**
 * 未登记的公文列表adapter
 * */
class RegisterDocListAdapter(
    val context: Context, val items: List<DocSignItem>,
    val registerMode: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Call with an empty string to clear highlighting; every row is rebound because any title's
     * match can change.
     */
    fun setKeyword(keyword: String) {
        this.keyword = keyword
        notifyDataSetChanged()
    }

    private var keyword = ""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_doc_list, parent, false)
        return RegisterDocHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The type check always holds, since onCreateViewHolder only builds RegisterDocHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RegisterDocHolder) {
            if (registerMode) {
                holder.title.setTextColor(context.resources.getColor(R.color.doc_title_grey))
            }
            if (!TextUtils.isEmpty(items[position].docTitle)) {
                // Tries the theme colour string first, falling back to theme_color_primary_dark.
                // Color.parseColor throws IllegalArgumentException for a string it cannot read.
                val colorSpan: ForegroundColorSpan = ThemeManager.getThemeColor(context)?.color?.let {
                    ForegroundColorSpan(Color.parseColor(it))
                } ?: ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
                var style = SpannableString(items[position].docTitle)
                // The first case-sensitive match is coloured from start to start plus the keyword
                // length, end exclusive. For example, the keyword 通知 in 关于通知 gives a span from 2
                // to 4.
                if (!TextUtils.isEmpty(keyword) && style.indexOf(keyword) != -1) {
                    //高亮关键字
                    val start = items[position].docTitle!!.indexOf(keyword)
                    style.setSpan(colorSpan, start, start + keyword.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                holder.title.text = style
            } else {
                holder.title.text = "暂无标题"
            }
            if (!TextUtils.isEmpty(items[position].sendUnitName)) {
                holder.fromView.text = items[position].sendUnitName
            } else {
                holder.fromView.text = "暂无来源"
            }
            if (!TextUtils.isEmpty(items[position].arriveDate)) {
                holder.time.text = items[position].arriveDate + " 到达"
            } else {
                holder.time.text = "暂无时间"
            }
            // An empty step hides the step view with GONE so the row closes up; the placeholder
            // text is set but not visible.
            if (!TextUtils.isEmpty(items[position].curStep)) {
                holder.stepView.visibility = View.VISIBLE
                holder.stepView.text = items[position].curStep
            } else {
                //暂无步骤
                holder.stepView.visibility = View.GONE
                holder.stepView.text = "暂无步骤"
            }
            DocStepStyle.applyStepColor(
                    if (registerMode) BaseDocListFragment.TYPE_FOURTH else BaseDocListFragment.TYPE_THIRD,
                    holder.stepView)
            holder.limitDateView?.visibility = View.GONE
            // A tap opens DocDetailActivity with the document id as a string and isRegister set to
            // true on every row. The type is TYPE_FOURTH in register mode and TYPE_THIRD
            // otherwise, matching the step colour applied above.
            holder.itemView.setOnClickListener {
                val intent = Intent(context, DocDetailActivity::class.java)
                intent.putExtra("receiveDocumentId", items[position].receiveDocumentId.toString())
                intent.putExtra("isRegister", true)
                intent.putExtra("type",
                        if (registerMode) BaseDocListFragment.TYPE_FOURTH else BaseDocListFragment.TYPE_THIRD)
                context.startActivity(intent)
            }
        }
    }

    class RegisterDocHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val fromView: TextView = itemView.findViewById(R.id.from)
        val time: TextView = itemView.findViewById(R.id.time)
        val stepView: TextView = itemView.findViewById(R.id.step)
        /**
         * May be null when the layout has no limitDate view; onBindViewHolder only hides it and
         * never fills it.
         */
        val limitDateView: TextView? = itemView.findViewById(R.id.limitDate)
    }
}
