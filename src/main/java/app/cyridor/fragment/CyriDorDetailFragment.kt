/*
 * Shows one approval form in a web view and runs the actions on it from footer buttons. A pull
 * refresh loads the detail (by list item and category, or by link), then the form page, then the
 * footer; the first button becomes the main button and the rest go to a bottom-sheet menu.
 * Submitting actions run validateForm, then readFormData, which stores the form JSON in formData
 * and dispatches to doNext, doComplete or doFinish. buildParams merges formData with fields of
 * detail and the taskId, every submission request starts from it, and a successful submission
 * closes the activity. The web view's file chooser and downloads are handled through
 * onActivityResult and a confirmation dialog.
 */
package app.cyridor.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import approval.adapter.ApprovalDetailAdapter
import app.base.fragment.TrackedFragment
import app.common2.ListBottomSheet
import app.common2.UrlParams
import app.network.DownloadUtils
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import app.ui.common.add10dpItemDecoration
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.cyridor.activity.ApprovalLogActivity
import cn.brilelix.goa.home.cyridor.activity.ApprovalNextStepActivity
import cn.brilelix.goa.home.cyridor.model.ApprovalDetail
import cn.brilelix.goa.home.cyridor.model.ApprovalListItem
import cn.brilelix.goa.home.cyridor.model.ButtonItem
import cn.brilelix.goa.home.doc.activity.DocBackActivity
import cn.brilelix.goa.home.doc.model.DefaultHandler
import cn.brilelix.goa.home.doc.model.DocActivity
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.goa.x5.X5WebView
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.utils.TbsLog
import retrofit2.HttpException
import retrofit2.await

class CyriDorDetailFragment : TrackedFragment(), RefreshListener {

    /**
     * List category from the arguments; requestData uses it to choose the request parameters.
     */
    var code: String? = null

    /**
     * List row that opened this screen; it supplies the ids, and the taskId when no link is given.
     */
    var approvalItem: ApprovalListItem? = null

    /**
     * Last detail loaded successfully; it is unchanged when a request fails, and every action
     * reads its ids from it.
     */
    var detail: ApprovalDetail? = null

    /**
     * When non-empty, taskId is read from this link's query instead of approvalItem, and
     * requestData fetches the detail by link whenever it is non-null.
     */
    var newMobileLink: String? = null;

    var refreshLayout: LSPullRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var footerContainer: LinearLayout? = null

    var adapter: ApprovalDetailAdapter? = null
    /**
     * JSON text returned by the form page's getData call; buildParams flattens it into request
     * parameters.
     */
    var formData: String? = null

    /**
     * Footer inflated by renderButtons; doNext disables its next button to block repeat taps.
     */
    var footerView: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        footerContainer = view.findViewById(R.id.bottom_footer)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        recyclerView = view.findViewById(R.id.recyclerView)

        initViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cyridor_detail, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        code = arguments?.getString("code")
        approvalItem = arguments?.getParcelable("data")
        newMobileLink = arguments?.getString("newMobileLink")
    }

    override fun onMoveRefreshView(toY: Int) {

    }

    override fun onRefresh() {
        loadData()
    }

    override fun onMoveTarget(toY: Int) {

    }

    /**
     * 底部按钮
     */
    private fun renderButtons() {
        // Cleared first so a reload never stacks a second footer; with no buttons the footer stays
        // empty.
        footerContainer?.removeAllViews()

        val buttons = detail?.buttons
        if (buttons.isNullOrEmpty()) return
        val inflater = LayoutInflater.from(activity!!)
        footerView = inflater.inflate(R.layout.layout_doc_signed_footer, footerContainer, false)
        footerView?.findViewById<Button>(R.id.next)?.setOnClickListener {
            // The main button always runs the first button, read from detail at tap time.
            handleButton(detail!!.buttons!![0])
        }

        val menus = arrayListOf<String>()
        // Index 0 is skipped because it is already on the main button, so menu position i stands
        // for buttons[i + 1]. Example: buttons A, B, C give next = A and menu B, C. Blank names
        // get a placeholder so the positions still line up.
        buttons.forEach { item ->
            if (buttons.indexOf(item) == 0) {
                footerView?.findViewById<Button>(R.id.next)?.text = item.name
                return@forEach
            }

            if (item.name.isNotEmpty()) {
                menus.add(item.name)
            } else {
                menus.add("未提供名称")
            }
        }
        footerView?.findViewById<Button>(R.id.more)?.setOnClickListener {
            showButtonMenu(menus)
        }
        // A single button leaves the menu empty, so the more button is hidden.
        if (detail?.buttons?.size == 1) {
            footerView?.findViewById<Button>(R.id.more)?.visibility = View.GONE
        }
        footerContainer?.addView(footerView)
    }

    private fun initViews() {
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.add10dpItemDecoration(activity!!)
        adapter = ApprovalDetailAdapter(activity!!)
        recyclerView?.adapter = adapter
        refreshLayout?.setOnPullListener(this)
        // The pull listener is set before autoRefresh, so the first load reaches onRefresh and
        // loadData.
        refreshLayout?.autoRefresh()

        setupWebView()
    }

    private fun loadData() {
        launchJob {
            // Order matters: the form page and the footer both read detail, which requestData
            // sets. If the request fails they reuse the previous detail, or do nothing while it is
            // still null.
            requestData()
            loadMobileForm()
            renderButtons()
            refreshLayout?.finishRefresh()
        }
    }

    private fun loadMobileForm() {
        detail?.let {
            val webview = requireView().findViewById<X5WebView>(R.id.webView)
            val server = RetrofitClients.url("http://10.12.4.92:8008")
            // The form address is the server base plus the relative form URL from detail.
            webview.loadUrl(server + it.mobileFormUrl)
        }
    }

    /**
     * 提交
     */
    private fun doComplete() {
        launchJob {
            showDialog()
            processComplete()
            dismissDialog()
        }
    }

    private fun handleButton(item: ButtonItem) {
        // The log and return buttons open screens directly. The three submitting codes first go
        // through validateForm, which later dispatches on the same code.
        when (item.code) {
            "view_processHistLog" -> { // 查看流程日志
                openProcessLog()
            }
            "fall_back" -> { // 退回
                openDocBack()
            }
            "step_next" -> { // 下一步
                validateForm(item.code)
            }
            "complete" -> { // 办结
                validateForm(item.code)
            }
            "finish" -> { // 办理完毕
                validateForm(item.code)
            }
            else -> {
                ToastUtils.showShort("手机端暂不支持该操作")
            }
        }
    }

    /**
     * 办毕
     */
    private fun doFinish() {
        launchJob {
            showDialog()

            // The next step type picks the action: 0 goes to doNext, 100 completes, null (failed
            // request) does nothing, and any other value finishes the task. doNext starts its own
            // job, so this job reaches dismissDialog without waiting for it.
            val step = getNextStepType()
            when (step) {
                0 -> {
                    doNext()
                }
                100 -> {
                    processComplete()
                }
                null -> {
                }
                else -> {
                    taskFinish()
                }
            }
            dismissDialog()
        }
    }

    /**
     * 下一步
     */
    private fun doNext() {
        // Disabled to block repeat taps; each path that ends the job turns it back on.
        footerView?.findViewById<Button>(R.id.next)?.isEnabled = false
        launchJob {
            showDialog()

            val complete = getTaskIsComplete()
            // An already finished task is not submitted; the page reloads to show its current
            // state instead.
            if (complete) {
                dismissDialog()
                view?.findViewById<LSPullRefreshLayout>(R.id.refresh_layout)?.autoRefresh()
                footerView?.findViewById<Button>(R.id.next)?.isEnabled = true
                return@launchJob
            }

            val params = buildParams()

            LogUtils.d(params)

            if (params.isEmpty()) {
                dismissDialog()
                footerView?.findViewById<Button>(R.id.next)?.isEnabled = true
            }

            var isNext = false
            // Automatic routing is tried only when autoToOwner is set and not 1. It goes back to
            // the owner when the activity allows it, otherwise to a non-zero previousActivityId.
            // Either call sets isNext, so the default-handler path is skipped.
            if (detail?.autoToOwner != null && detail?.autoToOwner != 1) {
                val docActivity = getApprovalActivity()
                if (docActivity?.canAutoToOwner == 1) {
                    isNext = true
                    processAutoToOwner()
                } else {
                    val id = docActivity?.previousActivityId
                    if (id != null && id != 0) {
                        isNext = true
                        processAutoToActivityHandler(id)
                    }
                }
            }

            if (!isNext) {
                val handler = getDefaultHandler4NextActivity()

                // With a suggested receiver or next activity the user confirms it in a dialog that
                // leads to processRun. Otherwise, or when the lookup fails, the next-step screen
                // lets the user choose.
                if (handler != null) {
                    val receiver = handler.receiver
                    if (!receiver.isNullOrEmpty() || handler.nextActivity != null) {
                        dismissDialog()
                        showHandlerDialog(handler)
                    } else {
                        openNextStep()
                    }
                } else {
                    openNextStep()
                }
            }

            dismissDialog()
            footerView?.findViewById<Button>(R.id.next)?.isEnabled = true

        }
    }

    private suspend fun getTaskIsComplete(): Boolean {
        // Returns true only when the request succeeds and data is true. Any failure returns false,
        // so doNext goes on with the submission.
        val params = hashMapOf<String, String>()

        // taskId comes from approvalItem when there is no link, otherwise from the link's query; a
        // link without taskId sends an empty string. The same rule is repeated in buildParams and
        // the other helpers.
        if (newMobileLink.isNullOrEmpty()) {
            approvalItem?.taskId?.let {
                params["taskId"] = it.toInt().toString()
            }
        } else {
            params["taskId"] = UrlParams.parseUrlParams(newMobileLink!!)["taskId"] ?: ""
        }

        try {
            val api = RetrofitClients.createDevService().getApprovalTaskIsComplete(params).await()
            if (api.status != 1) {
                ToastUtils.showShort(api.desc)
                return false
            }

            if (api.data == true) {
                ToastUtils.showShort("任务已经完结")
            }
            return api.data == true

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return false
    }

    private suspend fun processAutoToOwner() {
        val params = buildParams()
        LogUtils.d(params)
        if (params.isEmpty()) return
        try {

            detail?.activityId?.let {
                params["activityId"] = it.toInt().toString()
            }

            val api = RetrofitClients.createDevService().processApprovalAutoToOwner(params).await()
            if (api.status != 1) {
                ToastUtils.showShort(api.desc)
                return
            }

            ToastUtils.showShort("自动流转成功")
            activity?.finish()

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private suspend fun processAutoToActivityHandler(activityId: Int) {
        val params = buildParams()
        LogUtils.d(params)

        if (params.isEmpty()) return
        // The handover target is the current activity's previousActivityId, passed in by doNext.
        params["previousActivityId"] = activityId.toString()
        try {
            detail?.activityId?.let {
                params["activityId"] = it.toInt().toString()
            }

            // This taskId comes from detail.param and replaces the one buildParams took from
            // approvalItem or the link.
            detail?.param?.taskId?.let {
                params["taskId"] = it.toInt().toString()
            }

            val api = RetrofitClients.createDevService().processApprovalAutoToActivityHandler(params).await()
            if (api.status != 1) {
                ToastUtils.showShort(api.desc)
                return
            }

            ToastUtils.showShort("办理成功")
            activity?.finish()

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private suspend fun processRun(handler: DefaultHandler) {
        val params = buildParams()
        LogUtils.d(params)

        if (params.isEmpty()) return

        try {
            // Fields of the suggested next activity go into the request; a null nextActivity
            // leaves them all out.
            handler.nextActivity?.let {
                it.elementId?.let {
                    params["elementId"] = it.toInt().toString()
                }

                it.name?.let {
                    params["nextActivityName"] = it
                }

                it.participation?.let {
                    params["participation"] = it
                }
            }

            params["transactType"] = "single"

            handler.nextActivity?.canPeriodicAgent?.let {
                params["canPeriodicAgent"] = it.toInt().toString()
            }
            handler.nextActivity?.limitDay?.let {
                params["duedate"] = it
            }

            handler.receiver?.let {
                // Receivers are sent as one JSON string that Gson builds from the handler's list.
                params["receivers"] = Gson().toJson(it)
            }

            detail?.activityId?.let {
                params["activityId"] = it.toInt().toString()
            }

            detail?.param?.taskId?.let {
                params["taskId"] = it.toInt().toString()
            }

            val api = RetrofitClients.createDevService().approvalProcessRun(params).await()
            if (api.status != 1) {
                ToastUtils.showShort(api.desc)
                return
            }

            ToastUtils.showShort("办理成功")
            activity?.finish()

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun showButtonMenu(menus: List<String>) {
        ListBottomSheet.show(activity!!, menus, null, object : ListBottomSheet.OnItemSelectedListener {
            override fun onItemSelected(position: Int) {
                // Menu positions are offset by one because the first button is not in the menu.
                val item = detail?.buttons?.get(position + 1)
                if (item != null) {
                    handleButton(item)
                }
            }
        })
    }

    private fun openProcessLog() {
        val intent = Intent(activity!!, ApprovalLogActivity::class.java)

        detail?.processForm?.let {
            intent.putExtra("recordId", it.processFormId.toString())
            intent.putExtra("procInstId", it.procInstId.toString())
            intent.putExtra("title", it.title)
            intent.putExtra("createDate", it.createDate)
        }

        // The current step falls back to the process form's activity name when detail's own name
        // is blank.
        val curStep = if (detail?.activityName.isNullOrBlank()) {
            detail?.processForm?.curActivityName
        } else {
            detail?.activityName
        }
        intent.putExtra("curStep", curStep)

        startActivity(intent)
    }

    private fun openNextStep() {
        val intent = Intent(activity, ApprovalNextStepActivity::class.java)
        intent.putExtra("procInstId", detail?.processForm?.procInstId?.toString())
        // The request parameters go to the next-step screen as a serializable HashMap extra.
        intent.putExtra("params", buildParams())
        startActivity(intent)
    }

    private fun openDocBack() {
        val intent = Intent(activity!!, DocBackActivity::class.java)

        intent.putExtra("id", detail?.processForm?.recordId?.toLong())
        intent.putExtra("procInstId", detail?.processForm?.procInstId?.toLong())
        intent.putExtra("moduleCode", "cyriDor")

        if (newMobileLink.isNullOrEmpty()) {
            intent.putExtra("taskId", approvalItem?.taskId?.toLong())
        } else {
            // A link without a taskId sends 0.
            intent.putExtra("taskId", UrlParams.parseUrlParams(newMobileLink!!)["taskId"]?.toLong() ?: 0L)
        }

        intent.putExtra("recordId", detail?.processForm?.recordId?.toLong())
        intent.putExtra("isDoc", false)
        startActivity(intent)
    }

    private suspend fun requestData() {
        try {

            val api: DataWrapper<ApprovalDetail>
            // Only a null link takes the parameter path. undo sends the record and task ids, my
            // and done send viewForm 1 with the form id, and any other category sends the process
            // fields with startFlow 1.
            if (newMobileLink == null) {
                val params = mutableMapOf<String, String>()
                when (code) {
                    "undo" -> {
                        approvalItem?.recordId?.let {
                            params["processFormId"] = it.toInt().toString()
                        }
                        approvalItem?.taskId?.let {
                            params["taskId"] = it.toInt().toString()
                        }
                    }
                    "my", "done" -> {
                        params["viewForm"] = "1"
                        approvalItem?.processFormId?.let {
                            params["processFormId"] = it.toInt().toString()
                        }
                    }
                    else -> {
                        approvalItem?.processId?.let {
                            params["processId"] = it.toInt().toString()
                        }
                        approvalItem?.curActivityName?.let {
                            params["processName"] = it
                        }

                        approvalItem?.processFormId?.let {
                            params["formId"] = it.toInt().toString()
                        }

                        params["moduleCode"] = "cyriDor"
                        params["startFlow"] = "1"
                    }
                }
                api = RetrofitClients.createDevService().getMobileProcessFrom(params).await()
            } else {
                api = RetrofitClients.createDevService().getMobileProcessFromByLinkUrl(newMobileLink!!).await()
            }

            if (api.status != 1) {
                ToastUtils.showShort(api.desc)
                return
            }

            // detail is replaced only on success, so a failed reload keeps the previous detail.
            detail = api.data

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private suspend fun processComplete() {
        val params = buildParams()
        if (newMobileLink.isNullOrEmpty()) {
            approvalItem?.taskId?.let {
                params["taskId"] = it.toInt().toString()
            }
        } else {
            params["taskId"] = UrlParams.parseUrlParams(newMobileLink!!)["taskId"] ?: ""
        }

        LogUtils.d(params)
        try {
            val api = RetrofitClients.createDevService().approvalComplete(params).await()
            if (api.status != 1) {
                ToastUtils.showShort(api.desc)
                return
            }

            ToastUtils.showShort("办结成功")
            activity?.finish()

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private suspend fun taskFinish() {
        val params = buildParams()

        if (params.isEmpty()) return
        try {
            val api = RetrofitClients.createDevService().approvalFinish(params).await()
            if (api.status != 1) {
                ToastUtils.showShort(api.desc)
                return
            }

            ToastUtils.showShort("任务办理完毕")
            activity?.finish()

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Looks up the current activity's settings and returns null on any failure, which doNext
     * treats as no automatic routing.
     */
    private suspend fun getApprovalActivity(): DocActivity? {
        try {
            val params = hashMapOf<String, String>()
            detail?.activityId?.let {
                params["activityId"] = it.toInt().toString()
            }

            val api = RetrofitClients.createDevService().getApprovalActivity(params).await()
            if (api.status != 1) {
                ToastUtils.showShort(api.desc)
                return null
            }
            return api.data

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return null
    }

    /**
     * Null stands for a failed request, and doFinish then does nothing.
     */
    private suspend fun getNextStepType(): Int? {
        val params = hashMapOf<String, String>()
        if (newMobileLink.isNullOrEmpty()) {
            approvalItem?.taskId?.let {
                params["taskId"] = it.toInt().toString()
            }
        } else {
            params["taskId"] = UrlParams.parseUrlParams(newMobileLink!!)["taskId"] ?: ""
        }

        try {
            val api = RetrofitClients.createDevService().getApprovalNextStepType(params).await()
            if (api.status != 1) {
                ToastUtils.showShort(api.desc)
                return null
            }
            return api.data
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return null
    }

    private suspend fun getDefaultHandler4NextActivity(): DefaultHandler? {
        try {
            val params = hashMapOf<String, String>()
            detail?.activityId?.let {
                params["activityId"] = it.toInt().toString()
            }
            detail?.processForm?.procInstId?.let {
                params["procInstId"] = it.toInt().toString()
            }
            detail?.param?.taskId?.let {
                params["taskId"] = it.toInt().toString()
            }

            val api = RetrofitClients.createDevService().getApprovalDefaultHandler4NextActivity(params).await()
            if (api.status != 1) {
                ToastUtils.showShort(api.desc)
                return null
            }

            return api.data
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return null
    }

    private fun showHandlerDialog(handler: DefaultHandler) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity!!)
        builder.setTitle("提示")
        // The message names the next activity and the first receiver only; a missing value is
        // printed as null.
        builder.setMessage("是否把${handler.nextActivity?.name}指定给${handler.receiver?.getOrNull(0)?.personName}办理？")
        builder.setNegativeButton("取消", DismissClickListener)
        // The confirm button hands the handler to ConfirmClickListener, which runs processRun.
        builder.setPositiveButton("确定", ConfirmClickListener(this, handler))
        val dialog = builder.create()
        dialog.show()
    }

    private fun readFormData(step: String) {
        val webview = requireView().findViewById<X5WebView>(R.id.webView)
        // The form page exposes getData on this JavaScript object. Its JSON result is stored
        // before dispatch so that buildParams sees it.
        webview.evaluateJavascript("Andorid.getData()", object : ValueCallback<String> {
            override fun onReceiveValue(value: String?) {
                Log.d("TAG", "formData =" + value)
                formData = value
                when (step) {
                    "step_next" -> {
                        doNext()
                    }
                    "complete" -> { // 办结
                        doComplete()
                    }
                    "finish" -> { //办理完毕
                        doFinish()
                    }
                    else -> {
                        ToastUtils.showShort("手机端暂不支持该操作")
                    }
                }
            }
        })
    }

    private fun validateForm(step: String) {
        val webview = requireView().findViewById<X5WebView>(R.id.webView)
        webview.evaluateJavascript("Andorid.valid()", object : ValueCallback<String> {
            override fun onReceiveValue(value: String?) {
                Log.d(getPageName(), "FormData is " + value)
                Log.d(getPageName(), "FormData is " + (value.toString().isEmpty()))
                // The result arrives JSON-encoded. Null, empty, a pair of quote characters (an
                // empty JS string) and true all pass, and any other text is shown as the error.
                // Example: "title required" is shown in a toast, while true moves on to
                // readFormData.
                if (!value.isNullOrEmpty() && value != "\"\"" && !java.lang.Boolean.parseBoolean(value)) {
                    Log.w(getPageName(), "formData is not valid")
                    ToastUtils.showShort("错误提示： $value")
                } else {
                    Log.d(getPageName(), "FormData is valid")
                    readFormData(step)
                }
            }
        })
    }

    private fun buildParams(): HashMap<String, String> {
        val params = hashMapOf<String, String>()

        // Each top-level entry of the form JSON becomes a parameter. Values with no single string
        // form, such as nested objects, throw and are skipped. Example: {"a":"x","b":{}} yields
        // only a = x.
        formData?.let {
            val parser = JsonParser()
            val element = parser.parse(it)

            element.asJsonObject?.entrySet()?.forEach { item ->
                try {
                    params[item.key] = item.value.asString
                } catch (e: UnsupportedOperationException) {
                    Log.e("GSON", "UnsupportedOperationException: ${item.value}")
                }
            }
        }

        // Detail and task fields are written after the form values, so they replace any form entry
        // with the same key.
        detail?.activityFieldControl?.commentFields?.let {
            params["commentFields"] = it
        }

        detail?.activityId?.let {
            params["activityId"] = it.toInt().toString()
        }
        detail?.processForm?.let {
            params["processFormId"] = it.processFormId.toString()
        }

        detail?.processForm?.let {
            params["recordId"] = it.processFormId.toString()
        }

        if (newMobileLink.isNullOrEmpty()) {
            approvalItem?.taskId?.let {
                params["taskId"] = it.toInt().toString()
            }
        } else {
            params["taskId"] = UrlParams.parseUrlParams(newMobileLink!!)["taskId"] ?: ""
        }

        detail?.activityName?.let {
            params["activityName"] = it
        }
        detail?.processForm?.title?.let {
            params["taskTitle"] = it
        }
        params["moduleCode"] = "cyriDor"

        return params
    }

    /**
     * Pending web view file callbacks; onActivityResult answers each one once and then clears it.
     */
    var uploadMessageCallback: ValueCallback<Uri>? = null
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    private fun chooseFile(){
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        // Request code 0 is how onActivityResult recognises this chooser.
        startActivityForResult(Intent.createChooser(intent, "文件选择器"), 0)
    }

    private fun setupWebView() {
        // 设置浏览器的属性设置和客户端的设置
        val webview = requireView().findViewById<X5WebView>(R.id.webView)
        webview.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                Log.i("test", "onShowFileChooser 4:" + filePathCallback!!.toString())
                this@CyriDorDetailFragment.filePathCallback = filePathCallback
                //打开文件选择器
                chooseFile()
                // Returning true tells the web view that the fragment will answer
                // filePathCallback.
                return true
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
                Log.i("test", "openFileChooser 3")
                uploadMessageCallback = uploadMsg
                //打开文件选择器
                chooseFile()
            }
        }
        webview.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength -> // 指定下载监听
            TbsLog.d(getPageName(), "url: $url")
            // Each download asks first; only the positive button starts DownloadUtils, with the
            // activity cast to BaseActivity.
            AlertDialog.Builder(activity)
                    .setTitle("下载附件？")
                    .setPositiveButton("确定") { dialog, which ->
                        DownloadUtils.downloadFile(activity as BaseActivity, url, null, true)
                    }
                    .setNegativeButton("取消") { dialog, which -> Toast.makeText(activity, "取消下载", Toast.LENGTH_SHORT).show() }
                    .setOnCancelListener { Toast.makeText(activity, "取消下载", Toast.LENGTH_SHORT).show() }
                    .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both callback styles are answered: null when the chooser is cancelled or returns no
        // data, otherwise the picked Uri, wrapped in an array for the newer callback. Clearing
        // them lets the next chooser start fresh.
        if (requestCode == 0) {
            if (uploadMessageCallback != null){
                val result = if (data == null || resultCode != Activity.RESULT_OK) {
                    null
                } else {
                    data.data
                }
                uploadMessageCallback?.onReceiveValue(result)
                uploadMessageCallback = null
            }
            if (filePathCallback != null){
                var uri: Uri? = null
                if (data != null && resultCode == Activity.RESULT_OK){
                    uri = data.data
                }
                filePathCallback?.onReceiveValue(uri?.let { arrayOf(it) })
                filePathCallback = null
            }
        }
    }

    /**
     * Shared stateless listener that only closes the dialog.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Holds the fragment and handler so the confirm button can run processRun inside the
     * fragment's job.
     */
    class ConfirmClickListener(
            private val fragment: CyriDorDetailFragment,
            private val handler: DefaultHandler
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // The choice dialog closes first, and the progress dialog then stays up until
            // processRun returns inside the job.
            dialog.dismiss()
            fragment.launchJob {
                fragment.showDialog()
                fragment.processRun(handler)
                fragment.dismissDialog()
            }
        }
    }
}
