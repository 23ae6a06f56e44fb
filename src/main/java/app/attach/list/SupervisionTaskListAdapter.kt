/*
 * Shows ApprovalSummary items as rows of content text plus a status label, and opens
 * SupervisionTaskListDetailActivity for a tapped row. onCreateViewHolder inflates the row into
 * SupervisionTaskViewHolder, onBindViewHolder maps processStarter and formId to a label, and the
 * click listener forwards the item's fields together with the adapter's mId.
 */
package app.attach.list

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import approval.model.ApprovalSummary
import cn.brilelix.goa.home.Supervision.activity.SupervisionTaskListDetailActivity
import cn.brilelix.oa.R

/**
 * mId is not used for display; it is passed unchanged to each detail screen opened from this list.
 */
class SupervisionTaskListAdapter(val context: Context,
                                 val list: List<ApprovalSummary>,
                                 val mId: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.supervision_task_list_layout, parent, false)
        return SupervisionTaskViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is SupervisionTaskViewHolder) {
            val item: ApprovalSummary = list[position]
            viewHolder.taskItemContentView.text = item.arriveDate

            // Only "in_time" reads formId: null means in progress, 1 overdue, 0 about to overdue.
            // Other formId values, and processStarter values outside the five checked, set no
            // text.
            if(item.processStarter.equals("befor_time")){
                viewHolder.taskStatusView.text = "未督办"
            }else if(item.processStarter.equals("in_time")){
                if(item.formId==null){
                    viewHolder.taskStatusView.text = "进行中"
                }else if(item.formId==1){
                    viewHolder.taskStatusView.text = "已超时"
                }else if(item.formId==0){
                    viewHolder.taskStatusView.text = "即将超时"
                }
            }else if(item.processStarter.equals("finish")){
                viewHolder.taskStatusView.text = "已办结"
            }else if(item.processStarter.equals("recall")){
                viewHolder.taskStatusView.text = "已撤销"
            }


            // The listener captures item from this bind rather than reading the list again on
            // click.
            viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var intent = Intent(context, SupervisionTaskListDetailActivity::class.java)
                    intent.putExtra("taskItemContent", item.arriveDate)
                    intent.putExtra("leadUnitName", item.name)
                    // The extras reuse summary fields under different names: title as start date,
                    // createPersonName as end date and createDate as overdue date.
                    intent.putExtra("taskStartDate", item.title)
                    intent.putExtra("taskEndDate", item.createPersonName)
                    intent.putExtra("taskOverDate", item.createDate)
                    intent.putExtra("taskStatus", item.processStarter)
                    // isOverTime is -1 when formId is null and formId itself otherwise, so formId
                    // 0 sends 0; taskId and mId are sent the same way in both branches.
                    if(item.formId==null){
                        intent.putExtra("isOverTime", -1)
                        intent.putExtra("taskId", item.id)
                        intent.putExtra("mId", mId)
                    }else{
                        intent.putExtra("isOverTime", item.formId!!)
                        intent.putExtra("taskId", item.id)
                        intent.putExtra("mId", mId)
                    }
                    context.startActivity(intent)
                }
            });

        }

    }

    class SupervisionTaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val taskItemContentView = itemView.findViewById(R.id.taskItemContent) as TextView
        val taskStatusView = itemView.findViewById(R.id.taskStatus) as TextView
    }
}
