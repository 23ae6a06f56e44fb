/*
 * Shows an outer list of two rows: row 0 is the not-yet-handled group (doing) and row 1 the
 * handled group (done). Each row has a count title, its own nested list of recipients and a "more"
 * area. Each bind builds a fresh ItemAdapter for its group. Taps on nested rows are forwarded to
 * itemClickListener, and taps on "more" go to clickCallback with the outer position. Nothing shows
 * until setConditionList gives a non-null list.
 */
package app.notice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.addDefaultItemDecoration
import cn.brilelix.goa.home.notice.model.ConditionList
import cn.brilelix.goa.home.notice.model.DataItem
import cn.brilelix.oa.R

/**
 * 办理情况：未办、已办两组，每组内嵌接收人/单位列表
 */
class ReadConditionAdapter(private val context: Context) : RecyclerView.Adapter<ReadConditionAdapter.GroupViewHolder>() {

    /**
     * Null until setConditionList is called; while it is null the adapter reports no rows.
     */
    private var works: ConditionList? = null
    private var clickCallback: app.common.listener.OnItemClickListener? = null
    private var itemClickListener: OnItemClickListener? = null

    /**
     * Replaces the whole data set and rebinds both groups; passing null empties the list.
     */
    fun setConditionList(works: ConditionList?) {
        this.works = works
        notifyDataSetChanged()
    }

    /** 点击“更多”，position 0 为未办，1 为已办 */
    fun setClickCallback(listener: app.common.listener.OnItemClickListener) {
        clickCallback = listener
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_email_readcondition_list, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // getItemCount gives at most 2, so any position other than 0 means the done group.
        val group = if (position == 0) works?.doing else works?.done
        // A missing group or count shows 0 in the title.
        holder.title.text = (if (position == 0) "未办情况" else "已办情况") + "(${group?.num ?: 0})"
        // Holders are reused, so the layout manager and divider are set only on first bind; adding
        // the decoration on every bind would stack dividers.
        if (holder.recyclerView.layoutManager == null) {
            holder.recyclerView.layoutManager = LinearLayoutManager(context)
            holder.recyclerView.addDefaultItemDecoration(context)
        }
        // A new inner adapter is set on each bind. The wrapper reads itemClickListener at click
        // time, so a listener set later still receives clicks.
        holder.recyclerView.adapter = ItemAdapter(context, group?.data ?: listOf(), object : OnItemClickListener {
            override fun onItemClicked(item: DataItem?) {
                itemClickListener?.onItemClicked(item)
            }
        })
        holder.moreLayout.setOnClickListener {
            // Passes the outer position, so the receiver tells the groups apart by 0 or 1.
            clickCallback?.onItemClicked(holder, it, position)
        }
    }

    override fun getItemCount(): Int = if (works == null) 0 else 2

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.item_recyclerView)
        val moreLayout: RelativeLayout = itemView.findViewById(R.id.more_layout)
    }

    interface OnItemClickListener {
        fun onItemClicked(item: DataItem?)
    }

    /**
     * 接收人/单位列表：单位显示单位名，人员显示姓名和回复
     */
    class ItemAdapter(private val context: Context, private val list: List<DataItem>, private val listener: OnItemClickListener) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_read_condition, parent, false)
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = list[position]
            // Units are named by organName and people by userName; a missing name becomes empty.
            val name = (if (item.type == "unit") item.organName else item.userName) ?: ""
            // The icon shows the last two characters: a three-character name keeps its last two,
            // and a name of one or two characters is shown whole.
            holder.iconName.text = if (name.length > 2) name.substring(name.length - 2) else name
            holder.name.text = name
            // People show "unit > organ", and a missing part leaves that side of the separator
            // empty, for example " > organ".
            holder.organName.text = if (item.type == "unit") item.unitName else "${item.unitName ?: ""} > ${item.organName ?: ""}"
            holder.time.text = item.replyTime
            // Visibility is set in both branches because recycled views may still carry the
            // previous row's state.
            if (item.replyDesc.isNullOrEmpty()) {
                holder.content.visibility = View.GONE
            } else {
                holder.content.visibility = View.VISIBLE
                holder.content.text = "回复：${item.replyDesc}"
            }
            holder.itemView.setOnClickListener {
                listener.onItemClicked(item)
            }
        }

        override fun getItemCount(): Int = list.size

        class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val iconName: TextView = itemView.findViewById(R.id.icon_name)
            val name: TextView = itemView.findViewById(R.id.name)
            val organName: TextView = itemView.findViewById(R.id.organName)
            val time: TextView = itemView.findViewById(R.id.time)
            val content: TextView = itemView.findViewById(R.id.content)
        }
    }
}
