/*
 * Shows the details of one item passed in through Intent extras, then loads its attachment lists
 * from the server. initViews reads the extras and hides fields according to the type code ("db",
 * "jb" or "fb"). It then fills the labels, picks a status label and color, connects two
 * RecyclerViews to adapters over this activity's two lists, and starts initData. initData runs
 * requestData inside a job from BaseActivity; requestData refills those same lists and refreshes
 * the adapters. The status text set in initViews later decides which options menu is inflated, and
 * a local "finished" broadcast closes the screen.
 */
package cn.brilelix.goa.home.Supervision.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.attach.list.FileListAdapter
import app.attach.list.MergedFileListAdapter
import approval.model.ApprovalForm
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.supervision_detail_layout.*
import kotlinx.android.synthetic.main.supervision_detail_layout.handleContent as handleContentView
import kotlinx.android.synthetic.main.supervision_detail_layout.taskClass as taskClassView
import kotlinx.android.synthetic.main.supervision_detail_layout.taskEndDate as taskEndDateView
import kotlinx.android.synthetic.main.supervision_detail_layout.taskName as taskNameView
import kotlinx.android.synthetic.main.supervision_detail_layout.taskNums as taskNumsView
import kotlinx.android.synthetic.main.supervision_detail_layout.taskStartDate as taskStartDateView
import kotlinx.android.synthetic.main.supervision_detail_layout.taskStatus as taskStatusView
import retrofit2.HttpException
import retrofit2.await

class SupervisionListDetailActivity : BaseActivity(), LSRecyclerViewContainer.RefreshListener {

    /**
     * Filled from the "id" extra and used as a type code: it is compared with "db", "jb" and "fb"
     * to choose which views show, how the status is mapped and which menu is inflated.
     */
    private var taskType: String? = null
    private var taskName: String? = null
    private var handleUserName: String? = null
    private var taskClass: String? = null
    private var handleContent: String? = null
    private var taskNums: String? = null
    private var taskEndDate: String? = null
    private var taskStatus: String? = null
    private var taskStartDate: String? = null
    /**
     * Item id sent to getById and passed to MergedFileListAdapter and SupervisionTaskListActivity;
     * it is -100 when the extra is missing.
     */
    private var mId: Int = 0
    /**
     * Set from the "workableId" extra, with -1001 when the extra is missing.
     */
    var workableId: Int = 0
    /**
     * Both flags are -100 when their extras are missing, so neither the 1 branch nor the 0 branch
     * in the status mapping matches.
     */
    private var isFinish: Int = 0
    private var isOvertime: Int = 0

    private var attachFileListAdapter: FileListAdapter? = null
    private var attachListAdapter: MergedFileListAdapter? = null

    /**
     * Backing lists for the adapters: fileListBeanList goes to both adapters, and
     * dbFileListBeanList goes only to the merged one.
     */
    private var fileListBeanList: MutableList<ApprovalForm.FormItem> = mutableListOf()
    private var dbFileListBeanList: MutableList<ApprovalForm.FormGroup> = mutableListOf()

    /**
     * Closes this screen when a local broadcast with action "finished" arrives. It is registered
     * in initViews and unregistered in onDestroy.
     */
    private val broadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "finished" -> finish()
                else -> {}
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.supervision_detail_layout
    }

    /**
     * 查询办件详情
     */
    suspend fun requestData(){
        // An HTTP error shows its code and message in a long toast. Any other failure, including
        // the throws below, is only printed, and the lists keep their previous contents.
        try {
            val parms = mutableMapOf<String, String>()
            parms["id"] = mId.toString()
            val respose = RetrofitClients.createDevService().getById(parms).await()
            // Status 1 is treated as success; any other status, or a null response, shows the
            // server's desc instead.
            if (respose?.status == 1) {
                val data = respose.data
                if (data?.items.isNullOrEmpty()) { // 判断督办件
                    recyclerview1.visibility = View.GONE
                } else {
                    recyclerview1.visibility = View.VISIBLE
                    // The list is cleared and refilled in place rather than reassigned, so the
                    // list objects handed to the adapters in initViews are the ones that change.
                    dbFileListBeanList.clear()
                    // The elvis throw is not reached, because this branch runs only when data is
                    // non-null and items is non-empty.
                    dbFileListBeanList.addAll(
                        data?.items ?: throw java.lang.NullPointerException()
                    )
                    attachListAdapter?.notifyDataSetChanged()
                }
                if (data?.groups.isNullOrEmpty()) { // 判断是否存在附件
                    recyclerview2.visibility = View.GONE
                } else {
                    recyclerview2.visibility = View.VISIBLE
                    // Groups fill the list that both adapters were given, so both adapters are
                    // notified.
                    fileListBeanList.clear()
                    fileListBeanList.addAll(
                        data?.groups ?: throw NullPointerException()
                    )
                    attachListAdapter?.notifyDataSetChanged()
                    attachFileListAdapter?.notifyDataSetChanged()
                }
            } else {
                ToastUtils.showShort(respose?.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Runs requestData in the job from createNewJob, then notifies both adapters and ends the
     * refresh state of recycler_container. The notify and finishRefresh calls run even when the
     * request failed.
     */
    fun initData() {
        createNewJob {
            requestData()
            attachFileListAdapter?.notifyDataSetChanged()
            attachListAdapter?.notifyDataSetChanged()
            recycler_container?.finishRefresh()
        }
    }

    override fun onLoadMore() {
    }

    override fun onRefresh() {
    }

    override fun initViews() {
        with(toolbar) {
            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        nav_search.visibility = View.GONE
        toolbar_title.text = "详情"
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter("finished"))

        // Each string extra falls back to the field's current value when absent; on first creation
        // that value is null.
        taskType = intent?.getStringExtra("id") ?: taskType
        taskName = intent?.getStringExtra("dbTaskName") ?: taskName
        handleUserName = intent?.getStringExtra("handleUserName") ?: handleUserName
        taskClass = intent?.getStringExtra("taskClass") ?: taskClass
        handleContent = intent?.getStringExtra("handleContent") ?: handleContent
        taskNums = intent.getStringExtra("taskNums") ?: taskNums
        taskStartDate = intent?.getStringExtra("taskStartDate") ?: taskStartDate
        taskEndDate = intent?.getStringExtra("taskEndDate") ?: taskEndDate
        taskStatus = intent?.getStringExtra("taskStatus") ?: taskStatus
        // getIntExtra already returns its default for a missing extra, so the elvis fallback
        // applies only when intent is null. A missing mId therefore becomes -100.
        mId = intent?.getIntExtra("mId", -100) ?: mId
        workableId = intent.getIntExtra("workableId", -1001)
        isFinish = intent?.getIntExtra("isFinish", -100) ?: isFinish
        isOvertime = intent?.getIntExtra("isOvertime", -100) ?: isOvertime

        // Hides the fields that do not apply to each type; an unknown or null type hides nothing.
        if (taskType == "db") {
            taskNameView.visibility = View.GONE
            dbName.visibility = View.GONE
            handleContentView.visibility = View.GONE
            taskEndDateView.visibility = View.GONE
            attach_read2.visibility = View.GONE
            feedback_btn.visibility = View.GONE
        } else if (taskType == "jb") {
            dbTaskName.visibility = View.GONE
            taskNumsView.visibility = View.GONE
            task_list_btn_ll.visibility = View.GONE
        } else if (taskType == "fb") {
            dbName.visibility = View.GONE
            dbTaskName.visibility = View.GONE
            handleContentView.visibility = View.GONE
            taskNumsView.visibility = View.GONE
            task_list_btn_ll.visibility = View.GONE
        }

        // taskName appears in both taskNameView and dbTaskName, and the type branch above decides
        // which of them stays visible.
        taskNameView.text = "任务名称：$taskName"
        // Null or empty names show 无 instead.
        if (TextUtils.isEmpty(handleUserName)) {
            dbName.text = "督办人：无"
        } else {
            dbName.text = "督办人：$handleUserName"
        }
        dbTaskName.text = "督办任务名称：$taskName"
        taskClassView.text = "督办类别: $taskClass"

        // A known class code replaces the raw-code label set just above. Any other code keeps the
        // raw value after "督办类别: ", which uses an ASCII colon.
        if (taskClass == "zywj") {
            taskClassView.text = "督办类别：重要文件"
        } else if (taskClass == "zyhy") {
            taskClassView.text = "督办类别：重要会议"
        } else if (taskClass == "ldps") {
            taskClassView.text = "督办类别：领导批示"
        } else if (taskClass == "wslyb") {
            taskClassView.text = "督办类别：网友留言和涉稳信息"
        } else if (taskClass == "ldjbsx") {
            taskClassView.text = "督办类别：领导交办事项"
        } else if (taskClass == "zdgz") {
            taskClassView.text = "督办类别：重点工作"
        }

        // Null, empty, or any value containing the text "null" (for example "null") leaves the
        // label with only its prefix. `or` evaluates both sides, and the safe call keeps the right
        // side false for null.
        if (handleContent.isNullOrEmpty() or (handleContent?.contains("null") == true)) {
            handleContentView.text = "督办内容："
        } else {
            handleContentView.text = "督办内容：$handleContent"
        }

        // The same rule applies here, except that a blank count shows 0 rather than an empty
        // value.
        if (taskNums.isNullOrEmpty() or (taskNums?.contains("null") == true)) {
            taskNumsView.text = "清单条数：0"
        } else {
            taskNumsView.text = "清单条数：$taskNums"
        }

        if (taskStartDate.isNullOrEmpty() or (taskStartDate?.contains("null") == true)) {
            taskStartDateView.text = "任务开始时间："
        } else {
            taskStartDateView.text = "任务开始时间：$taskStartDate"
        }

        if (taskEndDate.isNullOrEmpty() or (taskEndDate?.contains("null") == true)) {
            taskEndDateView.text = "任务完成时间："
        } else {
            taskEndDateView.text = "任务完成时间：$taskEndDate"
        }

        // For "db", isFinish 1 wins over taskStatus. Otherwise in_time, finish and out_time map to
        // their labels, and anything else maps to 未开始. Example: isFinish -100 with taskStatus
        // "out_time" gives 超时 in red.
        if (taskType == "db") {
            if (isFinish == 1) {
                taskStatusView.text = "已办结"
                taskStatusView.setTextColor(resources.getColor(R.color.supervision_blue))
            } else {
                if (taskStatus == "in_time") {
                    taskStatusView.text = "进行中"
                    taskStatusView.setTextColor(resources.getColor(R.color.supervision_green))
                } else if (taskStatus == "finish") {
                    taskStatusView.text = "已办结"
                    taskStatusView.setTextColor(resources.getColor(R.color.supervision_blue))
                } else if (taskStatus == "out_time") {
                    taskStatusView.text = "超时"
                    taskStatusView.setTextColor(resources.getColor(R.color.supervision_red))
                } else {
                    taskStatusView.text = "未开始"
                    taskStatusView.setTextColor(resources.getColor(R.color.md_menu_list_item_text_color))
                }
            }
        } else if (taskType == "jb") {
            // For "jb", isFinish is ignored. Within in_time, isOvertime 1 gives 已超时 in red and 0
            // gives 即将超时 in yellow. Any other value, such as -100 from a missing extra, gives 进行中
            // in green.
            if (taskStatus == "in_time") {
                if (isOvertime == 1) {
                    taskStatusView.text = "已超时"
                    taskStatusView.setTextColor(resources.getColor(R.color.supervision_red))
                } else if (isOvertime == 0) {
                    taskStatusView.text = "即将超时"
                    taskStatusView.setTextColor(resources.getColor(R.color.supervision_yellow))
                } else {
                    taskStatusView.text = "进行中"
                    taskStatusView.setTextColor(resources.getColor(R.color.supervision_green))
                }
            } else if (taskStatus == "finish") {
                taskStatusView.text = "已办结"
                taskStatusView.setTextColor(resources.getColor(R.color.supervision_blue))
            } else {
                taskStatusView.text = "未开始"
                taskStatusView.setTextColor(resources.getColor(R.color.md_menu_list_item_text_color))
            }
        } else if (taskType == "fb") {
            // For "fb", isFinish 1 wins as it does for "db". Otherwise out_time follows the "db"
            // rule and in_time follows the "jb" rule. An unknown taskType leaves the status view
            // as the layout defines it.
            if (isFinish == 1) {
                taskStatusView.text = "已办结"
                taskStatusView.setTextColor(resources.getColor(R.color.supervision_blue))
            } else {
                if (taskStatus == "out_time") {
                    taskStatusView.text = "超时"
                    taskStatusView.setTextColor(resources.getColor(R.color.supervision_red))
                } else if (taskStatus == "in_time") {
                    if (isOvertime == 1) {
                        taskStatusView.text = "已超时"
                        taskStatusView.setTextColor(resources.getColor(R.color.supervision_red))
                    } else if (isOvertime == 0) {
                        taskStatusView.text = "即将超时"
                        taskStatusView.setTextColor(resources.getColor(R.color.supervision_yellow))
                    } else {
                        taskStatusView.text = "进行中"
                        taskStatusView.setTextColor(resources.getColor(R.color.supervision_green))
                    }
                } else if (taskStatus == "finish") {
                    taskStatusView.text = "已办结"
                    taskStatusView.setTextColor(resources.getColor(R.color.supervision_blue))
                } else {
                    taskStatusView.text = "未开始"
                    taskStatusView.setTextColor(resources.getColor(R.color.md_menu_list_item_text_color))
                }
            }
        }

        // 合并的附件列表
        recyclerview1?.setLayoutManager(LinearLayoutManager(this@SupervisionListDetailActivity))
        // Both adapters are built before initData runs, so its notify calls reach them; the merged
        // adapter also receives mId.
        attachListAdapter = MergedFileListAdapter(
            this@SupervisionListDetailActivity,
            fileListBeanList,
            dbFileListBeanList,
            mId
        )
        attachListAdapter?.let { recyclerview1?.setAdapter(it) }
        // 附件列表
        recyclerview2?.setLayoutManager(LinearLayoutManager(this@SupervisionListDetailActivity))
        attachFileListAdapter = FileListAdapter(
            this@SupervisionListDetailActivity,
            fileListBeanList
        )
        attachFileListAdapter?.let { recyclerview2?.setAdapter(it) }

        initData()
    }

    /**
     * Returns the field's list object itself, so callers see the contents that requestData later
     * clears and refills.
     */
    internal fun getFileListBeanList(): List<ApprovalForm.FormItem> {
        return fileListBeanList
    }

    /**
     * Replaces only this field: the adapters built in initViews keep the list they were given
     * then, while later refills in requestData act on the new list.
     */
    internal fun setFileListBeanList(fileListBeanList: MutableList<ApprovalForm.FormItem>) {
        this.fileListBeanList = fileListBeanList
    }

    internal fun getDbFileListBeanList(): List<ApprovalForm.FormGroup> {
        return dbFileListBeanList
    }

    /**
     * The same applies here: MergedFileListAdapter keeps the list it received in initViews, while
     * requestData refills whatever list this field holds.
     */
    internal fun setDbFileListBeanList(dbFileListBeanList: MutableList<ApprovalForm.FormGroup>) {
        this.dbFileListBeanList = dbFileListBeanList
    }

    /**
     * Reads the label text written in initViews rather than taskStatus. For types other than "db",
     * the three in-progress labels (进行中, 即将超时, 已超时) get menu_jiaoban, and anything else, such as
     * 已办结, 超时 or 未开始, gets menu_jiaoban_2. Renaming those labels in initViews changes which menu
     * appears.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (taskType == "db") { // 督办
            menuInflater.inflate(R.menu.menu_duban, menu)
        } else {
            val status = taskStatusView.text.toString()
            if (status == "进行中") {
                menuInflater.inflate(R.menu.menu_jiaoban, menu)
            } else if (status == "即将超时") {
                menuInflater.inflate(R.menu.menu_jiaoban, menu)
            } else if (status == "已超时") {
                menuInflater.inflate(R.menu.menu_jiaoban, menu)
            } else {
                menuInflater.inflate(R.menu.menu_jiaoban_2, menu)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration in initViews, so the receiver does not outlive this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    /**
     * Home closes the screen and returns true. The task list button opens
     * SupervisionTaskListActivity with mId and taskStatus, then still returns the superclass
     * result.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        } else if (item?.itemId == R.id.task_list_btn) {
            Intent(
                this@SupervisionListDetailActivity,
                SupervisionTaskListActivity::class.java
            ).run {
                putExtra("mId", mId)
                putExtra("taskStatus", taskStatus)
                startActivity(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
