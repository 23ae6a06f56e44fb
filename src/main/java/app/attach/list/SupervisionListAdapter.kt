/*
 * Renders a RecyclerView list of ApprovalRecord items for one of three list kinds picked by the
 * type string ("db", "jb", "fb"), and opens SupervisionListDetailActivity when a row is tapped.
 * onCreateViewHolder inflates the row layout and wraps it in SupervisionListViewHolder, which
 * looks up its five views once. onBindViewHolder then fills those views from the record at the
 * position, choosing labels and colours from type plus the record's processStarter, status and
 * sort-order fields. The same type string decides which extras the click listener puts into the
 * intent, and it is itself forwarded under the "id" key.
 */
package app.attach.list

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import approval.model.ApprovalRecord
import cn.brilelix.goa.home.Supervision.activity.SupervisionListDetailActivity
import cn.brilelix.oa.R

/**
 * Dbdata is read by index on every bind and every click, so it must not change size without the
 * adapter being told. type is compared with equals, so a null type matches none of the three kinds
 * and takes every non-"db" path.
 */
class SupervisionListAdapter(val context: Context,
                             val Dbdata: List<ApprovalRecord>,
                             val type: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Inflates with attachToRoot false so RecyclerView can add the row itself; viewType is
     * ignored, so every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.supervision_list_adapter_layout, parent, false)
        return SupervisionListViewHolder(view)
    }

    /**
     * The count comes straight from Dbdata, so each position passed to onBindViewHolder indexes
     * into it directly.
     */
    override fun getItemCount(): Int {
        return Dbdata.size
    }

    /**
     * Fills a row in two stages, first view visibility by type and then text and status colour;
     * the click listener is set again on every bind, so it always matches the position of the
     * latest bind.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position:Int) {
        if (viewHolder is SupervisionListViewHolder) {
            // Only "db" rows hide the category and start-date views; the "jb" and "fb" branches
            // change no visibility here.
            if (type.equals("db")) {
                viewHolder.taskClassView.visibility = View.GONE
                viewHolder.startDateView.visibility = View.GONE
            } else if (type.equals("jb")) {

            } else if (type.equals("fb")) {

            }


            if (Dbdata != null) {
                if (type.equals("db")) {
                    // For "db" rows the task name shown is createPersonName, while the other kinds
                    // show arriveDate below.
                    viewHolder.taskNameView.text = "任务名称：" + Dbdata[position].createPersonName
                    // The status view is cleared when sortOrderObject is null. A value of
                    // 1 means finished and takes precedence over processStarter.
                    if (Dbdata[position].getSortOrderObject() != null) {
                        // Example: sortOrderObject 1 with processStarter "out_time" still shows
                        // the blue finished label, because processStarter is only checked in the
                        // else branch.
                        if (Dbdata[position].getSortOrderObject() == 1) {
                            viewHolder.status.text = "已办结"
                            viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_blue))
                        } else {
                            // Any processStarter other than "in_time", "finish" or "out_time",
                            // null included, falls through to the grey not-started label.
                            if(Dbdata[position].processStarter.equals("in_time")){
                                viewHolder.status.text = "进行中"
                                viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_green))
                            }else if(Dbdata[position].processStarter.equals("finish")){
                                viewHolder.status.text = "已办结"
                                viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_blue))
                            }else if(Dbdata[position].processStarter.equals("out_time")){
                                viewHolder.status.text = "超时"
                                viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_red))
                            }else{
                                viewHolder.status.text = "未开始"
                                viewHolder.status.setTextColor(context.resources.getColor(R.color.md_menu_list_item_text_color))
                            }

                        }
                    } else {
                        viewHolder.status.text = ""
                    }

                } else {
                    // Non-"db" rows, including those with a null type, show arriveDate as the task
                    // name and derive the category label from the title code.
                    viewHolder.taskNameView.text = "任务名称：" + Dbdata[position].arriveDate
                    // A title matching none of the six codes leaves the taskClassView text as it
                    // was.
                    if (Dbdata[position].title.equals("zywj")) {
                        viewHolder.taskClassView.text = "督办类别：重要文件"
                    } else if (Dbdata[position].title.equals("zyhy")) {
                        viewHolder.taskClassView.text = "督办类别：重要会议"
                    } else if (Dbdata[position].title.equals("ldps")) {
                        viewHolder.taskClassView.text = "督办类别：领导批示"
                    } else if (Dbdata[position].title.equals("wslyb")) {
                        viewHolder.taskClassView.text = "督办类别：网友留言和涉稳信息"
                    } else if (Dbdata[position].title.equals("ldjbsx")) {
                        viewHolder.taskClassView.text = "督办类别：领导交办事项"
                    } else if (Dbdata[position].title.equals("zdgz")) {
                        viewHolder.taskClassView.text = "督办类别：重点工作"
                    }

                    // The start-date line is built from the record's name field.
                    viewHolder.startDateView.text = "任务开始时间：" + Dbdata[position].name

                    // For "jb", status is a secondary flag read only while processStarter is
                    // "in_time": 1 gives red overdue, 0 yellow about-to-overdue, any other value
                    // green in progress. Example: "in_time" with status 0 shows the yellow label.
                    if (type.equals("jb")) {
                        if (Dbdata[position].processStarter.equals("in_time")) {
                            if (Dbdata[position].status == 1) {
                                viewHolder.status.text = "已超时"
                                viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_red))
                            } else if (Dbdata[position].status == 0) {
                                viewHolder.status.text = "即将超时"
                                viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_yellow))
                            } else {
                                viewHolder.status.text = "进行中"
                                viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_green))
                            }
                        } else {
                            // Outside "in_time", only "finish" gives the blue finished label;
                            // every other value, "out_time" included, shows as not started.
                            if (Dbdata[position].processStarter.equals("finish")) {
                                viewHolder.status.text = "已办结"
                                viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_blue))
                            } else {
                                viewHolder.status.text = "未开始"
                                viewHolder.status.setTextColor(context.resources.getColor(R.color.md_menu_list_item_text_color))
                            }
                        }
                    } else if (type.equals("fb")) {
                        // Any exception while reading the record or setting the status is only
                        // logged, so the status view keeps whatever it showed before.
                        try {
                            if (Dbdata[position].sortOrder == 1) {
                                viewHolder.status.text = "已办结"
                                viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_blue))
                            } else {
                                if (Dbdata[position].processStarter.equals("out_time")) {
                                    viewHolder.status.text = "超时"
                                    viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_red))
                                } else if (Dbdata[position].processStarter.equals("in_time")) {
                                    if (Dbdata[position].status == 1) {
                                        viewHolder.status.text = "已超时"
                                        viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_red))
                                    } else if (Dbdata[position].status == 0) {
                                        viewHolder.status.text = "即将超时"
                                        viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_yellow))
                                    } else {
                                        viewHolder.status.text = "进行中"
                                        viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_green))
                                    }
                                } else {
                                    if (Dbdata[position].processStarter.equals("finish")) {
                                        viewHolder.status.text = "已办结"
                                        viewHolder.status.setTextColor(context.resources.getColor(R.color.supervision_blue))
                                    } else {
                                        viewHolder.status.text = "未开始"
                                        viewHolder.status.setTextColor(context.resources.getColor(R.color.md_menu_list_item_text_color))
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("****", "列表e.getMessage().：" + e.message)
                        }


                    }
                }
                // The listener captures position from this bind, so a tap sends the record that
                // was at that index when the row was bound.
                viewHolder.rootView.setOnClickListener (object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        if (Dbdata != null) {
                            // Both branches send the same core extras and differ only in the
                            // isFinish and isOvertime flags.
                            if (type.equals("db")) {
                                var intent = Intent(context, SupervisionListDetailActivity::class.java)
                                intent.putExtra("dbTaskName", Dbdata[position]?.createPersonName)  //任务名称
                                // extra and payload go through toString, so a null value arrives
                                // as the text "null".
                                intent.putExtra("handleUserName", Dbdata[position]?.extra.toString())  //经办人
                                intent.putExtra("taskClass", Dbdata[position].title)
                                intent.putExtra("handleContent", Dbdata[position].payload.toString())
                                intent.putExtra("taskNums", Dbdata[position].formId.toString())
                                intent.putExtra("taskStartDate", Dbdata[position].name)
                                intent.putExtra("taskEndDate", Dbdata[position].createDate)
                                intent.putExtra("taskStatus", Dbdata[position].processStarter)
                                intent.putExtra("mId", Dbdata[position].id)
                                // The list kind is sent under the "id" key, separate from the
                                // record id sent as "mId".
                                intent.putExtra("id", type)
                                // "db" rows always send isFinish from getSortOrderObject, without
                                // the null check the other branch makes.
                                intent.putExtra("isFinish",Dbdata[position].getSortOrderObject())
                                Log.e("****", "00000000000" + Dbdata[position].id)
                                context.startActivity(intent)
                            } else {
                                var intent = Intent(context, SupervisionListDetailActivity::class.java)
                                intent.putExtra("dbTaskName", Dbdata[position]?.createPersonName)  //任务名称
                                intent.putExtra("handleUserName", Dbdata[position]?.extra.toString())  //经办人
                                intent.putExtra("taskClass", Dbdata[position].title)
                                intent.putExtra("handleContent", Dbdata[position].payload.toString())
                                intent.putExtra("taskNums", Dbdata[position].formId.toString())
                                intent.putExtra("taskStartDate", Dbdata[position].name)
                                intent.putExtra("taskEndDate", Dbdata[position].createDate)
                                intent.putExtra("taskStatus", Dbdata[position].processStarter)
                                intent.putExtra("mId", Dbdata[position].id)
                                // Non-"db" rows send isFinish only when a sort-order value exists,
                                // and additionally send status as isOvertime.
                                if (Dbdata[position].getSortOrderObject() != null) {
                                    intent.putExtra("isFinish", Dbdata[position].getSortOrderObject())
                                }
                                intent.putExtra("isOvertime", Dbdata[position].status)
                                Log.e("****", "111111111111" + Dbdata[position].id)
                                intent.putExtra("id", type)
                                context.startActivity(intent)
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up the five row views once per created holder so binds can reuse them; each cast
     * throws if the layout lacks that id or uses another view class.
     */
    class SupervisionListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView = itemView.findViewById(R.id.rootview) as LinearLayout
        val taskNameView = itemView.findViewById(R.id.taskName) as TextView
        val taskClassView = itemView.findViewById(R.id.taskClass) as TextView
        val status = itemView.findViewById(R.id.status) as TextView
        val startDateView = itemView.findViewById(R.id.taskStartDate) as TextView
    }

    interface SupervisionListMarker {

    }

}
