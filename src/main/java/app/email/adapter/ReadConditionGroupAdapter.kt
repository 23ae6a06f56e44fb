package app.email.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import app.ui.common.addDefaultItemDecoration
import cn.brilelix.goa.contact.activity.ContactInfoActivity
import cn.brilelix.goa.home.email.model.ReadConditionItem
import cn.brilelix.goa.home.email.model.ReadConditionList
import cn.brilelix.oa.R

/**
 * Outer list of read-status groups, each showing its recipients in a nested list.
 */
class ReadConditionGroupAdapter(private val context: Context, private val groups: List<ReadConditionList>) : RecyclerView.Adapter<ReadConditionGroupAdapter.GroupViewHolder>() {

    var itemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_email_readcondition_list, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // Group 0 is titled as unread and group 1 as read, each followed by its total, such as
        // "未读情况(3)".
        if (position == 0) {
            holder.title.text = "未读情况(${groups[position].total})"
        } else if (position == 1) {
            holder.title.text = "已读情况(${groups[position].total})"
        }
        // The layout manager, decoration and inner adapter are set up only on the first bind of a
        // holder. Later binds only refresh the adapter it already has.
        if (holder.recyclerView.adapter == null) {
            holder.recyclerView.layoutManager = LinearLayoutManager(context)
            holder.recyclerView.addDefaultItemDecoration(context)
            holder.recyclerView.adapter = ReadPersonAdapter(context, groups[position].data)
        } else {
            holder.recyclerView.adapter?.notifyDataSetChanged()
        }
        holder.moreLayout.setOnClickListener {
            itemClickListener?.onItemClicked(holder, it, position)
        }
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.item_recyclerView)
        val moreLayout: RelativeLayout = itemView.findViewById(R.id.more_layout)
    }

    class ReadPersonAdapter(private val context: Context, private val persons: List<ReadConditionItem>) : RecyclerView.Adapter<ReadPersonAdapter.PersonViewHolder>() {

        override fun onBindViewHolder(itemViewHolder: PersonViewHolder, position: Int) {
            // The avatar label keeps the last two characters of longer names, so "ABCDE" shows
            // "DE". Names of one or two characters show whole. A null or empty name leaves the
            // label's previous text.
            if (persons[position].recPersonName != null && (persons[position].recPersonName?.length ?: 0) > 2) {
                itemViewHolder.iconName.text = persons[position].recPersonName?.substring((persons[position].recPersonName?.length
                        ?: 0) - 2)
            } else if (persons[position].recPersonName != null && (persons[position].recPersonName?.length ?: 0) >= 1
                    && (persons[position].recPersonName?.length ?: 0) <= 2) {
                itemViewHolder.iconName.text = persons[position].recPersonName
            }
            itemViewHolder.name.text = persons[position].recPersonName
            // Produces "unit > organization". Null parts become empty, so both null gives " > ".
            itemViewHolder.organName.text = StringBuilder().append(persons[position].recUnitName?:"").append(" > ").append(persons[position].organizationName?:"").toString()
            itemViewHolder.time.text = persons[position].readDate
            // The reply line is hidden when replyContent is null or empty, and prefixed with
            // "反馈信息：" otherwise.
            if (persons[position].replyContent == null || persons[position].replyContent?.isEmpty() == true) {
                itemViewHolder.content.visibility = View.GONE
            } else {
                itemViewHolder.content.visibility = View.VISIBLE
                itemViewHolder.content.text = StringBuilder().append("反馈信息：").append(persons[position].replyContent?:"无反馈内容").toString()
            }
            // Tapping a recipient opens ContactInfoActivity with that person's personId under the
            // "id" extra.
            itemViewHolder.itemView.setOnClickListener {
                val intent = Intent(context, ContactInfoActivity::class.java)
                intent.putExtra("id", persons[position].personId)
                context.startActivity(intent)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_read_condition, parent, false)
            return PersonViewHolder(view)
        }

        override fun getItemCount(): Int {
            return persons.size
        }

        class PersonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val iconName: TextView = itemView.findViewById(R.id.icon_name)
            val name: TextView = itemView.findViewById(R.id.name)
            val organName: TextView = itemView.findViewById(R.id.organName)
            val time: TextView = itemView.findViewById(R.id.time)
            val content: TextView = itemView.findViewById(R.id.content)
        }
    }
}
