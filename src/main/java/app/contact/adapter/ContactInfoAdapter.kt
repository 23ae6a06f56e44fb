/*
 * Shows the details of one ContactItem as six fixed key/value rows. Each position maps to one
 * field: mobile, office phone, unit name, organ name, positions and office address. setContact
 * swaps the contact and redraws every row. Until it is called, or when it is given null, each row
 * shows its fallback text.
 */
package app.contact.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.oa.R

class ContactInfoAdapter(private val context: Context) :RecyclerView.Adapter<ContactInfoAdapter.InfoViewHolder>() {

    /**
     * Null until setContact runs; read again on every bind.
     */
    private var contact: ContactItem? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_contact_info, parent, false)
        return InfoViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Fixed at six because onBindViewHolder has exactly one branch for each position from 0 to
        // 5. Adding a field means raising this count and adding a branch.
        return 6
    }

    override fun onBindViewHolder(holder: InfoViewHolder, position: Int) {
        when(position){
            0->{
                holder.keyView.text = "手机号码"
                // TextUtils.isEmpty treats null and empty strings alike, so in this and every
                // later branch a blank field shows the fallback text.
                if(contact != null && !TextUtils.isEmpty(contact!!.mobile)){
                    holder.valueView.text = contact!!.mobile
                }else{
                    holder.valueView.text = "暂无号码"
                }
            }
            1->{
                holder.keyView.text = "办公电话"
                if(contact != null && !TextUtils.isEmpty(contact!!.officePhone)){
                    holder.valueView.text = contact!!.officePhone
                }else{
                    holder.valueView.text = "暂无号码"
                }
            }
            2->{
                holder.keyView.text = "单位名称"
                if(contact != null && !TextUtils.isEmpty(contact!!.unitName)){
                    holder.valueView.text = contact!!.unitName
                }else{
                    holder.valueView.text = "暂无单位"
                }
            }
            3->{
                holder.keyView.text = "部门名称"
                if(contact != null && !TextUtils.isEmpty(contact!!.organName)){
                    holder.valueView.text = contact!!.organName
                }else{
                    holder.valueView.text = "暂无部门"
                }
            }
            4->{
                holder.keyView.text = "职务名称"
                if(contact != null && !TextUtils.isEmpty(contact!!.positions)){
                    holder.valueView.text = contact!!.positions
                }else{
                    holder.valueView.text = "暂无职务"
                }
            }
            5->{
                holder.keyView.text = "办公地址"
                if(contact != null && !TextUtils.isEmpty(contact!!.officeAddress)){
                    holder.valueView.text = contact!!.officeAddress
                }else{
                    holder.valueView.text = "暂无地址"
                }
            }
        }
    }

    /**
     * Accepts null to clear the contact. notifyDataSetChanged rebinds all six rows, since any
     * field may have changed.
     */
    fun setContact(contact: ContactItem?){
        this.contact = contact
        notifyDataSetChanged()
    }

    /**
     * Caches the key and value TextViews of one row.
     */
    class InfoViewHolder(itemView:View) :RecyclerView.ViewHolder(itemView){
        var keyView:TextView = itemView.findViewById(R.id.key)
        var valueView:TextView = itemView.findViewById(R.id.value)
    }
}
