/*
 * Lists work log categories as one-line titles and tints the first match of searchText in the
 * theme color. Assigning searchText rebinds every row through notifyDataSetChanged, so the
 * highlight updates at once. Tapping a category opens RecordListActivity with the category's
 * title, its wlcId and a type taken from the adapter's code.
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
import cn.brilelix.goa.home.record.activity.RecordListActivity
import cn.brilelix.goa.home.record.model.WorkLogCat
import cn.brilelix.oa.R

class WorkLogCatAdapter(private val context: Context, private val list: List<WorkLogCat>, private val code: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each assignment rebinds all rows, even when the value has not changed.
     */
    var searchText: String = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class WorkLogCatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_record_cat_list, parent, false)
        return WorkLogCatViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WorkLogCatViewHolder) {
            // When the theme color is null, a resource color is used instead. Otherwise a string
            // that Color.parseColor cannot read throws.
            val color = ThemeManager.getThemeColor(context)?.color
            val span = if (color == null) {
                ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
            } else {
                ForegroundColorSpan(Color.parseColor(color))
            }
            val title = list[position].title
            val builder = SpannableString(title)
            // Matching is case-sensitive and stops at the first hit. For example, title "daily
            // report" with searchText "re" gets the span on indices 6 to 8.
            if (!TextUtils.isEmpty(searchText) && builder.indexOf(searchText) != -1) {
                val start = title.indexOf(searchText)
                builder.setSpan(span, start, start + searchText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            holder.title.text = builder
            holder.title.maxLines = 1
            holder.title.setTextColor(context.resources.getColor(R.color.doc_title))
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(context, RecordListActivity::class.java)
                    // The category title is sent along so the list screen can show which category
                    // it lists.
                    intent.putExtra("title", list[position].title)
                    intent.putExtra("wlcId", list[position].wlcId)
                    // "report" maps to type 0 and "mark" maps to type 1. Any other code, including
                    // null, adds no "type" extra, so the receiving activity falls back to its own
                    // default.
                    when(code){
                        "report" -> intent.putExtra("type", 0)
                        "mark" -> intent.putExtra("type", 1)
                    }
                    Log.d("RecordListAdapter","list[p1].wlcId:" +list[position].wlcId+",code:"+code)
                    context.startActivity(intent)
                }
            })
        }
    }
}
