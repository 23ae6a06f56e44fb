/*
 * Builds a funding-approval form from the user's title, expense type, amount, reason and
 * attachments, then hands the field map to ApprovalNextStepActivity instead of submitting it here.
 * On start it loads the process form definition, whose activity and form ids are later merged into
 * that map. Attachments come from an image picker or a file picker and are kept in attachs, which
 * is shared with the list adapter. On commit, local files are uploaded first and replaced by the
 * server's records. The screen closes when a local "finished" broadcast arrives.
 */
package cn.brilelix.goa.home.cyridor.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.approval.widget.DecimalInputFilter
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
import cn.brilelix.goa.home.doc.model.FilesItem
import cn.brilelix.goa.home.email.model.AttachsItem
import cn.brilelix.goa.pick.file.entity.FileEntity
import cn.brilelix.goa.pick.file.ui.FileSelectorActivity
import cn.brilelix.goa.user.home.model.UserLoginInfo
import cn.brilelix.oa.R
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import kotlinx.android.synthetic.main.activity_send_approval_money_form.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException
import retrofit2.await
import java.io.File
import java.net.URLEncoder

/**
 * 新建资金拨款审批：标题、费用类型、金额、事由和附件，再到下一步选择办理人。
 * ApprovalTypeGroupAdapter 以 type = FORM_TYPE_MONEY 和所选的 processItem 打开本页。
 */
class SendApprovalMoneyFormActivity : BaseActivity() {

    /**
     * Keeps FORM_TYPE_MONEY unless the intent carries a "type" extra, and is forwarded to the type
     * selector.
     */
    var type = SendApprovalFormActivity.FORM_TYPE_MONEY
    var processItem: ApprovalTypeItem? = null
    /**
     * Stays null until requestData succeeds; commit still works without it but then adds no
     * activity or form fields.
     */
    var approvalDetail: ApprovalDetail? = null
    var expenseType: KQType? = null
    var userInfo: UserLoginInfo? = null
    /**
     * Holds local picks (isLocalFile true) alongside records already on the server. The adapter
     * shows this same list, so every change needs a notify.
     */
    var attachs: MutableList<AttachsItem> = mutableListOf()
    var adapter: EmailAttachAdapter? = null

    /**
     * The request codes are distinct so that onActivityResult can route each result.
     */
    val REQUEST_IMAGE = 0x01
    val REQUEST_FILE = 0x03
    val REQUEST_TYPE = 0x04

    // 提交成功后下一步页面发出 "finished"，本页随之关闭
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "finished") {
                finish()
            }
        }
    }

    override fun layoutId() = R.layout.activity_send_approval_money_form

    override fun initViews() {
        type = intent.getIntExtra("type", type)
        processItem = intent.getParcelableExtra("processItem")
        toolbar_title.text = "协同审批"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE

        money_edittext.filters = arrayOf(DecimalInputFilter())
        file_recyclerView.layoutManager = LinearLayoutManager(this)
        file_recyclerView.addDefaultItemDecoration(this)
        adapter = EmailAttachAdapter(this, attachs).apply { deleteMode = true }
        file_recyclerView.adapter = adapter

        upload.setOnClickListener { pickAttachment() }
        type_layout.setOnClickListener { openTypeSelector() }
        next.setOnClickListener { commit() }

        userInfo = UserStore.loadUser(this)
        name.text = userInfo?.personName
        partment.text = userInfo?.organName

        // The title is filled only after the request finishes, so a title typed before then is
        // overwritten.
        createNewJob {
            requestData()
            approvalDetail?.processForm?.title?.let { form_title.setText(it) }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, IntentFilter("finished"))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or selector leaves everything unchanged.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // Each picked image path becomes a local attachment, and new picks add to earlier ones
            // rather than replacing them.
            REQUEST_IMAGE -> Matisse.obtainPathResult(data).forEach {
                attachs.add(AttachsItem(fileName = FileUtils.getFileName(it), filePath = it, isLocalFile = true))
            }
            REQUEST_FILE -> data?.getParcelableArrayListExtra<FileEntity>(FileSelectorActivity.resultKey)?.forEach {
                attachs.add(AttachsItem(fileName = it.name, filePath = it.path, isLocalFile = true))
            }
            REQUEST_TYPE -> {
                // A result without kq_type clears the type chosen earlier.
                expenseType = data?.getParcelableExtra("kq_type")
                type_value.text = expenseType?.name
            }
        }
        adapter?.notifyDataSetChanged()
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the approval.permission helper that pairs with the
        // WithPermissionCheck calls.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    fun pickFile() {
        startActivityForResult(Intent(this, FileSelectorActivity::class.java), REQUEST_FILE)
    }

    fun pickImage() {
        // Allows up to nine images plus a camera shot, with photos stored through the app's
        // FileProvider under "images".
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(9)
                .imageEngine(GlideImageLoader())
                .capture(true)
                .captureStrategy(CaptureStrategy(true, "cn.brilelix.oa.FileProvider", "images"))
                .forResult(REQUEST_IMAGE)
    }

    private fun pickAttachment() {
        ListBottomSheet.show(this, listOf("图片", "文件"), null, object : ListBottomSheet.OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Index 0 is the image option, and any other index is the file option.
                if (index == 0) pickImageWithPermissionCheck() else pickFileWithPermissionCheck()
            }
        })
    }

    private fun openTypeSelector() {
        val intent = Intent(this, SendApprovalFormTypeActivity::class.java)
        intent.putExtra("type", type)
        // The current choice is passed as kq_type, the same key the result comes back under.
        expenseType?.let { intent.putExtra("kq_type", it) }
        startActivityForResult(intent, REQUEST_TYPE)
    }

    /** 取表单定义（活动、标题、会签字段），与通用审批单相同。 */
    private suspend fun requestData() {
        try {
            // moduleCode and startFlow are always sent; the process fields are sent only when
            // processItem came with the intent.
            val args = mutableMapOf("moduleCode" to "cyriDor", "startFlow" to "1")
            processItem?.let {
                args["processName"] = it.name
                args["formId"] = it.formId.toString()
                args["processId"] = it.processId.toString()
            }
            val wrapper = RetrofitClients.createDevService().getMobileProcessFrom(args).await()
            if (wrapper.status == 1) {
                // Stored even when data is null, which leaves approvalDetail null.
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

    /** 上传本地附件；没有本地附件或上传失败时返回 null。 */
    private suspend fun upload(): List<AttachsItem>? {
        try {
            val params = HashMap<String, RequestBody>()
            attachs.filter { it.isLocalFile }.forEach {
                // Every local attachment needs a filePath; a null throws here, is caught below,
                // and makes the upload return null.
                val file = File(it.filePath!!)
                // In a multipart part map, this key carries the filename into the part header as
                // files"; filename="...". The name is URL-encoded, so a space becomes "+".
                params["files\"; filename=\"${URLEncoder.encode(file.name, "utf-8")}"] = file.asRequestBody(MimeTypes.getMimeType(file.extension).toMediaTypeOrNull())
            }
            // Nothing local means nothing to upload; commit tells this null apart from a failure
            // by checking attachs again.
            if (params.isEmpty()) {
                return null
            }
            val wrapper = RetrofitClients.createDevService().uploadAttachment(params).await()
            if (wrapper.status == 1) {
                // A successful reply with null data also returns null, which commit treats as a
                // failed upload when local files exist.
                return wrapper.data
            }
            ToastUtils.showShort(wrapper.desc)
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    private fun commit() {
        val title = form_title.text.toString()
        val money = money_edittext.text.toString()
        val reason = reason_edittext.text.toString()
        // The checks run in order and stop at the first failure; a missing type also opens the
        // selector.
        when {
            title.isEmpty() -> ToastUtils.showShort("标题不能为空")
            expenseType == null -> {
                ToastUtils.showShort("请选择费用类型")
                openTypeSelector()
            }
            money.isEmpty() -> ToastUtils.showShort("金额不能为空")
            reason.isEmpty() -> ToastUtils.showShort("事由不能为空")
            else -> createNewJob {
                showLoadingDialog()
                // Attachments already on the server are kept as they are, and local ones are
                // replaced by the upload's result.
                val files = attachs.filter { !it.isLocalFile }.toMutableList()
                val uploaded = upload()
                // Stops but stays on the page when local files exist and the upload failed, so the
                // input is kept and commit can be tried again.
                if (uploaded == null && attachs.any { it.isLocalFile }) {
                    hideLoadingDialog()
                    return@createNewJob
                }
                uploaded?.let { files.addAll(it) }
                // ls_scfj carries the attachment list as a JSON string, alongside the reason,
                // amount, type name and title.
                val params = hashMapOf(
                        "ls_sy" to reason, "ls_ysje" to money, "ls_lx" to expenseType!!.name.orEmpty(),
                        "taskTitle" to title, "moduleCode" to "cyriDor",
                        "ls_scfj" to Gson().toJson(files.map {
                            FilesItem(fileId = it.attachmentId, fileName = it.fileName, fileSize = it.fileSize,
                                    filePath = it.filePath, unit = "B", suffix = it.fileName?.split(".")?.last())
                        }))
                // Applicant and department come from the logged-in user and are left out when
                // unknown.
                userInfo?.personName?.let { params["ls_sqr"] = it }
                userInfo?.organName?.let { params["ls_bm"] = it }
                approvalDetail?.let { detail ->
                    detail.activityId?.let {
                        // The same activity id is sent as both elementId and activityId.
                        params["elementId"] = it.toString()
                        params["activityId"] = it.toString()
                    }
                    detail.activityName?.let { params["activityName"] = it }
                    detail.processForm?.let { params["formId"] = it.formId.toString() }
                    detail.activityFieldControl?.commentFields?.let { params["commentFields"] = it }
                }
                // The page does not finish here but waits for the "finished" broadcast, so going
                // back from the next step returns to the filled form.
                startActivity(Intent(this@SendApprovalMoneyFormActivity, ApprovalNextStepActivity::class.java)
                        .putExtra("processItem", processItem)
                        .putExtra("params", params))
                hideLoadingDialog()
            }
        }
    }
}
