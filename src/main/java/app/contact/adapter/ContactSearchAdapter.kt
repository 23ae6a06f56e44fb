/*
 * Renders contact search results and colours where the current keyword appears in each text field.
 * The caller passes the result list once and later calls setKeyword, which stores the keyword and
 * rebinds every row. Binding builds a SpannableString for each field and applies a colour span
 * taken from ThemeManager or from a fallback resource. It also wires the add, delete and row taps
 * to the two optional listeners, passing the row position.
 */
package app.contact.adapter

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
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemChildClickListener
import app.common.listener.OnItemClickListener
import app.theme.ThemeManager
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.oa.R

/**
 * Search results. The first occurrence of the keyword in name, mobile, unit and position is
 * coloured with the theme colour. Each row shows either an add or a delete button, chosen by
 * isCommon.
 */
class ContactSearchAdapter(private val context: Context, private val list: List<ContactItem>) :RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Empty by default; while it is empty, no field gets a span.
     */
    private var keyword: String = ""

    var childListener: OnItemChildClickListener? = null
    var itemListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_contact_search_layout, parent, false)
        return SearchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Does not filter list; it only redraws the rows so the colouring follows the new keyword.
     */
    fun setKeyword(value:String){
        keyword = value
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is SearchViewHolder){

            // The theme colour is read on every bind as a string for Color.parseColor. When the
            // theme or its colour is null, the theme_color_primary_dark resource is used instead.
            val color = ThemeManager.getThemeColor(context)?.color

            val colorSpan = if (color == null) {
                ForegroundColorSpan(context.getResources().getColor(R.color.theme_color_primary_dark))
            } else {
                ForegroundColorSpan(Color.parseColor(color))
            }

            if(TextUtils.isEmpty(list[position].name)){
                holder.name.text = "暂无姓名"
            }else{
                val nameValue = SpannableString(list[position].name.toString())
                // The index is taken from the name string while the span goes on nameValue; they
                // line up because both hold the same characters. For example, name "Zhang Wei"
                // with keyword "Wei" gives start 6 and exclusive end 9.
                if(!TextUtils.isEmpty(keyword) && nameValue.indexOf(keyword) != -1){
                    nameValue.setSpan(colorSpan, list[position].name!!.indexOf(keyword), list[position].name!!.indexOf(keyword)+keyword!!.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                holder.name.text = nameValue
            }
            if(TextUtils.isEmpty(list[position].mobile)){
                holder.phoneView.text = "暂无号码"
            }else{
                val phoneValue = SpannableString("(${list[position].mobile})")
                // The match is checked on the bracketed text, but the indices come from the bare
                // mobile. For example, mobile "13800" with keyword "380" gives indexOf 1, so the
                // span runs from 2 to 5 in "(13800)" and covers "380".
                if(!TextUtils.isEmpty(keyword) && phoneValue.indexOf(keyword) != -1){
                    // +1 skips the opening parenthesis around the number
                    phoneValue.setSpan(colorSpan, list[position].mobile!!.indexOf(keyword)+1, list[position].mobile!!.indexOf(keyword)+1+keyword!!.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                holder.phoneView.text = phoneValue
            }
            if(TextUtils.isEmpty(list[position].unitName)){
                holder.unitView.text = "暂无单位"
            }else{
                val unitValue = SpannableString(list[position].unitName.toString())
                if(!TextUtils.isEmpty(keyword) && unitValue.indexOf(keyword) != -1){
                    unitValue.setSpan(colorSpan, list[position].unitName!!.indexOf(keyword), list[position].unitName!!.indexOf(keyword)+keyword!!.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                holder.unitView.text = unitValue
            }
            if(TextUtils.isEmpty(list[position].positions)){
                holder.jobView.text = "暂无职务"
            }else{
                val jobValue = SpannableString(list[position].positions.toString())
                if(!TextUtils.isEmpty(keyword) && jobValue.indexOf(keyword) != -1){
                    jobValue.setSpan(colorSpan, list[position].positions!!.indexOf(keyword), list[position].positions!!.indexOf(keyword)+keyword!!.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                holder.jobView.text = jobValue
            }

            // Delete and add are mutually exclusive. isCommon == 1 shows delete; any other
            // value, including null, shows add.
            if(list[position].isCommon != null && list[position].isCommon == 1){
                holder.deleteButton.visibility = View.VISIBLE
            }else{
                holder.deleteButton.visibility = View.GONE
            }
            if(list[position].isCommon != null && list[position].isCommon == 1){
                holder.addButton.visibility = View.GONE
            }else{
                holder.addButton.visibility = View.VISIBLE
            }
            // Both buttons report to the same childListener, and only the view argument tells them
            // apart.
            holder.deleteButton.setOnClickListener{
                childListener?.onItemChildClicked(holder, it, position)
            }
            holder.addButton.setOnClickListener{
                childListener?.onItemChildClicked(holder, it, position)
            }
            // Taps on the content area go to itemListener, separately from the button taps, with
            // the position from bind time.
            holder.contentContainer.setOnClickListener{
                itemListener?.onItemClicked(holder, it, position)
            }
        }
    }

    /**
     * Looks up each field view and both buttons once per inflated row.
     */
    class SearchViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var name:TextView = itemView.findViewById(R.id.name)
        var phoneView:TextView = itemView.findViewById(R.id.phone)
        var jobView:TextView = itemView.findViewById(R.id.job)
        var unitView:TextView = itemView.findViewById(R.id.unit)
        var contentContainer: ConstraintLayout = itemView.findViewById(R.id.content_container)
        var deleteButton: Button = itemView.findViewById(R.id.delete)
        var addButton:Button = itemView.findViewById(R.id.add)
    }
}
