/*
 * Shows the possible next steps of a workflow task, lets the user pick one and its handlers, and
 * submits it to the server. initViews reads the task ids, an optional process item and a shared
 * params map from the intent, and leaves at once if activityId is missing. setupRecyclerView adds
 * a footer commit button and starts a refresh, and getNextActivities fills activityList with the
 * first entry preselected. Handler picks come back through onActivityResult and are stored on the
 * selected items. submit then chooses processComplete, processStart or processRun; each validates
 * with checkSelection, writes into params with fillRequestParams and posts, and on status 1
 * finishes and broadcasts "finished".
 */
package cn.brilelix.goa.home.doc.activity

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import app.doc.adapter.NextActivityAdapter
import app.network2.RetrofitClients
import app.common.listener.HeaderFooterAdapter
import app.ui.common.setLoadMoreListener
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.doc.model.NextActivityItem
import cn.brilelix.goa.home.doc.model.ProcessListItem
import cn.brilelix.goa.pick.preson.model.HandOrganItem
import cn.brilelix.goa.pick.preson.model.HandRulerItem
import cn.brilelix.goa.pick.preson.model.HandlePersonsItem
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_recyclerview_with_refresh.*
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

class DocNextStepActivity : BaseActivity(), RefreshListener {

    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place and
     * never replaced. The selected flags on its items are the state that submit and the process
     * methods read.
     */
    private val activityList = arrayListOf<NextActivityItem>()
    private var adapter: NextActivityAdapter? = null

    var activityId: String? = null
    var taskId: String? = null
    var procInstId: String? = null

    /**
     * Map from the intent that every submit writes into. Keys from an earlier attempt stay in it.
     * If the extra is absent it stays null, so every put does nothing and no request is sent.
     */
    var params: HashMap<String, String>? = null

    /**
     * When present, submit starts a new process with processStart instead of advancing an existing
     * one with processRun.
     */
    private var processListItem: ProcessListItem? = null // 流程信息，用于流程发起

    /**
     * Footer view that holds the commit button, which submit disables while a request runs.
     */
    private var footer: View? = null

    /**
     * Finishes the screen and then sends a local broadcast with the action "finished" for
     * receivers registered with LocalBroadcastManager.
     */
    fun finishWithResult() {
        finish()
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("finished"))
    }

    /**
     * Keeps only organs marked selected and uses organId as both the item id and organId. A null
     * list gives an empty result.
     */
    fun organsToSelectItems(organs: List<HandOrganItem>?): List<SelectItem> {
        val selectItems = arrayListOf<SelectItem>()
        organs?.filter { it.selected }?.forEach {
            selectItems.add(
                SelectItem(
                    it.organName,
                    it.organId.toString(),
                    organId = it.organId.toString()
                )
            )
        }
        return selectItems
    }

    /**
     * Keeps only selected roles and fills only name and id, so no organ or user fields are set.
     */
    fun rolesToSelectItems(roles: List<HandRulerItem>?): List<SelectItem>{
        val selectItems = arrayListOf<SelectItem>()
        roles?.filter { it.selected }?.forEach {
            selectItems.add(
                SelectItem(
                    it.roleName,
                    it.roleId.toString()
                )
            )
        }
        return selectItems
    }

    /**
     * A null list, or one with no selected person, gives an empty result, which checkSelection
     * reports as a missing handler.
     */
    fun personsToSelectItems(persons: List<HandlePersonsItem>?): List<SelectItem>{
        val selectItems = arrayListOf<SelectItem>()
        // Both the item id and userId carry userId; the organ and unit fields come from the
        // same person.
        persons?.filter { it.selected }?.forEach {
            selectItems.add(
                SelectItem(
                    it.personName,
                    it.userId.toString(),
                    organId = it.organId.toString(),
                    userId = it.userId.toString(),
                    organName =  it.organName,
                    personName = it.personName,
                    unitId = it.unitId,
                    unitName = it.unitName
                )
            )
        }
        return selectItems
    }

    /**
     * Copies the chosen step into params. elementId and canPeriodicAgent are sent as their toInt()
     * values. Receivers come either from the user's picks or from the step's own handler lists.
     * activityId and taskId are written last, so they override any same-named keys. A null item
     * adds only those two keys.
     */
    fun fillRequestParams(item: NextActivityItem?) {
        item?.elementId?.let { params?.put("elementId", it.toInt().toString()) }
        item?.name?.let { params?.put("nextActivityName", it) }
        item?.participation?.let { params?.put("participation", it) }
        item?.defaultTransact?.let { params?.put("transactType", it) }
        // isAgency is only ever set here, never removed, so a "1" from an earlier submit stays in
        // the map.
        if (item?.agentEnable == true) {
            params?.put("isAgency", "1")
        }
        item?.canPeriodicAgent?.let { params?.put("canPeriodicAgent", it.toInt().toString()) }
        item?.limitDate?.let { params?.put("duedate", it) }
        // Picked lists are serialized as returned by the picker. Otherwise the handle lists are
        // reduced to their selected entries first.
        if (item?.isNeedSelect == true) {
            item.selectedPerson?.let { params?.put("receivers", Gson().toJson(it)) }
            item.selectedOrgans?.let { params?.put("recOrgans", Gson().toJson(it)) }
            item.selectedRoles?.let { params?.put("recRoles", Gson().toJson(it)) }
        } else {
            item?.handlePersons?.let { params?.put("receivers", Gson().toJson(personsToSelectItems(it))) }
            item?.handleRoles?.let { params?.put("recRoles", Gson().toJson(rolesToSelectItems(it))) }
            item?.handleOrgans?.let { params?.put("recOrgans", Gson().toJson(organsToSelectItems(it))) }
        }

        activityId?.let { params?.put("activityId", it) }
        taskId?.let { params?.put("taskId", it) }
    }

    /**
     * Shows a toast and returns false when a required handler set is empty. With isNeedSelect,
     * participation is matched by case-insensitive substring: for example, "crossDepUser" contains
     * "user" and so needs selectedPerson. A single value can trigger more than one check. A null
     * item takes the else branch, matches no case and passes.
     */
    fun checkSelection(item: NextActivityItem?) : Boolean {
        if (item?.isNeedSelect == true) {
            if (item.participation?.contains("user", true) == true) {
                if (item.selectedPerson.isNullOrEmpty()) {
                    ToastUtils.showShort("请选择至少一位办理人")
                    return false
                }
            }
            if (item.participation?.contains("role", true) == true) {
                if(item.selectedRoles.isNullOrEmpty()) {
                    ToastUtils.showShort("请选择至少一位办理角色")
                    return false
                }
            }
            // "dept" is compared exactly because it does not contain "organ".
            if (item.participation?.contains("organ", true) == true || item.participation == "dept") {
                if(item.selectedOrgans.isNullOrEmpty()) {
                    ToastUtils.showShort("请选择至少一位办理部门")
                    return false
                }
            }
        } else {
            // Exact matches only, and any other participation passes without a check. A null
            // handle list skips the let block and also passes. On success, each case also writes
            // its receivers into params.
            when(item?.participation) {
                "candidate" -> // 办理人
                    item.handlePersons?.let {
                        val receivers = personsToSelectItems(it)
                        if (receivers.isEmpty()) {
                            ToastUtils.showShort("请选择至少一位办理人")
                            return false
                        }
                        params?.put("receivers", Gson().toJson(receivers))
                    }
                "recOrgans" -> // 办理部门
                    item.handleOrgans?.let {
                        val selectItems = organsToSelectItems(it)
                        if (selectItems.isEmpty()) {
                            ToastUtils.showShort("请选择至少一位办理部门")
                            return false
                        }
                        params?.put("recOrgans", Gson().toJson(selectItems))
                    }
                "role" -> // 办理角色
                    item.handleRoles?.let {
                        val selectItems = rolesToSelectItems(it)
                        if (selectItems.isEmpty()) {
                            ToastUtils.showShort("请选择至少一位办理角色")
                            return false
                        }
                        params?.put("recRoles", Gson().toJson(selectItems))
                    }
            }
        }
        return true
    }

    /**
     * Picks the last item that is selected and has isEndActivity exactly false, so items with a
     * null flag are ignored. If none matches, next is null and the request is still sent with the
     * existing params.
     */
    suspend fun processRun() {
        var next: NextActivityItem? = null
        activityList.forEach { if (it.selected && it.isEndActivity == false) next = it }
        if (!checkSelection(next)) return
        fillRequestParams(next)
        LogUtils.d(params)
        try {
            // A null params map means no request is sent and response stays null.
            val response = params?.let { RetrofitClients.createDevService().processRun(it).await() }
            // Status 1 is success. Any other status, or no response, shows the server's desc.
            when (response?.status) {
                1 -> {
                    ToastUtils.showShort("办理成功")
                    finishWithResult()
                } else -> ToastUtils.showShort(response?.desc)
            }
        } catch (e: HttpException) {
            // HTTP errors are shown with their code. Other failures are logged and shown as a
            // network error.
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            // Cancelled jobs are only printed, not toasted. Because every Throwable is caught, the
            // method returns normally and the caller's cleanup still runs.
            t.printStackTrace()
            if (t !is CancellationException) ToastUtils.showLong("网络错误：${t.message}")
        }
    }

    /**
     * Same step choice as processRun. The process id and form fields are added after
     * fillRequestParams, so they win over any same-named keys.
     */
    suspend fun processStart() {
        var next: NextActivityItem? = null
        activityList.forEach { if (it.selected && it.isEndActivity == false) next = it }
        if (!checkSelection(next)) return
        fillRequestParams(next)
        LogUtils.d(params)
        try {
            processListItem?.let { params?.put("processId", it.processId.toString()) }
            // Only the first form href is sent, under the key formHref.
            processListItem?.formFristHref?.let { params?.put("formHref", it) } // 先填第一个
            processListItem?.formTitle?.let { params?.put("formTitle", it) }
            val response = params?.let { RetrofitClients.createDevService().processStart(it).await() }
            when (response?.status) {
                1 -> {
                    ToastUtils.showShort("办理成功")
                    finishWithResult()
                } else -> ToastUtils.showShort(response?.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
            if (t !is CancellationException) ToastUtils.showLong("网络错误：${t.message}")
        }
    }

    suspend fun processComplete() {
        var next: NextActivityItem? = null
        // Unlike the other two submits, this takes the last selected item whatever its
        // isEndActivity value.
        activityList.forEach { if (it.selected) next = it }
        if (!checkSelection(next)) return
        fillRequestParams(next)
        LogUtils.d(params)
        try {
            activityId?.let { params?.put("activityId", it) }
            taskId?.let { params?.put("taskId", it) }
            val response = params?.let { RetrofitClients.createDevService().processComplete(it).await() }
            when (response?.status) {
                1 -> {
                    ToastUtils.showShort("流程办结成功")
                    finishWithResult()
                } else -> ToastUtils.showShort(response?.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
            if (t !is CancellationException) ToastUtils.showLong("网络错误：${t.message}")
        }
    }

    /**
     * Each selected item with a known isEndActivity launches its own job. If several items are
     * selected, several requests are made. If none qualifies, nothing happens and the button stays
     * enabled.
     */
    fun submit() {
        activityList.forEach {
            if (it.selected && it.isEndActivity != null) {
                // The button is disabled before the job starts, so taps made while a request is
                // running do not start another submit.
                footer?.findViewById<Button>(R.id.commit)?.isEnabled = false
                if (it.isEndActivity == true) {
                    createNewJob {
                        showLoadingDialog()
                        processComplete()
                        // This runs after any outcome, because the process methods catch every
                        // failure themselves.
                        hideLoadingDialog()
                        footer?.findViewById<Button>(R.id.commit)?.isEnabled = true
                    }
                } else {
                    createNewJob {
                        showLoadingDialog()
                        // Note that the process method chooses its step again by itself rather
                        // than using the item from this loop.
                        if (processListItem != null) processStart() else processRun()
                        hideLoadingDialog()
                        footer?.findViewById<Button>(R.id.commit)?.isEnabled = true
                    }
                }
            }
        }
    }

    /**
     * Builds its own local map, separate from the params field, and sends activityId under the key
     * elementId. On status 1 with data, the list is replaced and its first entry preselected. With
     * null data or an error, the old list is kept.
     */
    suspend fun getNextActivities() {
        try {
            val params = hashMapOf<String, String>()
            activityId?.let { params.put("elementId", it) } // activityId 作为 elementId 传递
            taskId?.let { params.put("taskId", it) }
            procInstId?.let { params.put("procInstId", it) }
            val response =
                RetrofitClients.createDevService().getNextActivities(params).await()
            when (response.status) {
                1 -> {
                    response.data?.let {
                        activityList.clear()
                        activityList.addAll(it)
                        if (activityList.size >= 1) activityList[0].selected = true
                    }
                }
                else -> ToastUtils.showShort(response.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
            if (t !is CancellationException) ToastUtils.showLong("网络错误：${t.message}")
        }
    }

    fun getData() {
        createNewJob {
            getNextActivities()
            // Refreshes the adapter and ends the refresh animation after every fetch, because
            // failures are already handled inside getNextActivities.
            adapter?.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
    }

    /**
     * The adapter is wrapped so the commit button appears as a list footer.
     */
    fun setupRecyclerView() {
        adapter = NextActivityAdapter(this, activityList)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Load-more also calls onRefresh, so reaching the end reloads the whole list instead of
        // fetching another page.
        recyclerView.setLoadMoreListener(this::onRefresh)
        // 添加footerview，按钮
        footer = LayoutInflater.from(this).inflate(R.layout.layout_next_step_footer, recyclerView, false)
        footer?.findViewById<Button>(R.id.commit)?.setOnClickListener {
            submit()
        }
        val wrapperAdapter = HeaderFooterAdapter(adapter)
        wrapperAdapter.addFooter(footer)
        recyclerView.adapter = wrapperAdapter

        refresh_layout.setOnPullListener(this)
        // Called last, once the adapters and the pull listener are set.
        refresh_layout.autoRefresh() // 自动刷新
    }


    override fun layoutId(): Int {
        return R.layout.activity_recyclerview_with_refresh
    }

    override fun initViews() {

        // Optional; its presence makes submit start a process.
        processListItem = intent.getParcelableExtra<ProcessListItem>("processItem")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "下一步"
        nav_search.visibility = View.GONE

        activityId = intent.getStringExtra("activityId")
        taskId = intent.getStringExtra("taskId")
        procInstId = intent.getStringExtra("procInstId")
        // Unchecked cast; a missing extra leaves params null.
        @Suppress("UNCHECKED_CAST")
        params = intent.getSerializableExtra("params") as HashMap<String, String>?


        if (activityId == null) {
            // activityId is required as the elementId for getNextActivities, so the screen leaves
            // before the list is built.
            ToastUtils.showShort("数据有误，请重试")
            finish()
            return
        }
        setupRecyclerView()
    }

    override fun onMoveRefreshView(distance: Int) {
    }

    override fun onMoveTarget(distance: Int) {
    }

    /**
     * Both pull-to-refresh and load-more reload everything through here.
     */
    override fun onRefresh() {
        getData()
    }

    /**
     * Request 1001 returns the picked SelectItems under "data". They are stored on every selected
     * item according to its participation: "dept" to organs, "role" to roles and the three user
     * kinds to persons. Other values are ignored, and a non-OK result keeps the earlier picks. A
     * null data intent sets the matching field to null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1001 -> if (Activity.RESULT_OK == resultCode) {
                val selectedItems = data?.getParcelableArrayListExtra<SelectItem?>("data")
                activityList.filter { it.selected }.forEach {
                    when (it.participation) {
                        "dept" -> it.selectedOrgans = selectedItems
                        "role" -> it.selectedRoles = selectedItems
                        "inDepUser", "crossDepUser", "deptUser" -> it.selectedPerson = selectedItems
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
