/*
 * Shows one contact's details as a fixed list of six label and value rows in a RecyclerView.
 * setContact stores the contact and redraws every row. onBindViewHolder picks each row's label,
 * value text, colour and arrow from its position alone. Rows 3 to 5 show a prompt when their field
 * is empty and carry an arrow and the doc_from colour, while rows 0 to 2 do not. Row clicks are
 * handed to clickListener with the holder, view and position, and the adapter itself does nothing
 * else with them.
 */
package app.contact.info

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.oa.R

class ContactInfoAdapter(private val context: Context) :
    RecyclerView.Adapter<ContactInfoAdapter.ContactInfoHolder>() {

    /**
     * Gets every row click with its position; while null, clicks do nothing.
     */
    var clickListener: OnItemClickListener? = null
    /**
     * Stays null until setContact is called. With no contact, rows 0 and 1 show null text, while
     * rows 2 to 5 show their fallback text because isNullOrEmpty is true for null.
     */
    private var contact: ContactItem? = null

    /**
     * Every row is redrawn because all six read from this single object.
     */
    fun setContact(contact: ContactItem?) {
        this.contact = contact
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ContactInfoHolder, position: Int) {
        // Holders are recycled, so the arrow is reset before each bind; otherwise a holder first
        // bound at row 3 would keep its arrow when reused for row 0.
        holder.arrow.visibility = View.GONE
        // Each position maps to one fixed field; adding a row means adding a branch here and
        // raising getItemCount to match.
        if (position == 0) {
            holder.key.text = "单位"
            holder.value.text = this.contact?.unitName
            holder.value.setTextColor(context.resources.getColor(R.color.doc_title))
        } else if (position == 1) {
            holder.key.text = "部门"
            holder.value.text = this.contact?.organName
            holder.value.setTextColor(context.resources.getColor(R.color.doc_title))
        }  else if (position == 2) {
            holder.key.text = "职务"
            // A null or empty positions field shows a fallback text instead of a blank value.
            holder.value.text = if (this.contact?.positions.isNullOrEmpty()) {
                "暂无职务"
            }else{
                this.contact?.positions
            }
            holder.value.setTextColor(context.resources.getColor(R.color.doc_title))
        } else if (position == 3) {
            // From this row on, the value gets an arrow and the doc_from colour, which sets rows 3
            // to 5 apart from the first three.
            holder.key.text = "手机号"
            holder.value.text = if (this.contact?.mobile.isNullOrEmpty()) {
                "请完善手机号"
            } else {
                this.contact?.mobile
            }
            holder.arrow.visibility = View.VISIBLE
            holder.value.setTextColor(context.resources.getColor(R.color.doc_from))
        } else if (position == 4) {
            holder.key.text = "办公电话"
            holder.value.text = if (this.contact?.officePhone.isNullOrEmpty()) {
                "请完善办公电话"
            } else {
                this.contact?.officePhone
            }
            holder.arrow.visibility = View.VISIBLE
            holder.value.setTextColor(context.resources.getColor(R.color.doc_from))
        } else if (position == 5) {
            holder.key.text = "办公地址"
            holder.value.text = if (this.contact?.officeAddress.isNullOrEmpty()) {
                "请完善办公地址"
            } else {
                this.contact?.officeAddress
            }
            holder.arrow.visibility = View.VISIBLE
            holder.value.setTextColor(context.resources.getColor(R.color.doc_from))
        }
        // The listener is set again on each bind so it reports this bind's position, not the one
        // from the holder's earlier use.
        holder.itemView.setOnClickListener {
            clickListener?.onItemClicked(holder, it, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactInfoHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_userinfo_layout, parent, false)
        return ContactInfoHolder(view)
    }

    override fun getItemCount(): Int {
        // Must match the branches 0 to 5 above; any other position would keep the texts from the
        // holder's earlier binding.
        return 6
    }

    /**
     * Looks up its three views once when created, so binding only sets their values.
     */
    class ContactInfoHolder : RecyclerView.ViewHolder {
        lateinit var key: TextView

        lateinit var value: TextView

        lateinit var arrow: ImageView

        constructor(view: View) : super(view) {
            key = view.findViewById(R.id.key)
            value = view.findViewById(R.id.value)
            arrow = view.findViewById(R.id.arrow)
        }
    }

}
