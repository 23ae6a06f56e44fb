/*
 * Shows leader opinion descriptions as one-line rows and tints the first match of searchText in
 * the theme color. searchText is a plain property, so changing it does not rebind anything; only
 * rows bound afterwards pick up the new value. Every row gets the same click listener, which does
 * nothing.
 */
package app.resources.record.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemeManager
import cn.brilelix.goa.home.record.model.LeaderOpinion
import cn.brilelix.oa.R

class LeaderOpinionAdapter(private val context: Context, private val list: List<LeaderOpinion>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var searchText: String = ""


    class LeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_record_cat_list, parent, false)
        return LeaderViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LeaderViewHolder) {
            // The theme color is a string; when it is null the primary dark resource color is used
            // instead. Otherwise Color.parseColor reads it and throws IllegalArgumentException if
            // it cannot parse it.
            val color = ThemeManager.getThemeColor(context)?.color
            val span = if (color == null) {
                ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
            } else {
                ForegroundColorSpan(Color.parseColor(color))
            }
            val title = list[position].leaderDesc
            Log.e("****","title:" +title)
            val builder = SpannableString(title)
            // Only the first, case-sensitive match is tinted. For example, title "plan A plan B"
            // with searchText "plan" gets the span on indices 0 to 4, and the second "plan" stays
            // plain.
            if (!TextUtils.isEmpty(searchText) && builder.indexOf(searchText) != -1) {
                // start searches the raw string again and finds the same index that
                // builder.indexOf found.
                val start = title?.indexOf(searchText)
                builder.setSpan(span, start!!, start + searchText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            holder.title.text = builder
            holder.title.maxLines = 1
            holder.title.setTextColor(context.resources.getColor(R.color.doc_title))

            // A non-null listener makes the row clickable, so taps give touch feedback but start
            // nothing.
            holder.itemView.setOnClickListener(EmptyClickListener) // 使用单例点击事件

        }
    }

    /**
     * It is stateless, so a single shared instance serves every bound row.
     */
    object EmptyClickListener : View.OnClickListener { //设置空的点击事件
        override fun onClick(v: View?) {
        }
    }
}
