/*
 * Lists ContactGroup entries from a fixed list, inflating one GroupViewHolder per row from
 * item_contact_organ. Binding sets the name, picks the icon by groupContentType, and sends taps
 * with the row position to the optional listener set by the caller.
 */
package app.contact.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import cn.brilelix.goa.contact.model.ContactGroup
import cn.brilelix.magicasakura.widgets.TintImageView
import cn.brilelix.oa.R

class ContactGroupAdapter(private val context: Context, private val list: List<ContactGroup>) :RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Optional; while null, taps on rows do nothing.
     */
    var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_contact_organ, parent, false)
        return GroupViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is GroupViewHolder){
            holder.name.text = list[position].name
            // content type 1 shows the organisation icon, anything else the team icon
            if(list[position].groupContentType == null || list[position].groupContentType != 1){
                holder.icon.setImageResource(R.drawable.list_tearm)
            }else{
                holder.icon.setImageResource(R.drawable.list_org)
            }
            holder.icon.visibility = View.VISIBLE
            // The click handler is replaced on every bind, so it always reports the position from
            // this holder's latest bind.
            holder.itemView.setOnClickListener{
                listener?.onItemClicked(holder, it, position)
            }
        }
    }

    /**
     * Redraws every row through notifyDataSetChanged. Each rebind reads list again and picks the
     * icon again from groupContentType.
     */
    fun refreshAll(iconRes:Int){
        notifyDataSetChanged()
    }

    /**
     * Looks up the name TextView and the TintImageView icon once per inflated row, so binding does
     * not search the view tree again.
     */
    class GroupViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var name:TextView = itemView.findViewById(R.id.name)
        var icon:TintImageView = itemView.findViewById(R.id.icon)

    }
}
