/*
 * Binds work log entries into two-line rows: the title, then the author line made of userName and
 * createDate. In each line the first match of searchText is tinted with the theme color. Tapping a
 * row opens RecordDetailActivity with the entry's wlId and the adapter's type. searchText has no
 * setter, so a new value only shows in rows bound after the change. A row with a blank title is
 * shown empty and cannot be clicked.
 */
package app.resources.record.adapter

import android.content.Context
import android.content.Intent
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
import cn.brilelix.goa.home.record.activity.RecordDetailActivity
import cn.brilelix.goa.home.record.model.WorkLog
import cn.brilelix.oa.R

class WorkLogAdapter(private val context: Context, private val list: List<WorkLog>, private val type: Int?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var searchText: String = ""

    class WorkLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var content: TextView = itemView.findViewById(R.id.content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_record_list, parent, false)
        return WorkLogViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WorkLogViewHolder) {
            val color = ThemeManager.getThemeColor(context)?.color
            val span = if (color == null) {
                ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
            } else {
                ForegroundColorSpan(Color.parseColor(color))
            }
            val title = list[position].title
            // userName and createDate are joined by two spaces, so userName "U" and createDate "D"
            // give "U  D". A search can therefore match across the name and the date.
            val author = list[position].userName  + "  "+list[position].createDate
            // A blank title clears the row's text and click listener, then returns.
            if(title.isBlank()){
                // Recycled holders keep text and listeners from their last row, so both are
                // cleared before the early return.
                holder.title.text = ""
                holder.content.text = ""
                holder.itemView.setOnClickListener(null)
                return
            }
            val titleBuilder = SpannableString(title)
            // Only the first, case-sensitive match is tinted. For example, title "weekly plan"
            // with searchText "plan" gets the span on indices 7 to 11.
            if (!TextUtils.isEmpty(searchText) && titleBuilder.indexOf(searchText) != -1) {
                val start = title.indexOf(searchText)
                titleBuilder.setSpan(span, start, start + searchText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            holder.title.text = titleBuilder
            holder.title.maxLines = 1
            if (list[position].criticismStatus == 0) {
                holder.title.setTextColor(context.resources.getColor(R.color.doc_title))
            } else {
                holder.title.setTextColor(context.resources.getColor(R.color.doc_title))
            }

            val authorBuilder = SpannableString(author)
            // The author line is searched on its own, so the title, the author line or both can be
            // tinted in the same row.
            if (!TextUtils.isEmpty(searchText) && authorBuilder.indexOf(searchText) != -1) {
                val start = author.indexOf(searchText)
                authorBuilder.setSpan(span, start, start + searchText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            holder.content.text = authorBuilder
            holder.content.maxLines = 1

            // A new listener is created on each bind. It reads list[position] at click time, using
            // the position captured when the row was bound.
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(context, RecordDetailActivity::class.java)
                    // The entry's wlId is sent under the key "wlcId", and type is passed through
                    // unchanged.
                    intent.putExtra("wlcId", list[position].wlId)
                    intent.putExtra("type",type)
                    Log.e("RecordListAdapter","list[p1].wlcId:" + list[position].wlId+",type:"+type)
                    context.startActivity(intent)
                }
            })
        }
    }
}
