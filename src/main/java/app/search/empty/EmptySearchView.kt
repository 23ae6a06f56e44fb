/*
 * Builds the empty-result view for a search: it inflates a layout or takes one already inflated,
 * sets the empty-search image, hides the headline text and fills the detail text with a message
 * that quotes the keyword in a second colour. The view is hidden whenever the keyword is empty.
 */
package app.search.empty

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.brilelix.oa.R

class EmptySearchView {

    companion object {

        fun createView(keyword: String, context: Context): View {
            // Inflated with a null parent, so the root's XML layout params are not applied until
            // the caller adds the view to a container.
            return bindView(keyword, LayoutInflater.from(context).inflate(R.layout.layout_contact_home_empty, null))
        }

        fun bindView(keyword: String, view: View): View {
            view.findViewById<ImageView>(R.id.imageView).setImageResource(R.drawable.search4_empty)
            val empty_text = view.findViewById<TextView>(R.id.empty_text)
            val empty_detail = view.findViewById<TextView>(R.id.empty_detail)
            empty_text.visibility = View.GONE

            empty_detail.setTextColor(view.context.resources.getColor(R.color.doc_from))
            val spannableString = SpannableString("未找到任何与\"$keyword\"相关的内容\n请尝试搜索其他内容")
            // Highlight the quoted keyword, quotes included
            val start = 6
            // Start is the length of the six-character prefix before the opening quote; for
            // keyword "abc", end is 6 + 3 + 2 = 11, so characters 6 to 10 are coloured.
            val end = start + keyword.length + 2

            spannableString.setSpan(ForegroundColorSpan(view.context.resources.getColor(R.color.doc_title)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            empty_detail.text = spannableString
            // An empty keyword still gets a filled-in message, but the whole view is gone.
            view.visibility = if (keyword.isEmpty()) View.GONE else View.VISIBLE
            return view
        }
    }
}
