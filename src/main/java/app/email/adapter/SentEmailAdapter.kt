/*
 * Binds a list of sent email items into RecyclerView rows, showing send time, a summary, a title
 * with the search keyword tinted and an attachment icon. Setting keyword rebinds every row so
 * highlights follow the current search. Taps on a row body go to itemClickListener, while the
 * recall, delete and send buttons all report to itemChildClickListener, so that listener must tell
 * them apart by the clicked view.
 */
package app.email.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemChildClickListener
import app.common.listener.OnItemClickListener
import app.theme.ThemeManager
import cn.brilelix.goa.home.email.model.EmailItem
import cn.brilelix.oa.R

class SentEmailAdapter(private val context: Context, private val emails: List<EmailItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * An empty keyword means no highlight; any new value redraws all rows because any title may
     * gain or lose a match.
     */
    var keyword: String = ""
        set(value) {
            field = value

            notifyDataSetChanged()
        }

    var itemClickListener: OnItemClickListener? = null

    var itemChildClickListener: OnItemChildClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_email_list_send, parent, false)
        return SentEmailViewHolder(view)
    }

    override fun getItemCount(): Int {
        return emails.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SentEmailViewHolder) {
            holder.time.text = emails[position].sendDate + " 发送"
            var text = emails[position].detailInfo
            when {
                text != null -> {
                    // Only these two exact tag spellings are removed; other markup stays in the
                    // text, and a null summary shows a fixed placeholder instead.
                    text = text.replace("<br/>", "").replace("<br/ >", "")
                    holder.content.text = text
                }
                else -> holder.content.text = "无摘要"
            }
            // Uses the theme's color string when ThemeManager supplies one, parsed by
            // Color.parseColor, and otherwise falls back to the theme_color_primary_dark resource.
            val colorSpan = ThemeManager.getThemeColor(context)?.color?.run { ForegroundColorSpan(Color.parseColor(this)) }
                    ?: ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
            val titleSpan = SpannableString(emails[position].fileTitle ?: "")
            // Only the first match is tinted: title "Budget report" with keyword "report" gives
            // index 7, so the span covers 7 to 13.
            val keywordIndex = emails[position].fileTitle?.indexOf(keyword) ?: 0
            // The guard keeps the span from being set when the keyword is empty or absent, since a
            // missing match yields index -1, which is not a valid span start.
            if (!TextUtils.isEmpty(keyword) && titleSpan.indexOf(keyword) != -1) {
                titleSpan.setSpan(colorSpan, keywordIndex, keyword.length + keywordIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            holder.title.text = titleSpan
            // The icon shows only for a non-null, non-empty attachment list.
            if (emails[position].attachs != null) {
                if (emails[position].attachs?.isNotEmpty() == true) {
                    holder.files.visibility = View.VISIBLE
                } else {
                    holder.files.visibility = View.GONE
                }
            } else {
                holder.files.visibility = View.GONE
            }
            // The position is read when the click happens, so it stays correct after rows are
            // inserted or removed without a rebind.
            holder.contentContainer.setOnClickListener {
                itemClickListener?.onItemClicked(holder, it, holder.bindingAdapterPosition)
            }
            holder.recallButton.setOnClickListener {
                itemChildClickListener?.onItemChildClicked(holder, it, holder.bindingAdapterPosition)
            }
            holder.deleteButton.setOnClickListener {
                itemChildClickListener?.onItemChildClicked(holder, it, holder.bindingAdapterPosition)
            }
            holder.sendButton.setOnClickListener {
                itemChildClickListener?.onItemChildClicked(holder, it, holder.bindingAdapterPosition)
            }
        }
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding can reuse them.
     */
    class SentEmailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val content: TextView = itemView.findViewById(R.id.content)
        val time: TextView = itemView.findViewById(R.id.time)
        val files: ImageView = itemView.findViewById(R.id.files)
        val contentContainer: ConstraintLayout = itemView.findViewById(R.id.content_container)
        val deleteButton: Button = itemView.findViewById(R.id.delete)
        val sendButton: Button = itemView.findViewById(R.id.send)
        val recallButton: Button = itemView.findViewById(R.id.recall)
    }
}
