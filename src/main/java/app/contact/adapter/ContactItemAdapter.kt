/*
 * Binds a flat list of ContactItem records to RecyclerView rows that all share one layout, chosen
 * once by the constructor's layoutType. Person rows show a two-character avatar, the name, the
 * phone number (or a placeholder), an optional job line and a delete button. Group rows reuse
 * ContactGroupAdapter.GroupViewHolder to show the unit name with a fixed icon. Taps are passed to
 * two optional listeners along with the holder, the clicked view and the bound position. Callers
 * own the list and must call refresh after changing it.
 */
package app.contact.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemChildClickListener
import app.common.listener.OnItemClickListener
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.oa.R

/**
 * layoutType 1 gives every row the group layout and any other value gives the person layout.
 * getItemViewType is not overridden, so all rows share one view type and onBindViewHolder picks
 * its branch by checking the holder's class.
 */
class ContactItemAdapter(private val context: Context, private val contacts: List<ContactItem>, private val layoutType: Int): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both listeners are nullable and are read when a click happens, not at bind time. Clicks made
     * while a listener is null are dropped without error.
     */
    var itemClickListener: OnItemClickListener? = null
    var itemChildClickListener: OnItemChildClickListener? = null

    /**
     * Rebinds every row from the caller-owned contacts list. The adapter keeps no copy of that
     * list, so edits made to it show only after this call.
     */
    fun refresh(needsRefresh: Boolean) {
        notifyDataSetChanged()
    }

    /**
     * The inflated holder's class decides which branch of onBindViewHolder runs for the row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (layoutType == 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_contact_organ, parent, false)
            return ContactGroupAdapter.GroupViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_contact_layout, parent, false)
            return ContactItemViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ContactItemViewHolder) {
            // Spaces are stripped before measuring. The avatar shows the whole name when it has
            // 1–2 characters and the last two otherwise, e.g. "欧阳明" shows "阳明". A null or empty
            // name clears the avatar text.
            val nameStr = contacts[position].name?.replace(" ","")
            // This branch sets the unstripped name, so "A B" (stripped to "AB", length 2) shows "A
            // B" with its space still in it.
            if (nameStr!=null && nameStr.length in 1..2) {
                //姓名长度<=2
                holder.icon.text = contacts[position].name
            }else if(!nameStr.isNullOrEmpty() && nameStr .length>2){
                // The last two characters are taken from the space-stripped name.
                holder.icon.text = nameStr.substring(nameStr .length-2)
            } else {
                holder.icon.text = ""
            }

            holder.name.text = contacts[position].name
            // TextUtils.isEmpty treats null and "" alike, so both get the no-number placeholder.
            if (TextUtils.isEmpty(contacts[position].mobile)) {
                holder.phoneView.text = "暂无号码"
            } else {
                holder.phoneView.text = contacts[position].mobile
            }
            if (TextUtils.isEmpty(contacts[position].positions)) {
                holder.jobView.visibility = View.GONE
            } else {
                holder.jobView.visibility = View.VISIBLE
                holder.jobView.text = contacts[position].unitName
            }
            // Only contacts with isCommon == 1 get a delete button. The add button is hidden on
            // every person row.
            holder.deleteButton.visibility = if (contacts[position].isCommon == 1) View.VISIBLE else View.GONE
            holder.addButton.visibility = View.GONE
            // Each listener captures the position known at bind time. That value goes to the
            // callback, so it is only accurate until the list changes without a rebind.
            holder.deleteButton.setOnClickListener {
                itemChildClickListener?.onItemChildClicked(holder, it, position)
            }
            holder.addButton.setOnClickListener {
                itemChildClickListener?.onItemChildClicked(holder, it, position)
            }
            holder.contentContainer.setOnClickListener {
                itemClickListener?.onItemClicked(holder, it, position)
            }
        }
        else if (holder is ContactGroupAdapter.GroupViewHolder) {
            holder.name.text = contacts[position].unitName.toString()
            holder.icon.setImageResource(R.drawable.icon_2)
            holder.icon.visibility = View.VISIBLE
            holder.itemView.setOnClickListener {
                itemClickListener?.onItemClicked(holder, it, position)
            }
        }
    }

    /**
     * Looks up all of its views once in init, so binding does no findViewById calls.
     */
    internal class ContactItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val contentContainer: RelativeLayout
        val name: TextView
        val phoneView: TextView
        val icon: TextView
        val jobView: TextView
        val deleteButton: Button
        val addButton: Button

        init {
            contentContainer = itemView.findViewById(R.id.content_container)
            name = itemView.findViewById(R.id.name)
            phoneView = itemView.findViewById(R.id.phone)
            icon = itemView.findViewById(R.id.icon_name)
            jobView = itemView.findViewById(R.id.job)
            deleteButton = itemView.findViewById(R.id.delete)
            addButton = itemView.findViewById(R.id.add)
        }
    }
}
