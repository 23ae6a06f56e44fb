/*
 * Shows a fixed two-row list of meeting receiver conditions: row 0 holds the pending ones and row
 * 1 the done ones, each with a title carrying a count and a nested list. Assigning either list
 * property refreshes only its own row. That row's bind then builds a fresh
 * ConditionReceiverAdapter over the list and the shared listener. The nested adapter draws each
 * MeetingCondition one way for a person (receiveType 0) and another for an organisation
 * (receiveType 1), and sends taps to ConditionClickListener with the tapped item. Taps on a row's
 * more area go to itemClickListener with the row position.
 */
package app.meeting.simpletext

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import app.ui.common.addDefaultItemDecoration
import cn.brilelix.goa.home.meeting.model.MeetingCondition
import cn.brilelix.oa.R

open class MeetingConditionAdapter(private val context: Context) : RecyclerView.Adapter<MeetingConditionAdapter.ConditionViewHolder>() {

    /**
     * Conditions shown in row 0; the setter calls notifyItemChanged(0), so only that row rebinds
     * and gets a nested adapter over the new list.
     */
    var pendingConditions: List<MeetingCondition> = ArrayList()
        get() = field
        set(value) {
            field = value
            notifyItemChanged(0)
        }

    /**
     * Conditions shown in row 1; the setter refreshes only row 1, the same way as
     * pendingConditions.
     */
    var doneConditions: List<MeetingCondition> = ArrayList()
        get() = field
        set(value) {
            field = value
            notifyItemChanged(1)
        }

    /**
     * Passed into each nested adapter when it is built at bind time, so a later change reaches
     * only rows bound after it.
     */
    var listener: ConditionClickListener? = null
    /**
     * Receives taps on a row's more_layout together with the outer position, 0 for pending and 1
     * for done.
     */
    var itemClickListener: OnItemClickListener? = null

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ConditionViewHolder, position: Int) {
        // The title is a fixed label followed by the list size in parentheses, e.g. three pending
        // items give "(3)" and an empty list gives "(0)".
        if (position == 0) {
            holder.title.text = "未办情况(${pendingConditions.size})"
        } else if (position == 1) {
            holder.title.text = "已办情况(${doneConditions.size})"
        }

        // The adapter is null only on a holder's first bind, so the layout manager and item
        // decoration are applied once per holder rather than on every rebind.
        if (holder.recyclerView.adapter == null) {
            holder.recyclerView.layoutManager = LinearLayoutManager(context)
            holder.recyclerView.addDefaultItemDecoration(context)
        }
        // A new nested adapter is built on every bind, so a rebind triggered by either setter
        // picks up the current list and listener.
        if (position == 0) {
            holder.recyclerView.adapter = ConditionReceiverAdapter(context, pendingConditions, listener)
        } else if (position == 1) {
            holder.recyclerView.adapter = ConditionReceiverAdapter(context, doneConditions, listener)
        }

        // The lambda captures the bind-time position, which is always 0 or 1 because there are
        // only two fixed rows.
        holder.moreLayout.setOnClickListener { view ->
            itemClickListener?.onItemClicked(holder, view, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConditionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_email_readcondition_list, parent, false)
        return ConditionViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Always two rows whatever the lists hold; an empty list still shows its header.
        return 2
    }

    class ConditionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById<View>(R.id.title) as TextView
        val recyclerView: RecyclerView = itemView.findViewById<View>(R.id.item_recyclerView) as RecyclerView
        val moreLayout: RelativeLayout = itemView.findViewById<View>(R.id.more_layout) as RelativeLayout
    }

    /**
     * Lists one set of conditions; a null list counts as zero items, and a null listener makes
     * taps do nothing.
     */
    class ConditionReceiverAdapter(
        private val context: Context,
        val conditions: List<MeetingCondition>?,
        val listener: ConditionClickListener?
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_read_condition, parent, false)
            return ReceiverViewHolder(view)
        }

        override fun getItemCount(): Int {
            return conditions?.size ?: 0
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder only ever creates ReceiverViewHolder, so this guard just makes
            // the holder's fields reachable below.
            if (holder !is ReceiverViewHolder) {
                return
            }

            // receiveType 0: a person, 1: an organisation
            val type = conditions?.get(position)?.receiveType
            // A person row hides the organisation icon image and shows the organisation path and
            // the time.
            if (type == 0) {
                holder.icon.visibility = View.GONE
                holder.organName.visibility = View.VISIBLE
                holder.time.visibility = View.VISIBLE
                val name = conditions?.get(position)?.receiveUserName
                // The avatar text is the last two characters of a longer name, e.g. a
                // five-character name shows characters four and five; a name of one or two
                // characters is shown whole; a null or empty name leaves iconName as it already
                // was.
                if (name != null && name.length > 2) {
                    holder.iconName.text = name.substring(name.length - 2)
                } else if (name != null && name.length in 1..2) {
                    holder.iconName.text = name
                }
                holder.name.text = name
                // Unit and organisation names are joined with " > "; a null name is concatenated
                // as the text "null".
                holder.organName.text = conditions?.get(position)?.receiveUnitName + " > " + conditions?.get(position)?.receiveOrganName
                holder.time.text = conditions?.get(position)?.updateDate

                // An isReplyMeet of exactly 0 hides the feedback line; null or any other value
                // shows it.
                val replyMeet = conditions?.get(position)?.isReplyMeet
                if (replyMeet != null && replyMeet == 0) {
                    holder.content.visibility = View.GONE
                } else {
                    holder.content.visibility = View.VISIBLE
                    // isGo of 0 means attending. Any other value, including null, checks isLeave:
                    // 1 shows leave, and anything else shows noGoContent as the reason.
                    holder.content.text = "反馈信息：" + if (conditions?.get(position)?.isGo != 0) {
                        if (conditions?.get(position)?.isLeave == 1) {
                            "请假"
                        } else {
                            "不参会理由：" + conditions?.get(position)?.noGoContent
                        }
                    } else {
                        "确认参加"
                    }
                }
            } else if (conditions?.get(position)?.receiveType == 1) {
                holder.icon.visibility = View.VISIBLE
                holder.organName.visibility = View.GONE
                // Reaching this branch means conditions was non-null, which lets the code index it
                // without safe calls; the time is hidden only when isReplyMeet is 0.
                holder.time.visibility = if (conditions[position].isReplyMeet == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                holder.name.text = conditions[position].receiveOrganName
                holder.time.text = conditions[position].updateDate
                val replyMeet = conditions[position].isReplyMeet
                if (replyMeet != null && replyMeet == 0) {
                    holder.content.visibility = View.GONE
                } else {
                    holder.content.visibility = View.VISIBLE
                    // The feedback text follows the same isGo and isLeave rules as the person
                    // branch.
                    holder.content.text = "反馈信息：" + if (conditions[position].isGo != 0) {
                        if (conditions[position].isLeave == 1) {
                            "请假"
                        } else {
                            "不参会理由：" + conditions[position].noGoContent
                        }
                    } else {
                        "确认参加"
                    }
                }
            }

            // Hands the condition at the bound position to the listener, if one is set.
            holder.itemView.setOnClickListener { listener?.onConditionClicked(conditions?.get(position)) }
        }

        inner class ReceiverViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val iconName = itemView.findViewById<View>(R.id.icon_name) as TextView
            val icon = itemView.findViewById<View>(R.id.icon_image) as ImageView
            val name = itemView.findViewById<View>(R.id.name) as TextView
            val organName = itemView.findViewById<View>(R.id.organName) as TextView
            val time = itemView.findViewById<View>(R.id.time) as TextView
            val content = itemView.findViewById<View>(R.id.content) as TextView
        }
    }

    interface ConditionClickListener {

        fun onConditionClicked(condition: MeetingCondition?)
    }
}
