/*
 * Shows one document's detail form as a list, lets the user edit its fields, and runs the workflow
 * actions the server offers as buttons. loadData picks one of three detail requests, bindDetail
 * turns the loosely typed field data into typed values, and the adapter is rebound after every
 * change. Each action first gathers the form with collectParams, which returns an empty map when a
 * required field is blank, so callers stop on empty. docDetail is the state all steps share, and
 * its hidden list supplies taskId, activityId, recordId and procInstId. Edits made in other
 * screens come back through onActivityResult, keyed by request codes offset by field position.
 */
package app.doc.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.common2.ListBottomSheet
import app.common2.ListBottomSheet.OnItemSelectedListener
import app.doc.adapter.DocDetailAdapter
import app.network2.RetrofitClients
import app.ui.common.addDefaultItemDecoration
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import cn.brilelix.goa.home.doc.activity.DocBHEditActivity
import cn.brilelix.goa.home.doc.activity.DocBackActivity
import cn.brilelix.goa.home.doc.activity.DocCenterActivity
import cn.brilelix.goa.home.doc.activity.DocLogActivity
import cn.brilelix.goa.home.doc.activity.DocNextStepActivity
import cn.brilelix.goa.home.doc.activity.DocRegisterActivity
import cn.brilelix.goa.home.doc.activity.OneEditActivity
import cn.brilelix.goa.home.doc.activity.SignSuccessActivity
import cn.brilelix.goa.home.doc.model.ButtonListItem
import cn.brilelix.goa.home.doc.model.CommonFieldsItem
import cn.brilelix.goa.home.doc.model.DefaultHandler
import cn.brilelix.goa.home.doc.model.DocActivity
import cn.brilelix.goa.home.doc.model.DocDetail
import cn.brilelix.goa.home.doc.model.DocEditElement
import cn.brilelix.goa.home.doc.model.DocEditItem
import cn.brilelix.goa.home.doc.model.HiddenListItem
import cn.brilelix.goa.home.doc.model.ProcessListItem
import cn.brilelix.goa.home.doc.model.ReadElement
import cn.brilelix.goa.home.doc.model.ReadElementItem
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.goa.signature.activity.SignatrueActivity
import cn.brilelix.oa.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.await

/**
 * Registers itself as the adapter's item listener in initList, so field, title and action taps on
 * list rows come back to the overrides below.
 */
class DocDetailFragment : BaseDocListFragment() {

    /**
     * Read from the "processItem" argument. When it is set, its process id, title and form href go
     * with received-document loads and with processStart. doNext checks whether the task is
     * already complete only when it is null.
     */
    var processItem: ProcessListItem? = null
    var footerView: View? = null
    var adapter: DocDetailAdapter? = null
    /**
     * The loaded detail, converted in place by bindDetail, or null until a load succeeds. Buttons
     * exist only once it holds a button list, and the action paths rely on that when they
     * dereference it with !!.
     */
    var docDetail: DocDetail? = null
    // 请求码基数：多值编辑、单项编辑、签名，实际请求码按字段位置偏移
    val commonFieldRequestBase = 10001
    /**
     * Worked numbers: a single-field edit at pos 2 uses 10002 - 2 = 10000, and a multi-write edit
     * at pos 2 uses 10001 - 2 = 9999. The title is opened with pos -1, so it uses 10003.
     */
    val editRequestBase = 10002
    /**
     * A signature for editable field pos uses 20001 + pos, so pos 3 gives 20004. onActivityResult
     * subtracts the base again to find the field.
     */
    val commentRequestBase = 20001
    // The form's hidden autoToOwner, read by doNext; null while the form gives none
    var autoToOwner: Boolean? = null

    /**
     * newMobileLink and receiveDocumentId come from the base class. When neither is set there is
     * nothing to load, so the host activity is closed after the message.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        processItem = arguments?.getParcelable("processItem")
        if (newMobileLink.isNullOrEmpty() && receiveDocumentId.isNullOrEmpty()) {
            ToastUtils.showShort("公文不存在")
            activity?.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_doc_detail, container, false)
    }

    /**
     * A mobile link takes priority, then register mode, then the normal typed request. Each fetch
     * sets docDetail only on success, so after a failure the adapter and the footer are rebuilt
     * from whatever docDetail already held. The refresh indicator is stopped only after the
     * request returns.
     */
    fun loadData() {
        launchJob {
            if (!TextUtils.isEmpty(newMobileLink)) {
                fetchDetailByLink()
            } else {
                if (isRegister) {
                    fetchRegisterDetail()
                } else {
                    requestDetail()
                }
            }
            adapter?.bindDocDetail(docDetail)
            refreshLayout?.finishRefresh()
            buildButtons()
        }
    }

    /**
     * newMobileLink!! holds because loadData calls this only when the link is non-empty. Status 1
     * is success; any other status shows the server's desc.
     */
    private suspend fun fetchDetailByLink() {
        try {
            val call =
                RetrofitClients.createDevService().getReceDocDetailByLinkUrl(newMobileLink!!)
            val data = call.await()
            if (data.status == 1) {
                data.data?.let {
                    // bindDetail rewrites the object's fields before it becomes docDetail, so
                    // every later reader sees typed values.
                    bindDetail(it)
                    docDetail = it
                }
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same received-document request as requestDetail, but viewForm is always 1 here,
     * whatever the type.
     */
    private suspend fun fetchRegisterDetail() {
        val params = HashMap<String, String>()
        try {
            if (type == TYPE_FIRST || type == TYPE_SECOND || type == TYPE_THIRD || type == TYPE_FOURTH) {
                processItem?.let {
                    params["processId"] = it.processId.toString()
                    if (it.formTitle != null) {
                        params["formTitle"] = it.formTitle
                    }
                    if (it.formFristHref != null) {
                        params["formHref"] = it.formFristHref
                    }
                    params["startFlow"] = "1"
                }
                params["receiveDocumentId"] = receiveDocumentId
                params["taskId"] = taskId

                params["viewForm"] = "1"

                val calls = RetrofitClients.createDevService().getReceDocDetail(params)

                val data = calls.await()
                if (data.status == 1) {
                    data.data?.let {
                        bindDetail(it)
                        docDetail = it
                    }
                } else {
                    ToastUtils.showShort(data.desc)
                }
            } else {
                // A type outside the first four loads nothing in register mode.
                ToastUtils.showShort(null as String?)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private suspend fun requestDetail() {
        try {
            val params = HashMap<String, String>()
            val call: Call<DataWrapper<DocDetail>>
            // The first four types read received documents, with viewForm 1 only for TYPE_SECOND.
            // TYPE_FIFTH and TYPE_SIXTH read sent documents, with viewForm 1 only for TYPE_FIFTH.
            // Any other type shows a message and loads nothing.
            if (type == TYPE_FIRST || type == TYPE_SECOND || type == TYPE_THIRD || type == TYPE_FOURTH) {
                // These keys are sent only when the fragment was given a processItem; startFlow 1
                // always goes with them.
                processItem?.let {
                    params["processId"] = it.processId.toString()
                    if (it.formTitle != null) {
                        params["formTitle"] = it.formTitle
                    }
                    if (it.formFristHref != null) {
                        params["formHref"] = it.formFristHref
                    }
                    params["startFlow"] = "1"
                }
                params["receiveDocumentId"] = receiveDocumentId
                params["taskId"] = taskId


                params["viewForm"] = if (type == TYPE_SECOND) {
                    "1"
                } else {
                    "0"
                }

                call = RetrofitClients.createDevService().getReceDocDetail(params)
                val data = call.await()
                if (data.status == 1) {
                    data.data?.let {
                        bindDetail(it)
                        docDetail = it
                    }
                } else {
                    ToastUtils.showShort(data.desc)
                }
            } else if (type == TYPE_FIFTH || type == TYPE_SIXTH) {
                // Sent documents pass the same id under sendDocId, and nothing from processItem is
                // added.
                params["sendDocId"] = receiveDocumentId
                params["taskId"] = taskId
                params["viewForm"] = if (type == TYPE_FIFTH) {
                    "1"
                } else {
                    "0"
                }

                call = RetrofitClients.createDevService().getSendDocDetail(params)
                val data = call.await()
                if (data.status == 1) {
                    data.data?.let {
                        bindDetail(it)
                        docDetail = it
                    }
                } else {
                    ToastUtils.showShort(data.desc)
                }
            } else {
                ToastUtils.showShort(null as String?)
            }

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Pull-to-refresh reloads the detail, the adapter and the footer buttons in one pass.
     */
    override fun onRefresh() {
        loadData()
    }

    /**
     * Runs only while attached to an activity; the adapter needs that activity as its context.
     */
    override fun initList() {
        activity?.let {
            recyclerView?.layoutManager = LinearLayoutManager(activity)
            recyclerView?.let { view ->
                activity?.let { activity ->
                    view.addDefaultItemDecoration(activity)
                }
            }
            adapter = DocDetailAdapter(it)
            // Routes row callbacks such as onFieldClick, onTitleClick and onActionClick back into
            // this fragment.
            adapter?.setItemListener(this)
            recyclerView?.adapter = adapter
        }
    }

    /**
     * The first button becomes the main "next" button, and the others go to the "more" sheet in
     * order. showOptionDialog maps sheet position p back to buttonList[p + 1]. For example,
     * buttons [A, B, C] give main A and a sheet of [B, C], and picking C at position 1 handles
     * buttonList[2]. The old footer is removed first so reloads don't stack footers, and an empty
     * or missing list leaves no footer.
     */
    private fun buildButtons() {
        bottomFooter?.removeAllViews()
        val items = docDetail?.buttonList
        if (items.isNullOrEmpty()) {
            return
        } else {
            footerView = LayoutInflater.from(activity!!).inflate(R.layout.layout_doc_signed_footer,
                bottomFooter, false)
            footerView?.findViewById<Button>(R.id.next)?.setOnClickListener {
                handleButton(docDetail!!.buttonList!![0]!!)
            }
            val subItems = ArrayList<String>()
            docDetail!!.buttonList!!.forEach { item ->
                if (docDetail!!.buttonList!!.indexOf(item) == 0) {
                    footerView?.findViewById<Button>(R.id.next)?.text = item!!.name
                } else {
                    if (item!!.name.isNullOrEmpty()) {
                        // An unnamed button still gets an entry, so sheet positions stay aligned
                        // with buttonList indices.
                        subItems.add("无名称按钮")
                    } else {
                        subItems.add(item.name!!)
                    }
                }
            }
            footerView?.findViewById<Button>(R.id.more)?.setOnClickListener {
                showOptionDialog(subItems)
            }

            // With a single button the sheet would be empty, so the "more" button is hidden.
            if (docDetail!!.buttonList!!.size == 1) {
                footerView?.findViewById<Button>(R.id.more)?.visibility = View.GONE
            }
            bottomFooter?.addView(footerView)
        }
    }

    /**
     * Dispatches on the server's button code. A null code and "comment_doc" do nothing, and any
     * unlisted code shows a not-supported message.
     */
    private fun handleButton(item: ButtonListItem) {
        when (item.code) {
            null -> {

            }
            "fall_back" -> {
                openBackActivity()
            }
            "view_processHistLog" -> {
                openLog()
            }
            "claim" -> {
                doClaim()
            }
            "step_next" -> {
                doNext()
            }
            "complete" -> {
                doComplete()
            }
            "finish" -> {
                doFinish()
            }
            "register" -> {
                openRegister()
            }
            "has_read" -> {
                showReadDialog()
            }
            "sign_in" -> {
                doSign()
            }
            "comment_doc" -> {

            }
            "receive_back" -> {
                openReceiveBack()
            }
            else -> {
                ToastUtils.showShort("手机端暂不支持该操作")
            }
        }
    }

    /**
     * The progress dialog stays up for the length of the sign-in request.
     */
    private fun doSign() {
        launchJob {
            showDialog()
            signIn()
            dismissDialog()
        }
    }

    /**
     * The hidden recordId is sent as receiveDocumentId; without it the request goes with no id. On
     * success the same id is passed to SignSuccessActivity and this screen closes.
     */
    private suspend fun signIn() {
        try {
            val params = HashMap<String, String>()
            getHiddenNumber("recordId")?.let {
                params["receiveDocumentId"] = it.toString()
            }
            val calls = RetrofitClients.createDevService().signIn(params)
            val data = calls.await()
            if (data.status == 1) {
                ToastUtils.showShort("签收成功")
                startActivity(Intent(activity, SignSuccessActivity::class.java).apply {
                    putExtra("receiveDocumentId", getHiddenNumber("recordId")?.toString())
                })
                activity?.finish()
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the hidden recordId as text under "id"; it is null when the form has none.
     */
    private fun openReceiveBack() {
        startActivity(Intent(activity!!, DocBackActivity::class.java).apply {
            putExtra("id", getHiddenNumber("recordId")?.toString())
        })
    }

    /**
     * DocRegisterActivity gets the hidden recordId as receiveDocumentId, in text form.
     */
    private fun openRegister() {
        startActivity(Intent(activity, DocRegisterActivity::class.java).apply {
            putExtra("receiveDocumentId", getHiddenNumber("recordId")?.toString())
        })
    }

    /**
     * collectParams is used here only as a gate. An empty map, from a failed required field or a
     * form with no values, stops before the dialog opens. The entered opinion is read later by
     * ReadClickListener from the same footer view.
     */
    private fun showReadDialog() {
        val map = collectParams()
        LogUtils.d(map)
        if (map.isEmpty()) {
            return
        }

        // The back-footer layout is reused here, with its number view hidden and a new hint.
        val footer = LayoutInflater.from(activity).inflate(R.layout.layout_back_footer, null)
        footer.findViewById<TextView>(R.id.number).visibility = View.GONE
        footer.findViewById<EditText>(R.id.edittext).hint = "请输入已阅意见"
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!)
        builder.setTitle("已阅意见")
        builder.setPositiveButton("确定", ReadClickListener(this, footer))
        builder.setNegativeButton("取消", CancelDialogListener)
        builder.setView(footer)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The confirm action of the read dialog. It keeps the fragment and the dialog's view so the
     * typed text can be read when the button is pressed.
     */
    class ReadClickListener(
        private val fragment: DocDetailFragment,
        private val container: View
    ) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            fragment.launchJob {
                fragment.showDialog()
                fragment.updateReadTask(container.findViewById<EditText>(R.id.edittext)?.text?.toString())
                fragment.dismissDialog()
            }
        }
    }

    /**
     * Stateless, so a single shared object serves every dialog.
     */
    object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Sends only taskId, moduleCode, recordId and the opinion, each when present, and not the
     * collected form. Success closes the screen.
     */
    private suspend fun updateReadTask(readAdvice: String?) {
        try {
            val map = HashMap<String, String>()
            getTaskId2()?.let {
                map["taskId"] = it.toString()
            }
            getHiddenValue("moduleCode")?.let {
                map["moduleCode"] = it
            }
            getHiddenNumber("recordId")?.let {
                map["recordId"] = it.toString()
            }
            readAdvice?.let {
                map["readAdvice"] = it
            }
            val call = RetrofitClients.createDevService().updateReadTask(map)
            val data = call.await()
            if (data.status == 1) {
                ToastUtils.showShort("已阅成功")
                activity?.finish()
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Validated here, before the progress dialog appears, so a missing field only shows its
     * message. processComplete collects the map again for the request.
     */
    private fun doComplete() {
        val map = collectParams()
        LogUtils.d(map)
        if (map.isEmpty()) {
            return
        }

        launchJob {
            showDialog()
            processComplete()
            dismissDialog()
        }
    }

    /**
     * activityId and taskId are put after collection, so they replace any values of the same name
     * that came from the form's hidden entries.
     */
    private suspend fun processComplete() {
        val params = collectParams()
        LogUtils.d(params)
        if (params.isEmpty()) {
            return
        }
        try {
            getActivityId()?.let {
                params["activityId"] = it.toString()
            }
            getTaskId2()?.let {
                params["taskId"] = it.toString()
            }
            val call = RetrofitClients.createDevService().processComplete(params)
            val data = call.await()
            if (data.status == 1) {
                ToastUtils.showShort("流程办结成功")
                activity?.finish()
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Plain dismissal for the transfer dialog; the same behaviour as CancelDialogListener, as a
     * class.
     */
    class DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * The confirm button of the transfer dialog. It carries the handler the dialog described, so
     * the chosen request uses the same next activity and receivers.
     */
    class SubmitClickListener(private val fragment: DocDetailFragment,
                              private val handler: DefaultHandler) :
        DialogInterface.OnClickListener {
        /**
         * A form that gives autoToOwner holds a task of a running flow, which processRunOther
         * runs forward in the handler's own transact mode. Without it, transactType "single" runs
         * the existing task forward through processRun. Any other value, including none, starts
         * the flow through processStart.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            if (fragment.autoToOwner != null) {
                fragment.launchJob {
                    fragment.showDialog()
                    fragment.processRunOther(handler)
                    fragment.dismissDialog()
                }
            } else if (handler.nextActivity?.transactType == "single") {
                fragment.launchJob {
                    fragment.showDialog()
                    fragment.processRun(handler)
                    fragment.dismissDialog()
                }
            } else {
                fragment.launchJob {
                    fragment.showDialog()
                    fragment.processStart(handler)
                    fragment.dismissDialog()
                }
            }
        }
    }

    /**
     * Starts the flow from the collected form plus the handler's next-activity settings. canAgent
     * is sent as canPeriodicAgent, limitDay as duedate, and the receivers as a JSON array.
     * activityId, formHref and formTitle come from processItem. On success DocCenterActivity opens
     * instead of this screen finishing.
     */
    private suspend fun processStart(handler: DefaultHandler) {
        val params = collectParams()
        if (params.isEmpty()) {
            return
        }
        try {
            // Converted with toInt() before being sent as text.
            handler.nextActivity?.elementId?.let {
                params["elementId"] = it.toInt().toString()
            }
            handler.nextActivity?.name?.let {
                params["nextActivityName"] = it
            }
            handler.nextActivity?.participation?.let {
                params["participation"] = it
            }
            handler.nextActivity?.transactType?.let {
                params["transactType"] = it
            }
            handler.nextActivity?.canAgent?.let {
                params["canPeriodicAgent"] = it.toInt().toString()
            }
            handler.nextActivity?.limitDay?.let {
                params["duedate"] = it
            }
            handler.receiver?.let {
                params["receivers"] = Gson().toJson(it)
            }
            processItem?.let {
                it.activityId?.let {
                    activityId ->
                    params["activityId"] = activityId
                }
            }
            // The fragment's own taskId, not the hidden-list value that getTaskId2 reads.
            params["taskId"] = taskId
            processItem?.formFristHref?.let {
                params["formHref"] = it
            }
            processItem?.formTitle?.let {
                params["formTitle"] = it
            }

            val call = RetrofitClients.createDevService().processStart(params)
            val data = call.await()
            if (data.status == 1) {
                ToastUtils.showShort("办理成功")
                openDocCenter()
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The main button is disabled while this runs, and each exit path enables it again. The order
     * is as follows. With no processItem, a task the server reports as complete triggers a refresh
     * and stops here. An empty form stops next. Unless autoToOwner is true, the current activity's
     * settings may route the task automatically. Otherwise the default handler decides between a
     * confirmation dialog and the next-step screen.
     */
    private fun doNext() {
        footerView?.findViewById<Button>(R.id.next)?.isEnabled = false
        launchJob {
            showDialog()
            // This check runs only for tasks opened without a processItem.
            if (processItem == null) {
                val isComplete = isTaskComplete()
                if (isComplete) {
                    dismissDialog()
                    refreshLayout?.autoRefresh()
                    footerView?.findViewById<Button>(R.id.next)?.isEnabled = true
                    return@launchJob
                }
            }

            val map = collectParams()
            LogUtils.d(map)
            if (map.isEmpty()) {
                dismissDialog()
                footerView?.findViewById<Button>(R.id.next)?.isEnabled = true
                return@launchJob
            }


            // A hidden value of 1 sets true and any other number sets false. With no hidden value,
            // the field keeps what an earlier call set. SubmitClickListener checks only for
            // non-null, so false also leads to processRunOther.
            getHiddenNumber("autoToOwner")?.let {
                autoToOwner = (it.toInt() == 1)
            }
            // When autoToOwner is true, the activity lookup is skipped and the default handler
            // decides.
            if (autoToOwner != true) {
                val activity = getDocActivity()
                // canAutoToOwner 1 returns the task automatically; the previous-activity route is
                // checked only when it is not 1.
                if (activity != null && activity.canAutoToOwner != null &&
                    activity.canAutoToOwner == 1) {
                    processAutoToOwner()
                    dismissDialog()
                    footerView?.findViewById<Button>(R.id.next)?.isEnabled = true
                    return@launchJob
                } else {
                    // A non-zero previousActivityId sends the task back to that activity. Null or
                    // 0 falls through to the handler lookup.
                    if (activity?.previousActivityId != null && activity.previousActivityId != 0) {
                        processAutoToActivity(activity.previousActivityId)
                        dismissDialog()
                        footerView?.findViewById<Button>(R.id.next)?.isEnabled = true
                        return@launchJob
                    }
                }
            }

            // A handler that names receivers or a next activity is confirmed in a dialog. Without
            // either, or when the lookup fails and returns null, DocNextStepActivity lets the user
            // choose.
            val handler = getDefaultHandler()
            if (handler != null && (!handler.receiver.isNullOrEmpty() ||
                        handler.nextActivity != null)) {
                // Closed before the dialog so the progress indicator does not sit over the
                // confirmation.
                dismissDialog()
                showTransferDialog(handler)
            } else {
                openNextStep()
            }
            dismissDialog()
            footerView?.findViewById<Button>(R.id.next)?.isEnabled = true
        }
    }

    /**
     * Only a successful response whose data is true counts as complete. A failed request, a
     * non-success status or null data all return false, so doNext goes on.
     */
    private suspend fun isTaskComplete(): Boolean {
        val params = HashMap<String, String>()
        try {
            getTaskId2()?.let {
                params["taskId"] = it.toString()
            }
            val call = RetrofitClients.createDevService().getTaskIsComplete(params)
            val data = call.await()
            if (data.status == 1) {
                if (data.data == true) {
                    ToastUtils.showShort("任务已经完结")
                }
                return data.data == true
            } else {
                ToastUtils.showShort(data.desc)
                return false
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
            return false
        } catch (e: Throwable) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Sends the handler's own transactType, or "single" when it has none.
     */
    private suspend fun processRunOther(handler: DefaultHandler) =
        processRun(handler, handler.nextActivity?.transactType ?: "single")

    /**
     * Moves an existing task forward. Unlike processStart, it takes activityId and taskId from the
     * hidden list, reads canPeriodicAgent from the next activity, and finishes the screen on
     * success. transactType defaults to "single", which the second branch of SubmitClickListener
     * relies on.
     */
    private suspend fun processRun(handler: DefaultHandler, transactType: String = "single") {
        val params = collectParams()
        LogUtils.d(params)
        if (params.isEmpty()) {
            return
        }
        try {
            handler.nextActivity?.elementId?.let {
                params["elementId"] = it.toInt().toString()
            }
            handler.nextActivity?.name?.let {
                params["nextActivityName"] = it
            }
            handler.nextActivity?.participation?.let {
                params["participation"] = it
            }
            // Always sent, because the parameter has a default value.
            params["transactType"] = transactType
            handler.nextActivity?.canPeriodicAgent?.let {
                params["canPeriodicAgent"] = it.toInt().toString()
            }
            handler.nextActivity?.limitDay?.let {
                params["duedate"] = it
            }
            handler.receiver?.let {
                params["receivers"] = Gson().toJson(it)
            }
            // Put after the handler values, so it replaces any activityId the form contributed.
            getActivityId()?.let {
                params["activityId"] = it.toString()
            }
            getTaskId2()?.let {
                params["taskId"] = it.toString()
            }

            val call = RetrofitClients.createDevService().processRun(params)
            val data = call.await()
            if (data.status == 1) {
                ToastUtils.showShort("办理成功")
                activity?.finish()
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the form plus the hidden activityId and taskId to the auto-to-owner request; success
     * closes the screen.
     */
    private suspend fun processAutoToOwner() {
        val params = collectParams()
        LogUtils.d(params)
        if (params.isEmpty()) {
            return
        }
        try {
            getActivityId()?.let {
                params["activityId"] = it.toString()
            }
            getTaskId2()?.let {
                params["taskId"] = it.toString()
            }
            val call = RetrofitClients.createDevService().processAutoToOwner(params)
            val data = call.await()
            if (data.status == 1) {
                ToastUtils.showShort("自动流转成功")
                activity?.finish()
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The form is checked before the progress dialog opens, so a missing field only shows its
     * message.
     */
    private fun doFinish() {
        val map = collectParams()
        LogUtils.d(map)
        if (map.isEmpty()) {
            return
        }
        launchJob {
            showDialog()
            val type = getNextStepType()
            // The server's next-step type picks the action. 0 goes through the normal next-step
            // flow, and 100 completes the whole process. Any other value finishes just this task;
            // null, when the lookup fails, does nothing.
            if (type == 0) {
                // doNext is not suspending; it starts its own job with its own progress dialog and
                // checks.
                doNext()
            } else if (type == 100) {
                processComplete()
            } else if (type != null) {
                taskFinish()
            }
            dismissDialog()
        }
    }

    /**
     * Finishes only this task: the form plus the hidden activityId and taskId. Success closes the
     * screen.
     */
    private suspend fun taskFinish() {
        val params = collectParams()
        LogUtils.d(params)
        if (params.isEmpty()) {
            return
        }
        try {
            getActivityId()?.let {
                params["activityId"] = it.toString()
            }
            getTaskId2()?.let {
                params["taskId"] = it.toString()
            }

            val call = RetrofitClients.createDevService().taskFinish(params)
            val data = call.await()
            if (data.status == 1) {
                ToastUtils.showShort("任务办理完毕")
                activity?.finish()
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the server's data on success, which may itself be null. A failure shows a message
     * and returns null.
     */
    private suspend fun getNextStepType(): Int? {
        val params = HashMap<String, String>()
        try {
            getTaskId2()?.let {
                params["taskId"] = it.toString()
            }
            val call = RetrofitClients.createDevService().getNextStepType(params)
            val data = call.await()
            if (data.status == 1) {
                return data.data
            } else {
                ToastUtils.showShort(data.desc)
                return null
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
            return null
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Looks up the current activity's settings by the hidden activityId. Any failure returns null,
     * which doNext treats as having no automatic route.
     */
    private suspend fun getDocActivity(): DocActivity? {
        val params = HashMap<String, String>()
        try {
            getActivityId()?.let {
                params["activityId"] = it.toString()
            }
            val call = RetrofitClients.createDevService().getActivity(params)
            val data = call.await()
            if (data.status == 1) {
                return data.data
            } else {
                ToastUtils.showShort(data.desc)
                return null
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
            return null
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Adds the target previousActivityId to the collected form before the ids. Success closes the
     * screen.
     */
    private suspend fun processAutoToActivity(previousActivityId: Int) {
        val params = collectParams()
        LogUtils.d(params)
        if (params.isEmpty()) {
            return
        }
        params["previousActivityId"] = previousActivityId.toString()
        try {
            getActivityId()?.let {
                params["activityId"] = it.toString()
            }
            getTaskId2()?.let {
                params["taskId"] = it.toString()
            }
            val call = RetrofitClients.createDevService().processAutoToActivityHandler(params)
            val data = call.await()
            if (data.status == 1) {
                ToastUtils.showShort("办理成功")
                activity?.finish()
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Asks for the next activity's default handler, using activityId, taskId and procInstId from
     * the hidden list. null on any failure.
     */
    private suspend fun getDefaultHandler(): DefaultHandler? {
        val params = HashMap<String, String>()
        try {
            getActivityId()?.let {
                params["activityId"] = it.toString()
            }
            getTaskId2()?.let {
                params["taskId"] = it.toString()
            }
            // procInstId is sent only when the hidden list gives it as a number.
            getHiddenNumber("procInstId")?.let {
                params["procInstId"] = it.toString()
            }
            val call = RetrofitClients.createDevService().getDefaultHandler4NextActivity(params)
            val data = call.await()
            if (data.status == 1) {
                return data.data
            } else {
                ToastUtils.showShort(data.desc)
                return null
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
            return null
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    private fun showTransferDialog(handler: DefaultHandler) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!)
        builder.setTitle("提示")
        // Only the first receiver is named in the question, even when the handler lists several.
        builder.setMessage("是否把${handler.nextActivity?.name}指定给${handler.receiver?.getOrNull(
            0)?.personName}办理？")
        builder.setNegativeButton("取消", DismissDialogListener())
        builder.setPositiveButton("确定", SubmitClickListener(this, handler))
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Passes the ids, processItem and the whole collected form to DocNextStepActivity. The form is
     * collected last, and an empty map opens nothing.
     */
    private fun openNextStep() {
        val intent = Intent(context, DocNextStepActivity::class.java)
        getActivityId()?.let {
            intent.putExtra("activityId", it.toString())
        }
        getTaskId2()?.let {
            intent.putExtra("taskId", it.toString())
        }
        getHiddenNumber("procInstId")?.let {
            intent.putExtra("procInstId", it.toString())
        }
        intent.putExtra("processItem", processItem)
        val params = collectParams()
        if (params.isEmpty()) {
            return
        }
        // A HashMap is Serializable, so the whole form travels in the intent as one extra.
        intent.putExtra("params", params)
        startActivity(intent)
    }

    /**
     * The title comes from the read element's dataString when the title is onlyRead, and from the
     * edit element's dataString otherwise. When the title has no fieldRightType, no title is
     * passed.
     */
    private fun openLog() {
        startActivity(Intent(activity!!, DocLogActivity::class.java).apply {
            putExtra("recordId", getHiddenNumber("recordId")?.toString())
            getHiddenNumber("procInstId")?.let {
                putExtra("procInstId", it.toString())
            }
            if (docDetail?.docTitle!= null && docDetail?.docTitle!!.fieldRightType != null) {
                if (docDetail?.docTitle!!.fieldRightType == "onlyRead") {
                    docDetail?.docTitle?.readElement?.dataString?.let {
                        putExtra("title", it)
                    }
                } else {
                    docDetail!!.docTitle!!.editElement?.let {
                        putExtra("title", it.dataString)
                    }
                }
            }

            putExtra("unitname", docDetail?.unitName)
            putExtra("timeDesc", docDetail?.timeDesc)
            putExtra("curStep", docDetail?.curStep)
        })
    }

    private fun openDocCenter() {
        val intent = Intent(activity, DocCenterActivity::class.java)
        // With CLEAR_TOP, an existing DocCenterActivity in the task comes to the front and the
        // activities above it are closed.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * The form must pass validation, although claimTask sends only the taskId.
     */
    private fun doClaim() {
        val map = collectParams()
        LogUtils.d(map)
        if (map.isEmpty()) {
            return
        }
        launchJob {
            showDialog()
            claimTask()
            dismissDialog()
        }
    }

    /**
     * Claims the task by taskId alone; success closes the screen.
     */
    private suspend fun claimTask() {
        val params = HashMap<String, String>()
        try {
            getTaskId2()?.let {
                params["taskId"] = it.toString()
            }
            val call = RetrofitClients.createDevService().claimTask(params)
            val data = call.await()
            if (data.status == 1) {
                ToastUtils.showShort("任务检出成功")
                activity?.finish()
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * recordId goes twice: as text under "id" and as a Long under "recordId". taskId and
     * procInstId are also put as Long extras, so the receiver must read them as longs.
     */
    private fun openBackActivity() {
        startActivity(Intent(activity!!, DocBackActivity::class.java).apply {
            putExtra("id", getHiddenNumber("recordId")?.toString())
            getTaskId2()?.let {
                putExtra("taskId", it)
            }
            getHiddenValue("moduleCode")?.let {
                putExtra("moduleCode", it)
            }
            getHiddenNumber("recordId")?.let {
                putExtra("recordId", it)
            }
            getHiddenNumber("procInstId")?.let {
                putExtra("procInstId", it)
            }
        })
    }

    companion object {
        /**
         * These subclasses keep the generic type at runtime for Gson. Both ReadElement tokens give
         * List<ReadElementItem> (comments), DocEditItemListTypeToken and
         * DocEditElementListTypeToken give List<DocEditItem> (options), and
         * DocEditItemListTypeTokenAlt gives List<DocEditElement>; the element type comes from the
         * type argument, not the name.
         */
        class ReadElementListTypeToken : TypeToken<List<ReadElementItem>>()

        class ReadElementListTypeTokenAlt : TypeToken<List<ReadElementItem>>()

        class DocEditItemListTypeToken : TypeToken<List<DocEditItem>>()

        class DocEditItemListTypeTokenAlt : TypeToken<List<DocEditElement>>()

        class DocEditElementListTypeToken : TypeToken<List<DocEditItem>>()
    }

    /**
     * Records the list type on the detail, then converts each section in place. Common fields are
     * handled by fieldRightType. The title uses either its read element or its edit element. List
     * data in comment fields becomes typed lists. Data that is not a List is left as received.
     */
    private fun bindDetail(docDetail: DocDetail) {
        docDetail.docType = type
        docDetail.commonFields?.forEach { item ->
            if (item.fieldRightType != null) {
                when (item.fieldRightType) {
                    "onlyRead" -> {
                        item.readElement?.let {
                            convertReadElement(it)
                        }
                    }
                    "readSingleWrite" -> {

                    }
                    "singleWrite" -> {
                        // singleWrite and multiWrite are converted the same way; only onFieldClick
                        // treats them differently.
                        convertCommonField(item)
                    }
                    "multiWrite" -> {
                        convertCommonField(item)
                    }
                }
            }
        }
        // A title whose right type is anything other than onlyRead is treated as editable.
        docDetail.docTitle?.let { docTitle ->
            if (docTitle.fieldRightType != null) {
                if (docTitle.fieldRightType == "onlyRead") {
                    docTitle.readElement?.let {
                        convertReadElement(it)
                    }
                } else {
                    docTitle.editElement?.let {
                        convertEditElement(it)
                    }
                }
            }
        }
        // Only onlyRead and readSingleWrite comment fields are converted; any other type keeps its
        // raw data.
        docDetail.commentFields?.forEach { item ->
            if (item.fieldRightType == "onlyRead") {
                if (item.readElement != null) {
                    if (item.readElement.data is List<*>) {
                        val type: Type = ReadElementListTypeToken().type
                        // Round-tripping through JSON rebuilds the untyped list as typed objects.
                        // Here, read-only comment data becomes ReadElementItem entries.
                        val list = Gson().fromJson<List<ReadElementItem>?>(Gson().toJson(item.readElement.data), type)
                        item.readElement.dataList = list
                    }
                }

            } else if (item.fieldRightType == "readSingleWrite") {
                if (item.readElement != null) {
                    if (item.readElement.data is List<*>) {
                        // For readSingleWrite, the read part is parsed as ReadElementItem entries,
                        // as in the onlyRead case above.
                        val type: Type = ReadElementListTypeTokenAlt().type
                        val list = Gson().fromJson<List<ReadElementItem>?>(Gson().toJson(item.readElement.data), type)
                        item.readElement.dataList = list
                    }
                }
                // The editable part of a readSingleWrite comment holds options, parsed into
                // DocEditItem entries for putElementParam.
                if (item.editElement != null) {
                    if (item.editElement.data is List<*>) {
                        val type: Type = DocEditItemListTypeToken().type
                        val list = Gson().fromJson<List<DocEditItem>?>(Gson().toJson(item.editElement.data), type)
                        item.editElement.dataList = list
                    }
                }
            }
        }
    }

    /**
     * Only dataType "string" is converted. Numeric data goes to dataInt as a whole number, so 3.0
     * becomes 3; anything else goes to dataString through toString. Null data and other data types
     * are left unset.
     */
    private fun convertReadElement(readElement: ReadElement) {
        if (readElement.dataType != null) {
            when (readElement.dataType) {
                "string" -> {
                    if (readElement.data != null) {
                        if (readElement.data is Number) {
                            readElement.dataInt = readElement.data.toLong()
                        } else {
                            readElement.dataString = readElement.data.toString()
                        }
                    }
                }

            }
        }
    }

    /**
     * editElement arrives either as a list of elements or as a single object. A list becomes
     * editElementList and a single object becomes editElementObject, each element converted. An
     * empty or unparseable list leaves editElementList unset.
     */
    private fun convertCommonField(item: CommonFieldsItem) {
        if (item.editElement != null) {
            if (item.editElement is List<*>) {
                val type: Type = DocEditItemListTypeTokenAlt().type
                val list = Gson().fromJson<List<*>?>(Gson().toJson(item.editElement), type)
                // Nothing to store, so editElementList stays as it was.
                if (list.isNullOrEmpty()) {
                    return
                }
                val docEditItems = ArrayList<DocEditElement>()
                list.forEach { element ->
                    val editElement = element as DocEditElement
                    convertEditElement(editElement)
                    docEditItems.add(editElement)
                }
                item.editElementList = docEditItems
            } else {
                // The JSON round trip turns the untyped object into a DocEditElement.
                val editElement = Gson().fromJson(Gson().toJson(item.editElement),
                    DocEditElement::class.java)
                convertEditElement(editElement)
                item.editElementObject = editElement
            }
        }
    }

    /**
     * List data is parsed into DocEditItem options. Otherwise validType decides: "text" and "date"
     * copy string data to dataString, and "number" copies numeric data to dataInt, truncated. Data
     * of a non-matching type, or any other validType, is left unconverted.
     */
    private fun convertEditElement(editElement: DocEditElement) {
        if (editElement.data is List<*>) {
            val type: Type = DocEditElementListTypeToken().type
            editElement.dataList = Gson().fromJson<List<DocEditItem>>(Gson().toJson(editElement
                .data), type)
        } else if (editElement.attribute != null && editElement.attribute.validModel != null &&
            editElement.attribute.validModel!!.validType != null) {
            when (editElement.attribute.validModel!!.validType) {
                "text" -> {
                    if (editElement.data is String) {
                        editElement.dataString = editElement.data.toString()
                    }
                }
                "number" -> {
                    if (editElement.data is Number) {
                        editElement.dataInt = (editElement.data as Number).toLong()
                    }
                }
                "date" -> {
                    if (editElement.data is String) {
                        if (editElement.data != null) {
                            editElement.dataString = editElement.data.toString()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the request form in a fixed order: the title, the title's hidden values, the editable
     * common fields, the common hidden values, the editable comments, the comment hidden values,
     * and last the system hidden list. Because it is a HashMap, a later section overwrites an
     * earlier key of the same name. The first invalid element clears the map and returns it empty,
     * and every caller treats empty as "stop". isElementValid has already shown that field's
     * message by then.
     */
    private fun collectParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        if (docDetail?.docTitle?.editElement != null) {
            if (!isElementValid(docDetail?.docTitle?.label,
                    docDetail?.docTitle!!.editElement!!)) {
                params.clear()
                // An empty map is the failure signal the callers check for.
                return params
            }
            putElementParam(params, docDetail?.docTitle!!.editElement!!)
        }

        // The title's hidden values are added even when the title has no edit element.
        docDetail?.docTitle?.let {
            it.hiddenElements?.forEach { item ->
                if (item.name != null && item.data != null) {
                    if (item.data is Number) {
                        // Numbers are sent as whole-number text, so 2.0 is sent as "2".
                        params[item.name] = (item.data as Number).toLong().toString()
                    } else {
                        params[item.name] = item.data.toString()
                    }
                }
            }
        }

        // 正常可编辑单元
        docDetail?.commonFields?.forEach { item ->
            if (item.editElementList != null) {
                // return params exits collectParams itself, because forEach is inline; one failing
                // element ends the whole collection.
                item.editElementList!!.forEach {
                    if (isElementValid(item.label, it)) {
                        putElementParam(params, it)
                    } else {
                        params.clear()
                        return params
                    }
                }
            }
            if (item.editElementObject != null) {
                if (isElementValid(item.label, item.editElementObject!!)) {
                    putElementParam(params, item.editElementObject!!)
                } else {
                    params.clear()
                    return params
                }
            }
        }

        // 可编辑隐藏参数
        docDetail?.commonFields?.forEach { item ->
            item.hiddenElements?.forEach { hiddenItem ->
                if (hiddenItem.name != null && hiddenItem.data != null) {
                    if (hiddenItem.data is Number) {
                        params[hiddenItem.name] = (hiddenItem.data as Number).toLong().toString()
                    } else {
                        params[hiddenItem.name] = hiddenItem.data.toString()
                    }
                }
            }
        }

        // 可编辑意见单元
        docDetail?.commentFields?.forEach { item ->
            if (item.editElement != null) {
                // The message names the comment field with the word for opinion appended.
                if (isElementValid(item.label + "意见", item.editElement)) {
                    putElementParam(params, item.editElement)
                } else {
                    params.clear()
                    return params
                }
            }
        }

        // 意见隐藏参数
        docDetail?.commentFields?.forEach { item ->
            item.hiddenElements?.forEach { hiddenItem ->
                if (hiddenItem.name != null && hiddenItem.data != null) {
                    if (hiddenItem.data is Number) {
                        params[hiddenItem.name] = (hiddenItem.data as Number).toLong().toString()
                    } else {
                        params[hiddenItem.name] = hiddenItem.data.toString()
                    }
                }
            }
        }

        // 系统隐藏参数
        docDetail?.hiddenList?.forEach { item ->
            if (item.name != null && item.data != null) {
                if (item.data is Number) {
                    params[item.name] = (item.data as Number).toLong().toString()
                } else {
                    params[item.name] = item.data.toString()
                }
            }
        }
        return params
    }

    /**
     * Matches on the item's id, whereas collectParams keys by name. Entries whose data is not
     * numeric are ignored, and the first numeric match wins.
     */
    private fun getActivityId(): Long? {
        docDetail?.hiddenList?.let {
            val filteredData = ArrayList<HiddenListItem>()
            it.forEach { item ->
                if (item.id == "activityId") {
                    if (item.data != null) {
                        if (item.data is Number) {
                            filteredData.add(item)
                        }
                    }
                }
            }

            if (filteredData.isEmpty()) {
                return null
            }
            // Truncated to a Long.
            return (filteredData[0].data as Number).toLong()
        }
        return null
    }

    /**
     * Returns the first taskId entry with non-null data. Unlike getHiddenNumber, it casts without
     * checking the type, so it expects numeric data.
     */
    private fun getTaskId2(): Long? {
        docDetail?.hiddenList?.let {
            for (item in it) {
                if (item.id != null) {
                    if (item.id == "taskId") {
                        if (item.data != null) {
                            return (item.data as Number).toLong()
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * The first non-null match by id, as text through toString. Numbers are not reduced to
     * whole-number text here, unlike in collectParams.
     */
    private fun getHiddenValue(key: String): String? {
        docDetail?.hiddenList?.let {
            val filteredData = ArrayList<HiddenListItem>()
            it.forEach { item ->
                if (item.id == key) {
                    if (item.data != null) {
                        filteredData.add(item)
                    }
                }
            }

            if (filteredData.isEmpty()) {
                return null
            }
            return filteredData[0].data.toString()
        }
        return null
    }

    /**
     * Looks up the first entry with this id and numeric data and returns it truncated to a Long.
     * Returns null when there is no hidden list, no match, or only non-numeric data.
     */
    private fun getHiddenNumber(key: String): Long? {
        docDetail?.hiddenList?.let {
            val filteredData = ArrayList<HiddenListItem>()
            it.forEach { item ->
                if (item.id == key) {
                    if (item.data != null) {
                        if (item.data is Number) {
                            filteredData.add(item)
                        }
                    }
                }
            }

            if (filteredData.isEmpty()) {
                return null
            }
            return (filteredData[0].data as Number).toLong()
        }
        return null
    }

    /**
     * A validModel whose isNull is false marks the element as required. A required element fails
     * on null data or on data whose text is blank, such as "  ". Elements without a validModel
     * always pass. The message is shown only when a label exists.
     */
    private fun isElementValid(label: String?, editElement: DocEditElement?): Boolean {
        if (editElement?.attribute?.validModel != null) {
            if (!editElement.attribute.validModel!!.isNull) {
                if (editElement.data == null) {
                    if (label != null) {
                        ToastUtils.showShort("${label}不能为空")
                    }
                    return false
                }
                if (editElement.data.toString().isBlank()) {
                    if (label != null) {
                        ToastUtils.showShort("${label}不能为空")
                    }
                    return false
                }
            }
        }
        return true
    }

    /**
     * Writes one element's value under its attribute name. For text-like types, numeric data gives
     * dataInt when it is set and the truncated data otherwise; then a set dataString replaces that
     * value. For select and radio, every checked option writes its value, so the last checked one
     * wins. Any other type adds nothing.
     */
    private fun putElementParam(params: HashMap<String, String>, element: DocEditElement?) {
        if (element?.attribute != null) {
            when (element.attribute.type) {
                "text", "date", "textarea" -> {
                    // For example, data 5.0 with dataInt unset is sent as "5".
                    if (element.data is Number) {
                        if (element.dataInt == null) {
                            params[element.attribute.name] = (element.data as Number).toLong().toString()
                        } else {
                            params[element.attribute.name] = element.dataInt.toString()
                        }
                    }
                    // Put after the numeric value, so converted or edited text takes precedence
                    // for the same key.
                    element.dataString?.let {
                        params[element.attribute.name] = it
                    }
                }
                "select", "radio" -> {
                    if (element.dataList != null) {
                        // With the single-choice sheet in showEditItemDialog, at most one item is
                        // checked.
                        element.dataList!!.forEach { item ->
                            if (item.isChecked) {
                                if (item.value != null && item.value is Number) {
                                    params[element.attribute.name] = item.value.toLong().toString()
                                } else {
                                    params[element.attribute.name] = item.value.toString()
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Sheet position p refers to buttonList[p + 1], because index 0 is the main button; see
     * buildButtons.
     */
    private fun showOptionDialog(items: List<String>) {
        ListBottomSheet.show(activity!!, items, null, object : OnItemSelectedListener {
            override fun onItemSelected(position: Int) {
                docDetail?.buttonList?.get(position + 1)?.let {
                    handleButton(it)
                }
            }
        })
    }

    /**
     * Locates the tapped field by label and opens the editor its right type and element type call
     * for. A list-type editElement and onlyRead fields do nothing. Errors are caught and printed,
     * so a failed lookup leaves the tap without effect.
     */
    override fun onFieldClick(view: View, label: String?) {
        try {
            val item = docDetail?.commonFields?.firstOrNull { field ->
                field.label != null && field.label == label
            }
            // If no field matches the label, indexOf gives -1 and the get below throws; the catch
            // at the end swallows it.
            val pos = if (docDetail?.commonFields == null) 0
            else docDetail!!.commonFields!!.indexOf(item)
            if (docDetail?.commonFields?.get(pos)?.fieldRightType != null) {
                when (docDetail?.commonFields?.get(pos)?.fieldRightType) {
                    "multiWrite" -> {
                        openMultiWriteEditor(view, pos)
                    }
                    "onlyRead" -> {

                    }
                    else -> {
                        // Single-value fields are edited through editElementObject, which
                        // convertCommonField set.
                        if (docDetail?.commonFields?.get(pos)?.editElement != null) {
                            if (docDetail?.commonFields?.get(pos)?.editElement is List<*>) {
                            } else {
                                docDetail?.commonFields?.get(pos)?.editElementObject?.let {
                                    when (it.attribute?.type) {
                                        "text", "textarea" -> {
                                            // For number validation the current dataInt is shown
                                            // as text; otherwise dataString is shown.
                                            openOneEdit(docDetail?.commonFields?.get(pos)?.label,
                                                if (it.attribute.validModel?.validType == "number") it
                                                    .dataInt.toString() else it.dataString, it.attribute.validModel?.isNull,
                                                it.attribute.validModel
                                                    ?.validType, pos)
                                        }
                                        "radio" -> {
                                            if (it.dataList != null) {
                                                showEditItemDialog(it.dataList!!, pos)
                                            }
                                        }
                                        "select" -> {
                                            if (it.dataList != null) {
                                                showEditItemDialog(it.dataList!!, pos)
                                            }
                                        }
                                        "date" -> {
                                            // Only lastFinishDate restricts the picker to today
                                            // and later.
                                            if (it.attribute.id == "lastFinishDate") {
                                                showDatePicker(pos, true)
                                            } else {
                                               showDatePicker(pos, false)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a single-value editor with request code editRequestBase - pos; for example, pos 4
     * gives 9998. A "number" type asks for a numeric keyboard, and any other non-null type asks
     * for word capitals. A null type puts no "type" extra.
     */
    fun openOneEdit(title: String?, value: String?, isNull: Boolean?, type: String?, pos: Int) {
        val intent = Intent(activity!!, OneEditActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("hint", "请输入" + title)
        intent.putExtra("name", title)
        intent.putExtra("value", value)
        intent.putExtra("isNull", isNull)
        if (type != null) {
            when (type) {
                "number" -> {
                    intent.putExtra("type", InputType.TYPE_CLASS_NUMBER)
                }
                else -> {
                    intent.putExtra("type",
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                }
            }
        }
        // onActivityResult reads this code back as editRequestBase - requestCode.
        startActivityForResult(intent, -1 * pos + editRequestBase)
    }

    /**
     * Only items that have text appear in the sheet. The picked position is matched against the
     * same filtered list, so it still lines up when some items lack text. For example, items [A,
     * (no text), B] show [A, B], and picking position 1 checks B.
     */
    fun showEditItemDialog(items: List<DocEditItem>, pos: Int) {
        val sub = ArrayList<String>()
        items.forEach { item ->
            if (item.text != null) {
                sub.add(item.text!!)
            }
        }
        ListBottomSheet.show(activity!!, sub, null, object : OnItemSelectedListener {
            override fun onItemSelected(position: Int) {
                val selected = items.filter { it.text != null }.getOrNull(position)
                // A single choice: the picked item is checked and every other item is unchecked,
                // by identity.
                items.forEach { item ->
                    item.isChecked = (item === selected)
                }
                docDetail?.commonFields?.get(pos)?.editElementObject?.dataList = items
                adapter?.bindDocDetail(docDetail)
            }
        })
    }

    /**
     * pos -1 gives request code 10003, which is the first branch in onActivityResult. The raw
     * title data is shown as text.
     */
    override fun onTitleClick(view: View, pos: Int) {
        openOneEdit("标题", docDetail?.docTitle?.editElement?.data?.toString(),
            docDetail?.docTitle?.editElement?.attribute?.validModel?.isNull,
            docDetail?.docTitle?.editElement?.attribute?.validModel?.validType, -1)
    }

    override fun onEditChanged(view: EditText, pos: Int, docEditElement: DocEditElement) {
        if (docEditElement.attribute?.validModel != null) {
            docEditElement.attribute.validModel!!.isNull
        }
    }

    /**
     * pos indexes the adapter's editableFields, not commonFields. A signature opens
     * SignatrueActivity with commentRequestBase + pos. Clear resets that element to type "string"
     * with empty data and redraws.
     */
    override fun onActionClick(view: View, pos: Int) {
        when (view.id) {
            R.id.signature -> {
                startActivityForResult(Intent(activity, SignatrueActivity::class.java),
                    commentRequestBase + pos)
            }
            R.id.clear -> {
                // putElementParam sends nothing for the type "string" set here.
                adapter?.editableFields?.get(pos)?.editElement?.attribute?.type = "string"
                adapter?.editableFields?.get(pos)?.editElement?.dataString = ""
                adapter?.editableFields?.get(pos)?.editElement?.data = ""
                adapter?.bindDocDetail(docDetail)
            }
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled editor leaves the form unchanged. The branches are
     * tried in order, and the title code is checked first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when {
                // 标题编辑以位置 -1 打开，请求码为 editRequestBase + 1
                requestCode == editRequestBase + 1 -> {
                    if (docDetail?.docTitle != null &&
                        docDetail!!.docTitle!!.editElement != null && data != null) {
                        docDetail!!.docTitle!!.editElement!!.data = data.getStringExtra("value")
                        adapter?.bindDocDetail(docDetail)
                    }
                }
                // Multi-write results come back with commonFieldRequestBase - pos, so the field
                // index is commonFieldRequestBase - requestCode. For example, pos 3 gives 9998,
                // which maps back to 3. Single-field edits (editRequestBase - pos) share these
                // codes one position on; their result is text, so the text picks their index.
                requestCode in (docDetail?.commonFields?.size ?: 0)..editRequestBase -> {
                    // A single-field edit returns a "value" string, while a multi-write returns a
                    // parcelable. That string is what picks which base the index is taken from.
                    val item = docDetail?.commonFields?.get(if (data?.getStringExtra("value") != null)
                        editRequestBase - requestCode else commonFieldRequestBase - requestCode)
                    if (item?.fieldRightType != null) {
                        when (item.fieldRightType) {
                            "multiWrite" -> {
                                // Edits a copy and then replaces commonFields: the old field is
                                // removed and the returned field is inserted at the same index. If
                                // no field comes back, that field is dropped from the list.
                                val list = ArrayList(docDetail!!.commonFields!!)
                                list.removeAt(commonFieldRequestBase - requestCode)
                                if (data != null) {
                                    val docField = data.getParcelableExtra<CommonFieldsItem?>("value")
                                    if (docField != null) {
                                        list.add(commonFieldRequestBase - requestCode, docField)
                                    }
                                }
                                docDetail?.commonFields = list
                                adapter?.bindDocDetail(docDetail)
                            }
                            else -> {
                                if (docDetail?.commonFields?.get(editRequestBase - requestCode)?.editElementObject != null && data != null) {
                                    if (docDetail?.commonFields?.get(editRequestBase - requestCode)?.editElementObject?.attribute?.validModel?.validType == "number") {
                                        // Number fields keep the whole part of the returned text in
                                        // dataInt. The raw text is also written to data below.
                                        docDetail?.commonFields?.get(editRequestBase - requestCode)?.editElementObject?.dataInt = data.getStringExtra("value").toDouble().toLong()
                                    } else {
                                        docDetail?.commonFields?.get(editRequestBase - requestCode)?.editElementObject?.dataString =
                                            data.getStringExtra("value")
                                    }
                                    docDetail?.commonFields?.get(editRequestBase - requestCode)?.editElementObject?.data =
                                        data.getStringExtra("value")
                                    adapter?.bindDocDetail(docDetail)
                                }
                            }
                        }
                    }
                }
                // The field index is requestCode - commentRequestBase; for example, 20004 gives 3.
                // The element becomes type signImage, and the returned strings are joined with
                // commas, as in "a,b", into both data and dataString.
                requestCode >= commentRequestBase &&
                        requestCode >= commentRequestBase - (docDetail?.commonFields?.size ?: 0) -> {
                    adapter?.editableFields?.get(requestCode - commentRequestBase)?.editElement?.attribute?.type = "signImage"

                    adapter?.editableFields?.get(requestCode - commentRequestBase)?.editElement?.data =
                        data?.getStringArrayListExtra("data")?.joinToString(",")

                    adapter?.editableFields?.get(requestCode - commentRequestBase)?.editElement?.dataString =
                        data?.getStringArrayListExtra("data")?.joinToString(",")

                    LogUtils.d(data?.getStringArrayListExtra("data"))
                    adapter?.bindDocDetail(docDetail)
                }
            }
        }
    }

    /**
     * Picks year, month and day only. For lastFinishDate the range starts now, so earlier dates
     * cannot be chosen. The pick is stored in dataString and not in data. putElementParam sends
     * dataString last for date fields, so the picked date is what goes to the server.
     */
    private fun showDatePicker(pos: Int, needTime: Boolean) {
        val pickerBuilder = TimePickerBuilder(activity!!, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                val calendar = Calendar.getInstance()
                calendar.time = date
                if (docDetail?.commonFields?.get(pos)?.editElementObject != null) {
                    docDetail?.commonFields?.get(pos)?.editElementObject?.dataString =
                        formatDate(date!!)
                    adapter?.bindDocDetail(docDetail)
                }
            }
        })
        pickerBuilder.setType(booleanArrayOf(true, true, true, false, false, false))
        pickerBuilder.setRangDate(if (needTime) Calendar.getInstance() else null, null)
        pickerBuilder.setTitleText(docDetail?.commonFields?.get(pos)?.label)
        pickerBuilder.build().show()
    }

    @SuppressLint("SimpleDateFormat")
    private fun formatDate(date: Date): String? {
        // Formats as four-digit year, month and day, joined by hyphens, with month and day
        // zero-padded.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(date)
    }

    override fun onMoveTarget(offset: Int) {

    }

    override fun onMoveRefreshView(offset: Int) {

    }

    /**
     * Opens only for fields that have an element list. The whole field goes to DocBHEditActivity,
     * with request code commonFieldRequestBase - pos; for example, pos 2 gives 9999. The result
     * replaces the field at the same index.
     */
    private fun openMultiWriteEditor(view: View, pos: Int) {
        val intent = Intent(activity!!, DocBHEditActivity::class.java)
        val item = docDetail?.commonFields?.get(pos)
        if (item != null && item.editElementList != null) {
            intent.putExtra("title", docDetail!!.commonFields?.get(pos)?.label)
            // Only the fifth and sixth types, the sent documents, are flagged as sent.
            intent.putExtra("isSend",
                type == TYPE_SIXTH || type == TYPE_FIFTH)
            intent.putExtra("sendDocId", getHiddenNumber("recordId")?.toString())
            intent.putExtra("data", docDetail?.commonFields?.get(pos))
            startActivityForResult(intent, -1 * pos + commonFieldRequestBase)
        }
    }
}
