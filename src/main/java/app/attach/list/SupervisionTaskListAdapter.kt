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
 * Lists ApprovalSummary tasks. mId is not used for display and is only passed on to the detail
 * screen.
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

            // processStarter codes are "befor_time", "in_time", "finish" and "recall". An unknown
            // code leaves the status text unchanged.
            if(item.processStarter.equals("befor_time")){
                viewHolder.taskStatusView.text = "未督办"
            }else if(item.processStarter.equals("in_time")){
                // For "in_time", formId carries the overtime flag. null means in progress, 1 means
                // overtime and 0 means about to be overtime.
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


            viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // putExtra returns the same Intent, so intent1 through intent9 all refer to
                    // this one object.
                    var intent = Intent(context, SupervisionTaskListDetailActivity::class.java)
                    var intent1 = intent.putExtra("taskItemContent", item.arriveDate)
                    var intent2 = intent1.putExtra("leadUnitName", item.name)
                    var intent3 = intent2.putExtra("taskStartDate", item.title)
                    var intent4 = intent3.putExtra("taskEndDate", item.createPersonName)
                    var intent5 = intent4.putExtra("taskOverDate", item.createDate)
                    var intent6 = intent5.putExtra("taskStatus", item.processStarter)
                    var intent7 : Intent
                    var intent8 : Intent
                    var intent9 : Intent
                    // A null formId is sent as -1, so the detail screen always receives an Int for
                    // isOverTime.
                    if(item.formId==null){
                        intent7 = intent6.putExtra("isOverTime", -1)
                        intent8 = intent7.putExtra("taskId", item.id)
                        intent9 = intent8.putExtra("mId", mId)
                    }else{
                        intent7 = intent6.putExtra("isOverTime", item.formId!!)
                        intent8 = intent7.putExtra("taskId", item.id)
                        intent9 = intent8.putExtra("mId", mId)
                    }
                    context.startActivity(intent9)
                }
            });

        }

    }

    class SupervisionTaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val taskItemContentView = itemView.findViewById(R.id.taskItemContent) as TextView
        val taskStatusView = itemView.findViewById(R.id.taskStatus) as TextView
    }
}
