/*
 * Shows items with a title, source unit and date, and colours the first occurrence of the current
 * keyword in each title with the theme colour, or with a fallback colour. Setting keyword redraws
 * every row. Tapping a row opens its filePath in a browser when one is present.
 */
package app.welvolia.list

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
import app.theme.ThemeManager
import app.ui.file.openBrowser
import app.welvolia.model.ZWJBItem
import cn.brilelix.oa.R

class ZwjbListAdapter(val context: Context, val items: List<ZWJBItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var keyword = ""
        set(value) {
            field = value
            // A keyword change can affect any title, so every row is rebound rather than only
            // some.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ZwjbHolder(LayoutInflater.from(context).inflate(R.layout.item_zwjb_list, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ZwjbHolder) {
            val themeColor = ThemeManager.getThemeColor(context)?.color
            // The resource colour is used when the theme manager gives no colour; otherwise the
            // string goes through Color.parseColor, which throws on a value it cannot parse.
            val colorSpan = if (themeColor == null) {
                ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
            } else {
                ForegroundColorSpan(Color.parseColor(themeColor))
            }
            val spannable = SpannableString(items[position].title ?: "")
            // Only the first match is coloured: for title "abcab" and keyword "ab", index is 0 and
            // the span covers characters 0 to 2.
            if (!TextUtils.isEmpty(keyword) && spannable.indexOf(keyword) != -1) {
                val index = items[position].title?.indexOf(keyword) ?: 0
                spannable.setSpan(colorSpan, index, index + keyword.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            holder.titleView.text = spannable
            // Placeholder text replaces a null source or date.
            holder.fromView.text = items[position].createUnitName ?: "暂无来源"
            holder.timeView.text = items[position].createDate ?: "暂无时间"

            holder.itemView.setOnClickListener {
                // A null filePath makes the tap do nothing.
                items[position].filePath?.let {
                    openBrowser(context, it)
                }
            }
        }
    }

    class ZwjbHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val fromView: TextView = itemView.findViewById(R.id.from)
        val timeView: TextView = itemView.findViewById(R.id.time)
    }
}
