/*
 * Builds the contacts home screen as an outer list whose rows each host a nested RecyclerView with
 * its own adapter. The outer adapter holds menus and list and passes them to ContactMenuAdapter
 * and ContactItemAdapter at bind time, creating a new inner adapter on every bind. Taps on a
 * frequent contact open a detail screen through the internal listener. Delete taps go to the
 * listener passed to setListener.
 */
package app.contact.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemChildClickListener
import app.common.listener.OnItemClickListener
import cn.brilelix.goa.contact.activity.ContactInfoActivity
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.goa.contact.model.ContactMenu
import cn.brilelix.oa.R

/**
 * Home list with one row per section, each hosting its own nested RecyclerView. Row 0 holds the
 * menus, row 1 the frequent contacts; both rows exist even when menus is empty.
 */
class ContactHomeAdapter(val context: Context, private val menus: List<ContactMenu>, val list: List<ContactItem>) : RecyclerView.Adapter<ContactHomeAdapter.HomeViewHolder>() {

    /**
     * Opens ContactInfoActivity for list[position], passing its personId under the "id" extra. Does
     * nothing when list is empty.
     */
    private val listener = object : OnItemClickListener{

        override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
            if(list.isNotEmpty()){
                val intent = Intent(context, ContactInfoActivity::class.java)
                intent.putExtra("id", list[position].personId)
                context!!.startActivity(intent)
            }
        }
    }

    /**
     * Receives the delete taps of the frequent-contact rows.
     */
    private var childListener: OnItemChildClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_contact_home, parent, false)
        return HomeViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The frequent contacts show even when no menu has loaded.
        return 2
    }

    /**
     * Every bind first resets the layout manager and hides the header and empty view, because a
     * recycled holder keeps whatever state its previous row left behind.
     */
    override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {
        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        holder.headerLayout.visibility = View.GONE
        holder.emptyView.visibility = View.GONE
        when (position) {
            0 -> {
                holder.headerLayout.visibility = View.GONE
                // GridLayoutManager needs a span count of at least 1, so an empty menus list falls
                // back to one column. Otherwise all menus share one line; for example, 4 menus
                // give 4 columns.
                if (menus.isEmpty()) {
                    holder.recyclerView.layoutManager = GridLayoutManager(context, 1)
                } else {
                    holder.recyclerView.layoutManager = GridLayoutManager(context, menus.size)
                }
                holder.recyclerView.adapter = ContactMenuAdapter(context, menus)
            }
            1 -> {
                holder.headerLayout.visibility = View.VISIBLE
                holder.title.text = "常用联系人"
                holder.more.visibility = View.GONE
                holder.emptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                // childListener is read at bind time, so a listener set through setListener
                // reaches this row only on its next bind, for example after refreshCommonSection.
                holder.recyclerView.adapter = ContactItemAdapter(context, list, 0).apply {
                    itemClickListener = listener
                    itemChildClickListener = childListener
                }
            }
            2 -> {
                holder.title.text = "公共通讯录"
                holder.more.visibility = View.GONE
                holder.recyclerView.adapter = OrganTreeAdapter(context)
            }
        }
    }

    /**
     * Stores the delete listener. Rows that are already bound keep their old listener until they
     * are bound again.
     */
    fun setListener(listener: OnItemChildClickListener?){
        childListener = listener
    }

    /**
     * Rebinds only row 1, which builds a new ContactItemAdapter from list and sets the empty view
     * again. The menu row is left untouched.
     */
    fun refreshCommonSection(){
        notifyItemChanged(1)
    }

    /**
     * Holds the views of one section row; the header with title and more is made visible only by
     * row 1.
     */
    inner class HomeViewHolder internal constructor(itemView: View):
        RecyclerView.ViewHolder(itemView) {
        var recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
        var title: TextView = itemView.findViewById(R.id.finish_textView)
        var headerLayout:ConstraintLayout = itemView.findViewById(R.id.header)
        var more:TextView = itemView.findViewById(R.id.finish_more)
        var emptyView:View = itemView.findViewById(R.id.emptyView)
    }
}
