/*
 * Loads the possible next steps of an approval, lets the user pick one and its receivers, then
 * submits the choice to the server. initViews reads procInstId, a params map and an optional
 * process item from the intent, then builds the list, and the pull refresh loads nextActivities
 * through getNextActivities. Receivers picked on another screen come back through onActivityResult
 * and are stored on the selected items. commit chooses complete, start or run; start and run first
 * copy the selected item into params, and any success finishes the screen with a local broadcast.
 */
package cn.brilelix.goa.home.cyridor.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.doc.adapter.NextActivityAdapter
import app.network2.RetrofitClients
import app.common.listener.HeaderFooterAdapter
import app.ui.common.setLoadMoreListener
import app.pick.callback.RefreshListener
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.cyridor.model.ApprovalTypeItem
import cn.brilelix.goa.home.doc.model.ApprovalNextActivityItem
import cn.brilelix.goa.home.doc.model.NextActivityItem
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import retrofit2.HttpException
import retrofit2.await

/**
 * 审批 下一步 页面
 */
class ApprovalNextStepActivity : BaseActivity(), RefreshListener {
    private var processInstId: String? = null
    /**
     * Map from the intent that is also the request body for every submit call;
     * putSelectedItemParams writes into it, so keys stay from one submit to the next.
     */
    private var params: HashMap<String, String>? = null
    private var adapter: NextActivityAdapter? = null
    private var processListItem: ApprovalTypeItem? = null
    /**
     * Shared with NextActivityAdapter by reference, so it is cleared and refilled in place rather
     * than replaced.
     */
    private val nextActivities: ArrayList<NextActivityItem> = ArrayList()

    suspend fun getNextActivities() {
        try {
            val map = hashMapOf<String, String>()
            // Intent keys are renamed for the request: activityId is sent as elementId. Missing
            // values are left out of the map.
            params?.get("activityId")?.let {
                map.put("elementId", it)
            }
            params?.get("taskId")?.let {
                map.put("taskId", it)
            }
            processInstId?.let {
                map.put("procInstId", it)
            }
            // 下一节点
            val wrapper = RetrofitClients.createDevService().getApprovalNextActivities(map).await()
            // Status 1 means success; otherwise the server's desc is shown.
            if (wrapper.status == 1) {
                val dataList: List<ApprovalNextActivityItem>? = wrapper.data
                // A null data list keeps the old items; a non-null list replaces them, even when
                // it is empty.
                if (dataList != null) {
                    nextActivities.clear()
                    for (i in dataList) {
                        nextActivities.add(i.convertToNexActivityItem())
                    }
                    // Preselects the first step so commit has a target by default: with three
                    // steps, item 0 starts selected.
                    if (nextActivities.size >= 1) {
                        nextActivities[0].selected = true
                    }
                }
            } else {
                ToastUtils.showShort(wrapper.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 提交 办结
     */
    suspend fun processComplete() {
        try {
            // With null params no request is made, wrapper is null and the else branch shows a
            // null desc.
            val wrapper = params?.let { RetrofitClients.createDevService().approvalComplete(it).await() }
            if (wrapper?.status == 1) {
                ToastUtils.showShort("办结成功")
                finishWithBroadcast()
            } else {
                ToastUtils.showShort(wrapper?.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 提交 办理
     */
    suspend fun processRun() {
        // Runs before the try, so the chosen node and receivers are in params before the request.
        putSelectedItemParams()
        try {
            val wrapper = params?.let { RetrofitClients.createDevService().approvalProcessRun(it).await() }
            if (wrapper?.status == 1) {
                ToastUtils.showShort("办理成功")
                finishWithBroadcast()
            } else {
                ToastUtils.showShort(wrapper?.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 提交 启动流程
     */
    suspend fun processStart() {
        putSelectedItemParams()
        // processId is added only when the screen was opened with a process item, which is the
        // start case.
        processListItem?.processId?.let { params?.put("processId", it.toString()) }
        try {
            val wrapper = params?.let { RetrofitClients.createDevService().approvalProcessStart(it).await() }
            if (wrapper?.status == 1) {
                ToastUtils.showShort("办理成功")
                finishWithBroadcast()
            } else {
                ToastUtils.showShort(wrapper?.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Each selected item starts its own job; items whose isEndActivity is null are skipped and
     * submit nothing.
     */
    fun commit() {
        for (item in nextActivities) {
            if (!item.selected) {
                continue
            }
            item.isEndActivity?.let {
                if (it) {
                    // 办结
                    createNewJob {
                        showLoadingDialog()
                        processComplete()
                        hideLoadingDialog()
                    }
                } else {
                    createNewJob {
                        showLoadingDialog()
                        // The process item from the intent decides between starting a new process
                        // and running the current task.
                        if (processListItem != null) {
                            // 启动流程
                            processStart()
                        } else {
                            // 办理
                            processRun()
                        }
                        hideLoadingDialog()
                    }
                }
            }
        }
    }

    override fun onMoveTarget(distance: Int) {

    }

    /**
     * finishRefresh runs after every load attempt, since getNextActivities catches its own errors.
     */
    fun getData() {
        createNewJob {
            getNextActivities()
            adapter?.notifyDataSetChanged()
            findViewById<LSPullRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }
    }

    override fun onRefresh() {
        getData()
    }

    override fun onMoveRefreshView(distance: Int) {

    }

    override fun layoutId(): Int {
        return R.layout.activity_recyclerview_with_refresh
    }

    override fun initViews() {
        setSupportActionBar(findViewById<TintToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.toolbar_title).text = "下一步"
        findViewById<ImageButton>(R.id.nav_search).visibility = View.GONE

        processInstId = intent.getStringExtra("procInstId")
        // Unchecked cast; a missing extra leaves params null, and then no submit sends a request.
        params = intent.getSerializableExtra("params") as HashMap<String, String>?
        processListItem = intent.getParcelableExtra("processItem")

        initRecyclerView()
    }

    fun initRecyclerView() {
        // Built before any data arrives, over the same nextActivities list that getNextActivities
        // fills.
        adapter = NextActivityAdapter(this, nextActivities)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ApprovalNextStepActivity)
            // Load more just reloads the whole list.
            setLoadMoreListener(this@ApprovalNextStepActivity::onRefresh)
            val footer = LayoutInflater.from(this@ApprovalNextStepActivity).inflate(R.layout.layout_next_step_footer, this, false)
            footer.findViewById<Button>(R.id.commit).setOnClickListener {
                commit()
            }
            // The step adapter is wrapped so the commit button sits below the list as a footer.
            val footerAdapter = HeaderFooterAdapter(this@ApprovalNextStepActivity.adapter)
            footerAdapter.addFooter(footer)
            adapter = footerAdapter
        }

        findViewById<LSPullRefreshLayout>(R.id.refresh_layout).run {
            setOnPullListener(this@ApprovalNextStepActivity)
            // autoRefresh is the only start of the first load; nothing else calls getData here.
            autoRefresh()
        }
    }

    fun putSelectedItemParams() {
        var selectedItem: NextActivityItem? = null
        // With more than one selected non-end step, the last one wins: if items 1 and 3 are
        // selected, item 3 is used.
        for (item in nextActivities) {
            if (item.selected && item.isEndActivity == false) {
                selectedItem = item
            }
        }
        selectedItem?.let {
            it.elementId?.let {
                // elementId is turned into an Int and back to text before it is sent.
                params?.put("elementId", it.toInt().toString())
            }
            it.name?.let {
                params?.put("nextActivityName", it)
            }
            it.participation?.let {
                params?.put("participation", it)
            }
            it.defaultTransact?.let {
                params?.put("transactType", it)
            }
            it.agentEnable?.let {
                params?.put("canPeriodicAgent", it.toString())
            }
            it.limitDate?.let {
                params?.put("duedate", it)
            }

            // 选中的人员、部门、角色
            it.selectedPerson?.let {
                // Each selection goes into params as a Gson JSON string under receivers, recOrgans
                // or recRoles; a null selection leaves any earlier value in place.
                val json = Gson().toJson(it)
                params?.put("receivers", json)
            }
            it.selectedOrgans?.let {
                val json = Gson().toJson(it)
                params?.put("recOrgans", json)
            }
            it.selectedRoles?.let {
                val json = Gson().toJson(it)
                params?.put("recRoles", json)
            }
        }
    }

    /**
     * The local "finished" broadcast lets other screens react once the submit has succeeded.
     */
    fun finishWithBroadcast() {
        finish()
        LocalBroadcastManager.getInstance(this@ApprovalNextStepActivity).sendBroadcast(Intent("finished"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 1001 is the picker result; the returned list is given to every selected item.
            1001 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val list = data?.getParcelableArrayListExtra<SelectItem>("data")
                    val selectedItems = ArrayList<NextActivityItem>()
                    for (item in nextActivities) {
                        if (item.selected) {
                            selectedItems.add(item)
                        }
                    }
                    for (selectedItem in selectedItems) {
                        selectedItem.participation?.let {
                            // The item's participation decides where the picks go: dept to organs,
                            // role to roles, the three user kinds to persons; other values ignore
                            // the result, and a null list clears the field.
                            when (it) {
                                "dept" -> {
                                    selectedItem.selectedOrgans = list
                                }
                                "role" -> {
                                    selectedItem.selectedRoles = list
                                }
                                "inDepUser", "crossDepUser", "deptUser" -> {
                                    selectedItem.selectedPerson = list
                                }
                            }
                        }
                    }
                    // Redraws the list so the new picks show on the selected step.
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
