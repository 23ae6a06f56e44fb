/*
 * Binds SelectItem rows using OrganMenuAdapter's holder and layout. Each row shows the item name,
 * optionally followed by its unit name, with the first match of a search keyword coloured in the
 * theme colour. The checkbox's checked look is read from the hosting SelectPersonActivity or
 * PersonSearchActivity through containsItem. Tapping the checkbox toggles the item in that host
 * via addOrRemoveItem, while tapping the row goes to the listener. Both setters and checkbox taps
 * redraw the whole list, since row appearance is computed only during binding.
 */
package app.pick.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.listener.OnItemClickListener
import app.pick.convert.SelectItemMapper
import app.theme.ThemeManager
import cn.brilelix.goa.pick.preson.activity.PersonSearchActivity
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R

/**
 * The type is passed through SelectItemMapper.normalizeType, and only a "person" result allows the
 * unit name to be appended.
 */
class PersonOrganAdapter(val context: Context, val items: List<SelectItem>, private val type: String?) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    private var listener: OnItemClickListener? = null
    private var showUnitName = false
    private var keyword = ""
    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Both setters call notifyDataSetChanged because the flag and keyword are only read while
     * binding.
     */
    fun setShowUnitName(showUnitName: Boolean) {
        this.showUnitName = showUnitName
        notifyDataSetChanged()
    }

    fun setKeyword(keyword: String) {
        this.keyword = keyword
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return OrganMenuAdapter.MenuHolder(LayoutInflater.from(context).inflate(R.layout.item_person_organ, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(vh: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // Any holder that is not a MenuHolder is left unbound.
        if (vh is OrganMenuAdapter.MenuHolder) {
            val themeColor = ThemeManager.getThemeColor(context)
            val colorValue = themeColor?.color
            val keywordSpan: ForegroundColorSpan
            // With no theme colour the highlight falls back to a colour resource. A colour string
            // that Color.parseColor cannot read makes it throw IllegalArgumentException.
            if (colorValue == null) {
                keywordSpan = ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary_dark))
            } else {
                keywordSpan = ForegroundColorSpan(Color.parseColor(colorValue))
            }
            val item = items[position]
            var spanName: String
            if (showUnitName && SelectItemMapper.normalizeType(type) == "person") spanName = (item.name ?: "") + "　" + (item.unitName ?: "")
            else spanName = item.name ?: ""
            val spanText = SpannableString(spanName)
            // An empty keyword adds no span.
            if (!TextUtils.isEmpty(keyword)) {
                // highlight the keyword where it occurs in the displayed text
                val keywordStart = spanText.indexOf(keyword)
                if (keywordStart != -1) {
                    spanText.setSpan(keywordSpan, keywordStart, keywordStart + keyword.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            vh.name.setText(spanText)
            // With any other host the checkbox image is not updated.
            if (context is SelectPersonActivity) {
                if (!context.containsItem(items[position])) {
                    vh.checkbox.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                    vh.checkbox.setBackgroundResource(R.drawable.shape_checkbox_normal)

                } else {
                    vh.checkbox.setImageDrawable(context.getResources().getDrawable(R.drawable.document14_lst_check))
                    vh.checkbox.setBackgroundResource(R.drawable.shape_checkbox_selected)
                }
            } else if (context is PersonSearchActivity) {
                if (!context.containsItem(items[position])) {
                    vh.checkbox.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                    vh.checkbox.setBackgroundResource(R.drawable.shape_checkbox_normal)

                } else {
                    vh.checkbox.setImageDrawable(context.getResources().getDrawable(R.drawable.document14_lst_check))
                    vh.checkbox.setBackgroundResource(R.drawable.shape_checkbox_selected)
                }
            }
            // Visibility follows canSelected and is set separately from the checked look, so an
            // unselectable row may still hold a checked image while hidden.
            if (item.canSelected) {
                vh.checkbox.visibility = View.VISIBLE
            } else {
                vh.checkbox.visibility = View.GONE
            }
            vh.checkbox.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (context is SelectPersonActivity) {
                        context.addOrRemoveItem(items[position])
                    } else if (context is PersonSearchActivity) {
                        context.addOrRemoveItem(items[position])
                    }
                    // The whole list is redrawn, even when the host is neither activity, so every
                    // row re-reads containsItem.
                    notifyDataSetChanged()
                }
            })
            if (item.canToNext) {
                vh.arrow.visibility = View.VISIBLE
            } else {
                vh.arrow.visibility = View.GONE
            }
            // Row taps and checkbox taps are separate handlers, so tapping the checkbox does not
            // reach the listener.
            vh.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.onItemClicked(vh, v, position)
                }
            })
        }
    }
}
