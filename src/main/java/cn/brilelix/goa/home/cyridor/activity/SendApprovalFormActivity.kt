/*
 * Collects an approval request with a title, a reason, an attendance type, start and end times,
 * total hours and attachments, then passes it to the next-step screen. On start, initViews reads
 * the process item from the intent, loads the stored user and calls loadData, which fetches the
 * process form detail and then fills in the title. Picker screens report back through
 * onActivityResult, matched by the REQUEST_ codes, and update shared state such as attachs,
 * kqType, startDate and endDate. The next button runs commit: local files are uploaded first and
 * merged with existing attachments, then validateAndNext checks the form and sends buildParams'
 * map to ApprovalNextStepActivity. A local "finished" broadcast closes the screen.
 */
package cn.brilelix.goa.home.cyridor.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common2.ListBottomSheet
import app.common2.MimeTypes
import app.email.adapter.EmailAttachAdapter
import app.image.loader.GlideImageLoader
import app.network2.RetrofitClients
import app.ui.common.addDefaultItemDecoration
import app.user.UserStore
import approval.permission.onRequestPermissionsResult
import approval.permission.pickFileWithPermissionCheck
import approval.permission.pickImageWithPermissionCheck
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.cyridor.model.ApprovalDetail
import cn.brilelix.goa.home.cyridor.model.ApprovalTypeItem
import cn.brilelix.goa.home.cyridor.model.KQType
import cn.brilelix.goa.home.doc.activity.OneEditActivity
import cn.brilelix.goa.home.doc.model.FilesItem
import cn.brilelix.goa.home.email.model.AttachsItem
import cn.brilelix.goa.pick.file.entity.FileEntity
import cn.brilelix.goa.pick.file.ui.FileSelectorActivity
import cn.brilelix.goa.user.home.model.UserLoginInfo
import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import com.blankj.utilcode.constant.TimeConstants
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException
import retrofit2.await
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date

class SendApprovalFormActivity : BaseActivity() {

    /**
     * Replaced in initViews by the intent's "type" extra when one is present. openTypeSelector
     * passes it on to the type screen.
     */
    var type = DEFAULT_TYPE
    /**
     * Upper limit on the reason's length, enforced by reasonWatcher and shown in the "n/200"
     * counter.
     */
    var maxLength = 200
    /**
     * Built in initViews over the same attachs list object, so refreshAdapter only has to notify
     * it after that list changes.
     */
    var adapter : EmailAttachAdapter? = null
    var processItem: ApprovalTypeItem? = null

    /**
     * Set by requestData. buildParams reads the activity, form and comment-field values from it,
     * and fillFormTitle reads the title.
     */
    var approvalDetail : ApprovalDetail? = null
    /**
     * startDate and endDate are set only by the date pickers. Each picker rejects a value that
     * would leave the end at or before the start.
     */
    var startDate : Date? = null
    var endDate : Date? = null
    var kqType : KQType? = null

    var userInfo : UserLoginInfo? = null

    /**
     * Holds local files picked on this screen (isLocalFile true) alongside non-local entries.
     * commit uploads only the local ones.
     */
    var attachs : MutableList<AttachsItem> = mutableListOf()

    /**
     * The request codes are matched in onActivityResult. REQUEST_IMAGE is also passed to Matisse's
     * forResult.
     */
    val REQUEST_IMAGE         = 0x01
    val REQUEST_FILE          = 0x03
    val REQUEST_KQ_TYPE       = 0x04
    val REQUEST_TOTAL         = 0x05

    /**
     * Text in "yyyy-MM-dd HH:mm" form written by the pickers. buildParams splits it at the space
     * into a date part and a time part.
     */
    var startTime = ""
    var endTime = ""

    companion object {
        val DEFAULT_TYPE = 0
        var STATE = 1
        const val FORM_TYPE_GENERAL = 1
        const val FORM_TYPE_MONEY = 2
    }

    /**
     * Keeps the reason within maxLength and updates the counter. For example, pasting 205
     * characters cuts the text to the first 200 and shows "200/200".
     */
    private val reasonWatcher = object : TextWatcher {
        @SuppressLint("SetTextI18n")
        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            val reasonValue = findViewById<EditText>(R.id.reason_edittext)
            reasonValue?.text?.also {

                if (it.length > maxLength) {
                    ToastUtils.showShort("超出字数限制")

                    // setText below fires this watcher again. The cut text is exactly maxLength
                    // long, so that second call takes the else branch and the recursion stops.
                    val s = it.toString().substring(0, maxLength)
                    findViewById<EditText>(R.id.reason_edittext)?.setText(s)
                    findViewById<TextView>(R.id.reason_number)?.text = "$maxLength/$maxLength"
                    // Moves the cursor to the end, because setText would otherwise leave it at the
                    // start.
                    findViewById<EditText>(R.id.reason_edittext)?.setSelection(findViewById<EditText>(R.id.reason_edittext)?.text?.length ?: 0)
                } else {
                    findViewById<TextView>(R.id.reason_number)?.text = "${it.length}/$maxLength"
                }
            }
        }

        override fun afterTextChanged(editable: Editable?) {

        }

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

        }
    }

    /**
     * Registered in initViews for the local action "finished" and unregistered in onDestroy. Any
     * sender of that broadcast closes this screen.
     */
    private val finishReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if(action == "finished"){
                finish()
            }
        }
    }

    /**
     * Results with any other resultCode, such as a cancel, change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            val mSelected: List<String>? = Matisse.obtainPathResult(data)
            LogUtils.d(mSelected)
            // Each non-null path becomes a local attachment named after the file. The same path
            // picked twice is added twice.
            mSelected?.forEach {
                if (it != null) {
                    val mSelected = listOf(it)
                    mSelected.forEach { path ->
                        val fileName = FileUtils.getFileName(path)
                        val attach = AttachsItem(
                                fileName = fileName,
                                filePath = path,
                                isLocalFile = true
                        )

                        attachs.add(attach)
                    }
                }
            }

            Log.d("Matisse", "mSelected: $mSelected")
            refreshAdapter()
        } else if (requestCode == REQUEST_FILE && resultCode == RESULT_OK) {
            // Entries from the file selector are added as local attachments using their own path
            // and name.
            val list: ArrayList<FileEntity>? = data?.getParcelableArrayListExtra(FileSelectorActivity.resultKey)
            list?.forEach {
                attachs.add(
                        AttachsItem(filePath = it.path, fileName = it.name, isLocalFile = true)
                )
            }

            Log.d("files", "mSelected: $list")
            refreshAdapter()
        } else if (requestCode == REQUEST_KQ_TYPE && resultCode == RESULT_OK) {
            // The chosen type is kept for validation and for ls_lx in buildParams, and its name is
            // shown.
            kqType = data?.getParcelableExtra("kq_type")
            findViewById<TextView>(R.id.type_value)?.text = kqType?.name
        } else if (requestCode == REQUEST_TOTAL && resultCode == RESULT_OK) {
            // The entered number gets the hours suffix added. buildParams strips it again before
            // sending.
            findViewById<TextView>(R.id.total_value)?.text = data?.getStringExtra("value") + "小时"
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver)
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards to the approval.permission helper, which pairs with
        // pickImageWithPermissionCheck and pickFileWithPermissionCheck and runs pickImage or
        // pickFile once permission is granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    fun pickFile() {
        val intent = Intent(this, FileSelectorActivity::class.java)
        startActivityForResult(intent, REQUEST_FILE)
    }

    fun pickImage() {
        // Image-only picker allowing up to 9 images, with camera capture saved through the
        // FileProvider authority under "images". The chosen paths return as REQUEST_IMAGE.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .countable(true)
                .maxSelectable(9)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(GlideImageLoader())
                .originalEnable(true)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .capture(true)
                .theme(R.style.Matisse_MY)
                .captureStrategy(CaptureStrategy(true, "cn.brilelix.oa.FileProvider", "images"))
                .forResult(REQUEST_IMAGE)
    }

    /**
     * Maps attachments to FilesItem for the ls_scfj JSON. The unit is always "B", and the suffix
     * is the text after the last dot, so "a.tar.gz" gives "gz" and a name without a dot gives the
     * whole name.
     */
    fun toFilesItems(attachs: List<AttachsItem>) : List<FilesItem> {
        val result = mutableListOf<FilesItem>()

        for (attach in attachs) {
            val attachmentId = attach.attachmentId
            val fileName = attach.fileName
            val fileSize = attach.fileSize
            val fileUnit = "B"
            val filePath = attach.filePath
            val fileType = attach.fileName?.split(".")?.last()
            result.add(
                    FilesItem(
                            fileId = attachmentId,
                            fileName = fileName,
                            fileSize = fileSize,
                            filePath = filePath,
                            unit = fileUnit,
                            suffix = fileType
                    )
            )
        }

        return result
    }

    /**
     * Returns null when there are no local files, when the server status is not 1, or on any
     * exception. The caller stops the commit on null while local files are attached.
     */
    suspend fun upload () : List<AttachsItem>?
    {
        // Every failure path ends in the final return null after a toast or a stack trace, so
        // callers can't tell an empty upload from a failed one.
        try {
            val params = HashMap<String, RequestBody>()
            val attachs = mutableListOf<AttachsItem>()

            // Only local files are sent. Attachments that aren't local are merged back in by
            // commit.
            this.attachs.forEach {
                if (it.isLocalFile) {
                    attachs.add(it)
                }
            }

            // the map key carries the multipart field name and the file name
            attachs.forEach {
                // Because the map is keyed by the encoded file name, two local files with the same
                // name share one key and only the last one is sent. The MIME type comes from the
                // file extension.
                params.put("files\"; filename=\"${URLEncoder.encode(File(it.filePath!!).name, "utf-8")}", File(it.filePath!!).asRequestBody(MimeTypes.getMimeType(File(it.filePath!!).extension).toMediaTypeOrNull()))
            }
            // With no local files nothing is sent and null is returned. commit does not treat this
            // case as a failure.
            if(params.isEmpty()){
                return null
            }
            val service = RetrofitClients.createDevService()

            val wrapper = service.uploadAttachment(params).await()
            // The server reports success with status 1. data then holds the uploaded attachments,
            // which commit adds to the list it forwards.
            return if (wrapper.status == 1) {
                ToastUtils.showShort("上传文件成功")
                wrapper.data

            } else {
                ToastUtils.showShort(wrapper.desc)
                null
            }
        } catch (e: HttpException){
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")

        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return null
    }

    suspend fun requestData() {

        try {
            // Always asks for the "cyriDor" module with startFlow "1". Process name, form id and
            // process id are added only when processItem has them.
            val args = mutableMapOf<String, String>()
                args["moduleCode"] = "cyriDor"
                args["startFlow"] = "1"
            if (processItem != null && processItem!!.name != null) {
                args["processName"] = processItem!!.name
            }
            if (processItem?.formId != null) {
                // Ids pass through toInt before becoming text, so they are sent as whole numbers.
                args["formId"] = processItem!!.formId!!.toInt().toString()
            }

            if (processItem?.processId != null) {
                args["processId"] = processItem!!.processId!!.toInt().toString()
            }

            val wrapper = RetrofitClients.createDevService().getMobileProcessFrom(
                    args
            ).await()
            // On any other status, approvalDetail keeps its previous value, which is null on first
            // load, and fillFormTitle then does nothing.
            if (wrapper.status == 1) {
                approvalDetail = wrapper.data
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
     * Builds the string map that ApprovalNextStepActivity receives. It mixes form field values
     * read from the views with process values from approvalDetail and the attachment list as JSON.
     */
    private fun buildParams(attachs : List<AttachsItem>): HashMap<String, String> {
        val params = hashMapOf<String, String>()
        userInfo?.personName?. let {
            params["ls_sqr"] = it
        }
        userInfo?.organName?. let {
            params["ls_bm"] = it
        }
        kqType?.name?. let {
            params["ls_lx"] = it
        }

        // If a time string has no space, index 1 throws. The catch then skips that entry and every
        // entry after it in this block, although the date part of that string may already have
        // been put.
        try {
            params.put("ls_ksrq", startTime.split(" ")[0])
            params.put("ls_kssj", startTime.split(" ")[1])
            params.put("ls_jsrq", endTime.split(" ")[0])
            params.put("ls_jssj", endTime.split(" ")[1])
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The total shown as, for example, "2.5小时" is sent as "2.5".
        findViewById<TextView>(R.id.total_value)?.text?. let {
            val value = it.toString().replace("小时", "")
            params.put("ls_qjsz", value)
        }

        findViewById<EditText>(R.id.reason_edittext)?.text?. let {
            params.put("ls_sy", it.toString())
        }

        params.put("moduleCode", "cyriDor")
        params.put("ls_scfj", Gson().toJson(toFilesItems(attachs)))

        // elementId and activityId both carry approvalDetail's activityId, as whole-number text.
        approvalDetail?.activityId?. let {
            params["elementId"] = it.toInt().toString()
        }

        approvalDetail?.activityId?. let {
            params["activityId"] = it.toInt().toString()
        }

        approvalDetail?.activityName?. let {
            params["activityName"] = it
        }

        // Read directly from the view. validateAndNext has already rejected an empty title before
        // this runs.
        params["taskTitle"] = findViewById<EditText>(R.id.form_title).text.toString()

        approvalDetail?.processForm?. let {
            params["formId"] = it.formId.toString()
        }

        approvalDetail?.activityFieldControl?.commentFields?. let {
            params["commentFields"] = it
        }

        return params
    }

    /**
     * Checks run in a fixed order and stop at the first problem. A missing type or date also opens
     * its selector. The end date is checked before the start date, and the end must be strictly
     * later than the start.
     */
    private fun validateAndNext(attachs : List<AttachsItem>) {

        // 检查表单是否完整
        val title = findViewById<EditText>(R.id.form_title).text?.toString()
        if (title.isNullOrEmpty()) {
            ToastUtils.showShort("标题不能为空")
            return
        }

        val reason = findViewById<EditText>(R.id.reason_edittext).text?.toString()
        if (reason.isNullOrEmpty()) {
            ToastUtils.showShort("事由不能为空")
            return
        }

        if (kqType == null) {
            ToastUtils.showShort("请选择考勤类型")
            openTypeSelector()
            return
        }

        if (endDate == null) {
            ToastUtils.showShort("请选择结束日期")
            showEndDatePicker()
            return
        }

        if (startDate == null) {
            ToastUtils.showShort("请选择开始日期")
            showStartDatePicker()
            return
        }

        if (endDate!!.time <= startDate!!.time) {
            ToastUtils.showShort("开始日期应在结束日期之前")
            return
        }

        val intent = Intent(this, ApprovalNextStepActivity::class.java)
        intent.putExtra("processItem", processItem)
        // The params map is passed as a HashMap extra, and processItem is passed on unchanged.
        intent.putExtra(
                "params", buildParams(attachs)
        )

        startActivity(intent)
    }

    private fun commit() {
        // Shows a loading dialog while work runs. Every path below, including the early return,
        // hides the dialog again.
        createNewJob {
            showLoadingDialog()

            val attachs = mutableListOf<AttachsItem>()

            // 先上传文件
            val uploaded = upload()
            // Stops only when local files exist but produced no result. With no local files, the
            // null result is expected and the commit goes on.
            if (uploaded == null && this@SendApprovalFormActivity.attachs.any { it.isLocalFile }) {
                hideLoadingDialog()
                return@createNewJob
            }

            //再附加上已经存在的附件
            this@SendApprovalFormActivity.attachs.forEach {
                if (!it.isLocalFile) {
                    attachs.add(it)
                }
            }

            uploaded?. let {
                attachs.addAll(it)
            }


            validateAndNext(attachs)

            hideLoadingDialog()
        }
    }


    override fun layoutId(): Int {
        return R.layout.activity_send_approval_form
    }

    private fun loadData() {

        // fillFormTitle must run after requestData finishes, because it reads the approvalDetail
        // that the request sets.
        createNewJob {
            requestData()
            fillFormTitle()
        }
    }

    private fun showEndDatePicker() {

        val dialog = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                try {
                    // A new end at or before the start is rejected with a toast, and the earlier
                    // endDate is kept. Without a start yet, any end is accepted.
                    if (date != null && startDate != null) {
                        if (date.time <= startDate!!.time) {
                            ToastUtils.showShort("结束日期应在开始日期之后")
                            return
                        }
                    }
                    endDate = date
                    // Both picker callbacks set the Date and its text together. formatDuration
                    // then recomputes the total from both dates.
                    endTime = TimeUtils.date2String(date, SimpleDateFormat("yyyy-MM-dd HH:mm"))
                    findViewById<TextView>(R.id.end_value).text = endTime
                    findViewById<TextView>(R.id.total_value).text = formatDuration()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
        // Shows year, month, day, hour and minute, and hides seconds, which matches the
        // "yyyy-MM-dd HH:mm" text.
        dialog.setType(booleanArrayOf(true, true, true, true, true, false))
        dialog.setTitleText("结束日期")

        dialog.build().show()
    }

    private fun showStartDatePicker() {

        val dialog = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                try {
                    // Mirrors the end picker: a start at or after the current end is rejected, and
                    // the previous startDate stays.
                    if (endDate != null && date != null) {
                        if (endDate!!.time <= date.time) {
                            ToastUtils.showShort("开始日期应在结束日期之前")
                            return
                        }
                    }

                    startDate = date
                    startTime = TimeUtils.date2String(date, SimpleDateFormat("yyyy-MM-dd HH:mm"))
                    findViewById<TextView>(R.id.start_value).text = startTime
                    findViewById<TextView>(R.id.total_value).text = formatDuration()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
        dialog.setType(booleanArrayOf(true, true, true, true, true, false))
        dialog.setTitleText("开始日期")

        dialog.build().show()
    }

    private fun openTypeSelector() {
        val intent = Intent(this, SendApprovalFormTypeActivity::class.java)

        // Passes the current choice so the type screen can show it. The result arrives under the
        // same "kq_type" key.
        kqType?.let {
            intent.putExtra("kq_type", it)
        }

        intent.putExtra("type", type)

        startActivityForResult(intent, REQUEST_KQ_TYPE)
    }

    override fun initViews() {

        // Keeps DEFAULT_TYPE when the intent has no "type" extra.
        type = intent.getIntExtra("type", type)
        processItem = intent?.getParcelableExtra("processItem")
        val toolbar = findViewById<TextView>(R.id.toolbar_title)
        toolbar.text = "协同审批"
        setSupportActionBar(findViewById<TintToolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        findViewById<ImageButton>(R.id.nav_search).visibility = View.GONE


        findViewById<EditText>(R.id.reason_edittext)?.apply {
            addTextChangedListener(reasonWatcher)
        }


        findViewById<RecyclerView>(R.id.file_recyclerView).apply {
            layoutManager = LinearLayoutManager(this@SendApprovalFormActivity)
            addDefaultItemDecoration(this@SendApprovalFormActivity)

            // deleteMode lets the adapter remove items from the shared attachs list directly.
            this@SendApprovalFormActivity.adapter = EmailAttachAdapter(this@SendApprovalFormActivity, attachs)
            this@SendApprovalFormActivity.adapter?.deleteMode = true
            adapter = this@SendApprovalFormActivity.adapter
        }

        findViewById<TintTextView>(R.id.upload).setOnClickListener {
            pickAttachment()
        }

        findViewById<RelativeLayout>(R.id.type_layout).setOnClickListener {
            openTypeSelector()
        }

        findViewById<RelativeLayout>(R.id.start_layout).setOnClickListener {
            showStartDatePicker()
        }

        findViewById<RelativeLayout>(R.id.end_layout).setOnClickListener {
            showEndDatePicker()
        }
        findViewById<RelativeLayout>(R.id.total_layout).setOnClickListener {
            // Opens a numeric editor for the total, with a maximum of 24*31 = 744.0 hours and the
            // current value without its suffix. The result returns as REQUEST_TOTAL.
            intent = Intent(this, OneEditActivity::class.java)
            intent.putExtra("name","总时长")
            intent.putExtra("max",24*31.toDouble())
            intent.putExtra("value", findViewById<TextView>(R.id.total_value).text?.toString()?.replace("小时", ""))
            intent.putExtra("type",InputType.TYPE_CLASS_NUMBER)
            startActivityForResult(intent, REQUEST_TOTAL)
        }
        findViewById<Button>(R.id.next).setOnClickListener {
            commit()
        }

        findViewById<Button>(R.id.more).visibility = View.GONE
        // Must come before showUserInfo and buildParams, which read the name and organisation from
        // userInfo.
        userInfo = UserStore.loadUser(this)
        showUserInfo()

        loadData()

        // 注册广播
        val intentFilter = IntentFilter("finished")
        LocalBroadcastManager.getInstance(this).registerReceiver(this.finishReceiver, intentFilter)
    }

    private fun pickAttachment() {

        val titles = listOf("图片", "文件")
        // Index 0 picks images, and any other index picks files. Both go through the permission
        // helpers first.
        ListBottomSheet.show(this, titles, null, object : ListBottomSheet.OnItemSelectedListener{
            override fun onItemSelected(index: Int) {
                if (index == 0) {
                    pickImageWithPermissionCheck()
                } else {
                    pickFileWithPermissionCheck()
                }
            }
        })
    }


    private fun fillFormTitle() {
        if (approvalDetail == null) {
            return
        }

        // 标题
        approvalDetail?.processForm?.title?. let { findViewById<EditText>(R.id.form_title).setText(it) }

    }

    private fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Rounds the span to half hours: the remaining minutes count as .5 up to 30 and as a full hour
     * above 30. For example, 120 minutes gives "2小时", 130 or 150 gives "2.5小时", and 155 gives
     * "3小时". Returns null until both dates are set.
     */
    private fun formatDuration(): String? {

        if (endDate != null && startDate != null) {

            // The span is measured between endDate and startDate in minutes. The pickers keep the
            // end after the start.
            val minutes = TimeUtils.getTimeSpan(endDate!!, startDate!!, TimeConstants.MIN)
            val last = minutes % 60

            if (last > 30) {
                return "${(minutes / 60) + 1}小时"
            } else if (last == 0L) {
                return "${(minutes / 60)}小时"
            } else {
                return "${(minutes / 60)}.5小时"
            }
        }

        return null
    }

    private fun showUserInfo() {
        findViewById<TextView>(R.id.name).text = userInfo?.personName
        findViewById<TextView>(R.id.partment).text = userInfo?.organName
    }

}
