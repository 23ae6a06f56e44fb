package app.doc.search

import android.content.Context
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
import app.elbeno.model.DZXXItem
import app.theme.ThemeManager
import app.ui.file.openBrowser
import cn.brilelix.oa.R

/**
 * 党政信息 rows: the title (the keyword highlighted), the magazine and its number, the publish
 * date. A tap opens the file in the browser.
 */
class DocSearchAdapter(val context: Context, val items: List<DZXXItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var keyword = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DocHolder(LayoutInflater.from(context).inflate(R.layout.item_zwjb_list, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DocHolder) {
            val item = items[position]
            val title = SpannableString(item.title ?: "")
            val start = title.indexOf(keyword)
            if (!TextUtils.isEmpty(keyword) && start != -1) {
                val color = ThemeManager.getThemeColor(context)?.color
                val span = if (color == null) {
                    ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
                } else {
                    ForegroundColorSpan(Color.parseColor(color))
                }
                title.setSpan(span, start, start + keyword.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            holder.titleView.text = title
            holder.fromView.text = listOfNotNull(item.magazineName, item.noText).joinToString(" ")
            holder.timeView.text = item.publishDate ?: ""
            holder.itemView.setOnClickListener {
                item.fileDownPath?.let { openBrowser(context, it) }
            }
        }
    }

    class DocHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val fromView: TextView = itemView.findViewById(R.id.from)
        val timeView: TextView = itemView.findViewById(R.id.time)
    }
}
