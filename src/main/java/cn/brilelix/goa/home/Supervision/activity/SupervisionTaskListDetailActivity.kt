/*
 * Shows the details of one supervision task. initViews copies the task fields from the launching
 * Intent into private fields and fills the header TextViews. It turns the status code plus the
 * overtime flag into a status label, binds a FileListAdapter over taskItems, and starts a load.
 * getTaskList runs requestTaskList inside createNewJob, which fetches the form by supervisionId,
 * copies its groups into taskItems and refreshes the adapter. Failures are shown as toasts, except
 * coroutine cancellation, which is only printed.
 */
package cn.brilelix.goa.home.Supervision.activity

import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.resources.ResourceIds
import app.attach.list.FileListAdapter
import approval.model.ApprovalForm
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await

class SupervisionTaskListDetailActivity : BaseActivity(), LSRecyclerViewContainer.RefreshListener {


    //任务id
    private var supervisionId : Int = 0
    //任务内容
    private var taskContent : String? = null
    //牵头单位
    private var leadUnitName : String? = null
    //开始时间
    private var startDate : String? = null
    //结束时间
    private var endDate : String? = null
    //完成时限
    private var overDate : String? = null
    //任务状态
    private var taskStatusCode : String? = null
    //是否已经超时
    private var overTimeState : Int = 0

    var fileBean : ApprovalForm ? = null
    private var attachListAdapter: FileListAdapter? = null
    /**
     * The adapter gets this same list object, so it is only ever cleared and refilled in place and
     * never reassigned.
     */
    private val taskItems = ArrayList<ApprovalForm.FormItem>()

    override fun layoutId(): Int {
        return R.layout.supervision_task_list_detail_layout
    }

    //获取任务列表接口
    suspend fun requestTaskList(pageSize: Int) {
        // Sends a single "id" parameter built from supervisionId, so a missing "mId" extra is
        // requested as "-10001". Status 1 means success, and a null result falls to the toast
        // branch.
        try {
            var params = LinkedHashMap<String, String>()
            params.put("id",supervisionId.toString())
            val bodyGet = RetrofitClients.createDevService().getById(params)
            val result: DataWrapper<ApprovalForm>? = bodyGet.await()
            if (result?.status == 1) {
                //http请求结果
                val data = result.data?.groups
                val container = findViewById<LSRecyclerViewContainer>(ResourceIds.recyclerview)
                // Null or empty groups only hide the list, so taskItems keeps whatever it held
                // from an earlier load.
                if (data == null || data.isEmpty()) {
                    container!!.setVisibility(View.GONE)

                } else {
                    container!!.setVisibility(View.VISIBLE)
                    // Clearing and then adding to the list keeps it as the same instance the
                    // adapter is reading.
                    taskItems.clear()
                    result.data?.groups?.let {
                        taskItems.addAll(it)
                    }
                    attachListAdapter?.notifyDataSetChanged()
                }

            } else {
                ToastUtils.showShort(result?.desc)
            }

        } catch (httpException: HttpException) {
            ToastUtils.showLong("服务器错误：${httpException.code()}， ${httpException.message()}")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // Cancelling the coroutine lands here too; it is printed but not shown to the user.
            if (throwable !is java.util.concurrent.CancellationException) {
                ToastUtils.showLong("加载失败：${throwable.message ?: throwable.javaClass.simpleName}")
            }
        }
    }

    /**
     * requestTaskList catches every Throwable, so the notify and finishRefresh below run after
     * both success and failure. finishRefresh is called on the view found under
     * recycler_container, which is a different id from the recyclerview holding the adapter, and a
     * null lookup is skipped.
     */
    fun getTaskList() {
        createNewJob {
            requestTaskList(10)
            attachListAdapter?.notifyDataSetChanged()
            val container = findViewById<LSRecyclerViewContainer>(ResourceIds.recycler_container)
            container?.finishRefresh()
        }
    }

    fun reloadTaskList() {
        getTaskList()
    }


    override fun initViews() {

        val toolbar = findViewById<TintToolbar>(ResourceIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val searchBtn = findViewById<ImageButton>(ResourceIds.nav_search)
        searchBtn.visibility = View.GONE

        // Missing int extras default to -10001. The "id1" and "taskId" reads below discard their
        // values.
        supervisionId = intent.getIntExtra("mId",-10001)
        intent.getIntExtra("id1",-10001)
        taskContent = intent.getStringExtra("taskItemContent")
        leadUnitName = intent.getStringExtra("leadUnitName")
        startDate = intent.getStringExtra("taskStartDate")
        endDate = intent.getStringExtra("taskEndDate")
        overDate = intent.getStringExtra("taskOverDate")
        taskStatusCode = intent.getStringExtra("taskStatus")
        overTimeState = intent.getIntExtra("isOverTime",-10001)
        intent.getIntExtra("taskId",-10001)


        val toolbar_title = findViewById<TextView>(ResourceIds.toolbar_title)
        // taskContent is nullable, and toString() on null gives the text "null", so a missing
        // extra shows "null" in the title and content lines.
        toolbar_title.text = taskContent.toString()
        //任务内容
        val taskItemContent = findViewById<TextView>(ResourceIds.taskItemContent)
        taskItemContent.text = "督办任务内容："+taskContent.toString()
        //牵头单位
        val leadUnit = findViewById<TextView>(ResourceIds.leadUnitName)
        leadUnit.text = "牵头单位："+leadUnitName.toString()
        //开始时间
        if(!TextUtils.isEmpty(startDate) && startDate!="null"){
            val startDateText = findViewById<TextView>(ResourceIds.taskStartDate)
            startDateText.text = "开始时间："+startDate.toString()
        }else{
            val startDateText = findViewById<TextView>(ResourceIds.taskStartDate)
            startDateText.text = "开始时间："

        }
        //结束时间
        if(!TextUtils.isEmpty(endDate)&& endDate!="null"){
            val endDateText = findViewById<TextView>(ResourceIds.taskEndDate)
            endDateText.text = "完成时间："+endDate.toString()
        }else{
            val endDateText = findViewById<TextView>(ResourceIds.taskEndDate)
            endDateText.text = "完成时间："

        }

        if(!TextUtils.isEmpty(overDate)&& overDate!="null"){
            val overDateText = findViewById<TextView>(ResourceIds.taskOverDate)
            overDateText.text = "完成时限："+overDate.toString()
        }else{
            val overDateText = findViewById<TextView>(ResourceIds.taskOverDate)
            overDateText.text = "完成时限："

        }

        // For "in_time", overTimeState 1 shows overdue and 0 shows nearly overdue. Any other
        // value, including the -10001 default, shows in progress. Status codes not listed here
        // leave the layout's own text unchanged.
        if(taskStatusCode =="befor_time"){
            //未督办
            val taskStatus = findViewById<TextView>(ResourceIds.taskStatus)
            taskStatus.text = "未督办"
        }else if(taskStatusCode == "in_time"){
            //进行中
            if(overTimeState == 1){
                val taskStatus = findViewById<TextView>(ResourceIds.taskStatus)
                taskStatus.text = "已超时"
            }else if(overTimeState == 0){
                val taskStatus = findViewById<TextView>(ResourceIds.taskStatus)
                taskStatus.text = "即将超时"
            }else{
                val taskStatus = findViewById<TextView>(ResourceIds.taskStatus)
                taskStatus.text = "进行中"
            }

        }else if(taskStatusCode == "finish"){
            //已办结
            val taskStatus = findViewById<TextView>(ResourceIds.taskStatus)
            taskStatus.text = "已办结"
        }else if(taskStatusCode == "recall"){
            //已撤销
            val taskStatus = findViewById<TextView>(ResourceIds.taskStatus)
            taskStatus.text = "已撤销"

        }


        val container = findViewById<LSRecyclerViewContainer>(ResourceIds.recyclerview)
        container?.setLayoutManager(LinearLayoutManager(this))

        // The adapter is created before reloadTaskList, so the notifyDataSetChanged calls after
        // loading reach it.
        attachListAdapter = FileListAdapter(this, taskItems)

        attachListAdapter?.let {
            val container = findViewById<LSRecyclerViewContainer>(ResourceIds.recyclerview)
            container?.setAdapter(it)
        }

        reloadTaskList()

    }


    /**
     * Both refresh callbacks are empty, so the list is loaded only once, from initViews.
     */
    override fun onRefresh() {

    }


    /**
     * Returning true makes the inflated menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_lsqk,menu)
        return true
    }


    override fun onLoadMore() {
    }

    /**
     * The home arrow closes the screen, and workable_situation is consumed with no action. A null
     * item or any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem ?): Boolean {
        if (item != null) {
            when (item.itemId) {
                android.R.id.home -> {
                    finish()
                    return true
                }
                R.id.workable_situation -> {
                    return true
                }
                else -> {
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
