/*
 * Composes and sends a message in one of three modes: new, reply or forward. It also collects
 * attachments from an image picker and a file selector, and recipients from a person picker.
 * initViews reads the intent extras before setupViews and applyComposeMode run, so the mode, the
 * original email and any preset person are known when the views are filled. The attachments list
 * is shared with the adapter, and the receivers list is shared with the picker; both change in
 * onActivityResult. Sending runs in this order: confirm validates, then upload posts the local
 * files, then sendEmail posts a form that mixes the server's upload records with the non-local
 * attachments.
 */
package cn.brilelix.goa.home.email.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.Html
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import app.email.adapter.EmailAttachAdapter
import app.email.permission.onRequestPermissionsResult
import app.email.permission.pickFileWithPermissionCheck
import app.email.permission.pickImageWithPermissionCheck
import app.image.loader.GlideImageLoader
import app.network2.RetrofitClients
import app.ui.common.addDefaultItemDecoration
import app.user.UserStore
import app.common2.MimeTypes

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.email.model.AttachsItem
import cn.brilelix.goa.home.email.model.EmailItem
import cn.brilelix.goa.home.email.model.EmailPerson
import cn.brilelix.goa.pick.file.entity.FileEntity
import cn.brilelix.goa.pick.file.ui.FileSelectorActivity
import cn.brilelix.goa.pick.preson.model.SelectItem

import cn.brilelix.oa.R

import com.google.gson.Gson
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import kotlinx.android.synthetic.main.activity_email_send.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import java.io.File
import java.net.URLEncoder

import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

class SendEmailActivity : BaseActivity() {

    companion object {
        /**
         * 新建模式
         */
        val MODE_NEW = 0
        /**
         * 回复模式
         */
        var MODE_REPLY = 1
        /**
         * 转发模式
         */
        var MODE_FORWARD = 2
    }

    private var attachAdapter: EmailAttachAdapter? = null
    /**
     * Request codes that onActivityResult uses to tell the image and file pickers apart; the
     * person picker uses the literal 1001 instead.
     */
    private val REQUEST_PICK_IMAGE = 1
    private val REQUEST_PICK_FILE = 3

    /**
     * 0 means the explicit receivers list is used; 1 and 2 are range choices labelled all platform
     * users and all users of the own unit. The value is sent as recRange.
     */
    private var recipientRange = 0 //收件人范围

    /**
     * 原始邮件，回复和转发时可能有
     */
    private var originalEmail: EmailItem? = null
    /**
     * 是否显示返回箭头
     */
    private var showBackIcon = false
    /**
     * 当前编辑模式，新建，回复，转发
     */
    private var mode = MODE_NEW
    /**
     * 附件
     */
    private val attachments = arrayListOf<AttachsItem>()
    /**
     * 收件人
     */
    private val receivers = arrayListOf<SelectItem>()


    override fun layoutId(): Int = R.layout.activity_email_send

    override fun initViews() {
        // Extras read here drive setupViews, so they must be read before it is called.
        showBackIcon = intent.getBooleanExtra("showBackIcon", false)
        originalEmail = intent.getParcelableExtra("data")
        mode = intent.getIntExtra("type", MODE_NEW)
        val person = intent.getParcelableExtra<EmailPerson>("person")
        // A person passed in becomes the first receiver; reply mode later appends the original
        // email's receivers after it.
        if (person != null) {
            receivers.add(
                SelectItem(
                    name = person.personName,
                    id = person.id,
                    userId = person.userId.toString(),
                    organName = null,
                    unitName = null,
                    dn = person.dn,
                    platformCode = person.platformCode,
                    organId = person.organId.toString(),
                    type = null
                )
            )
        }
        LogUtils.d(receivers)
        setSupportActionBar(toolbar)
        toolbar_title.text = "传文件"
        nav_search.visibility = View.GONE


        // The toolbar up arrow or a text back button is shown, never both.
        if (showBackIcon) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } else {
            nav_back_tv.visibility = View.VISIBLE
            nav_back_tv.setOnClickListener {
                finish()
            }
        }

        setupViews()

    }


    private fun setupViews() {
        (findViewById<View>(R.id.title) as TextView).text = "附件"
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)
        // The adapter is given the same attachments list instance, so later additions only need
        // notifyDataSetChanged to appear.
        attachAdapter = EmailAttachAdapter(this, attachments)
        attachAdapter?.deleteMode = true
        recyclerView.adapter = attachAdapter
        // Both buttons go through the imported permission-check helpers; the permission result is
        // forwarded to them in onRequestPermissionsResult.
        pick_image.setOnClickListener {
            pickImageWithPermissionCheck()
        }
        pick_file.setOnClickListener {
            pickFileWithPermissionCheck()
        }
        /**
         * 打开通讯录选择收件人
         */
        add.setOnClickListener {
            openPersonPicker()
        }
        // Pressing delete with the cursor at the start of the quoted block moves the cursor to the
        // end of content_edit, and hides the block if it is empty. Returning false lets the key
        // event continue to normal handling.
        old_content_edit.setOnKeyListener { v, keyCode, event ->
            val editText = v as EditText
            if (keyCode == KeyEvent.KEYCODE_DEL && editText.selectionStart == 0) {
                //如果起始位置在0,且是删除键,开始处理自己逻辑
                if (editText.text?.toString().isNullOrEmpty()) {
                    old_content_edit.visibility = View.GONE
                }
                v.clearFocus()
                content_edit.requestFocus()
                content_edit.setSelection(content_edit.text.length)
            }
            false
        }
        setupExtra()
        applyComposeMode()
    }

    /**
     * 处理扩展设置
     */
    fun setupExtra() {

    }

    @SuppressLint("SetTextI18n")
    private fun applyComposeMode() {

        // Reply copies the original receivers and prefixes the title; forward only prefixes the
        // title and leaves the receivers as they are.
        if (mode == MODE_NEW) {
            old_email.visibility = View.GONE
            toolbar_title.text = "传文件"

        } else if (mode == MODE_REPLY) {

            old_email.visibility = View.GONE

            title_edittext.setText("回复：" + originalEmail?.fileTitle)
            originalEmail?.let { originalEmail ->
                originalEmail.receivers?.let {
                    receivers.addAll(toSelectItems(it))
                }
            }
            LogUtils.d(receivers)
            toolbar_title.text = "回复"
            content_edit.isFocusable = true;
            content_edit.requestFocus();
        } else if (mode == MODE_FORWARD) {

            old_email.visibility = View.GONE
            title_edittext.setText("转发：" + originalEmail?.fileTitle)
            toolbar_title.text = "转发"
            content_edit.isFocusable = true;
            content_edit.requestFocus();
        }
        // Runs for every mode, so a preset person also shows in the name field of a new message.
        name_edittext.setText(joinReceiverNames())
        // Runs in any mode when an original email is present, so its attachments and quoted text
        // are also carried into forwards.
        showOriginalEmail()
        content_edit.requestFocus();
    }

    /**
     * 打开收件人选择
     */
    private fun openPersonPicker() {
        // The current receivers are passed as the preselection; the picker's result comes back
        // under request code 1001.
        val intent = Intent(this, EmailSelectPersonActivity::class.java)
        intent.putParcelableArrayListExtra("data", receivers)
        startActivityForResult(intent, 1001)
    }

    /**
     * Fills the read-only summary views, appends the original attachments to the shared list and
     * puts the quoted header into the editable quote box.
     */
    private fun showOriginalEmail() {
        originalEmail?.let { originalEmail ->
            old_content_edit.visibility = View.VISIBLE
            send_value.text = originalEmail.createPersonName
            receive_value.text = originalEmail.recPersonNames
            title_value.text = originalEmail.fileTitle
            time_value.text = originalEmail.sendDate
            old_content.text = originalEmail.detailInfo

            originalEmail.attachs?.let {
                attachments.addAll(it)
                attachAdapter?.notifyDataSetChanged()
            }

            //发件人：部门+姓名；收信人:部门+姓名；发信时间：时间；标题内容。
            old_content_edit.setText(Html.fromHtml(buildQuotedHtml()))
        }
    }

    /**
     * Falls back on the logged-in user when the original lacks a sender unit or recipient names.
     * For example, a null createUnitName with user unit X gives 发件人：[X] followed by the sender
     * name. Newlines in the body become <br/>. Returns an empty string without an original email.
     */
    private fun buildQuotedHtml(): String {
        val userVo = UserStore.loadUser(this)
        originalEmail?.let { originalEmail ->
            return "<p style='color:#333333;'>---------------原始邮件邮件---------------<br/>" +
                    "发件人：[${originalEmail.createUnitName ?: userVo?.unitName ?: ""}]${originalEmail.createPersonName ?: ""}" +
                    "<br/> " +
                    "收件人：" + "${originalEmail.recPersonNames ?: "[" + (userVo?.organName ?: "") + "]" + (userVo?.personName
                        ?: "无姓名")}" +
                    "<br/> " +
                    "发送时间：${originalEmail.sendDate ?: ""}" +
                    "<br/> " +
                    "主题：${originalEmail.fileTitle ?: ""}" +
                    "<br/><br/>${originalEmail.detailInfo?.replace("\n", "<br/>") ?: ""}" +
                    "</br>" +
                    "</p>"
        }
        return ""
    }

    /**
     * Joins the names with commas and drops the trailing comma: A and B give "A,B,", which becomes
     * "A,B". An empty list gives an empty string.
     */
    private fun joinReceiverNames(): String {
        var names = ""
        for (selectItem in receivers) {
            names += selectItem.name + ","
        }
        if (names.endsWith(",")) {
            names = names.substring(0, names.length - 1)
        }
        return names
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // Each returned path becomes a local attachment named after the file name in its path;
            // upload later sends these.
            var mSelected = Matisse.obtainPathResult(data);//可以同时插入视频和图片
            if (mSelected != null) {

                for (s in mSelected) {
                    attachments.add(
                        AttachsItem(
                            filePath = s,
                            fileName = FileUtils.getFileName(s),
                            isLocalFile = true
                        )
                    )
                }
            }
            Log.d("Matisse", "mSelected: $mSelected")
            attachAdapter?.notifyDataSetChanged()
        } else if (requestCode == REQUEST_PICK_FILE && resultCode == Activity.RESULT_OK) {

            // FileEntity results supply their own path and name.
            val mSelected = data?.getParcelableArrayListExtra<FileEntity>(FileSelectorActivity.resultKey)
            if (mSelected != null) {

                for (s in mSelected) {
                    attachments.add(AttachsItem(filePath = s.path,
                        fileName = s.name,
                        isLocalFile = true)
                    )
                }
            }
            Log.d("files", "mSelected: $mSelected")
            attachAdapter?.notifyDataSetChanged()
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The picker's list replaces the receivers instead of merging with them. The index
            // extra defaults to 0, and any value other than 0, 1 or 2 leaves the name field
            // unchanged.
            receivers.clear()
            data?.getParcelableArrayListExtra<SelectItem>("data")?.let {
                receivers.addAll(it)
            }
            recipientRange = data?.getIntExtra("index", 0) ?: 0
            when (recipientRange) {
                1 -> {
                    name_edittext.setText("全平台所有用户")
                }
                2 -> {
                    name_edittext.setText("本单位所有用户")
                }
                0 -> {
                    name_edittext.setText(joinReceiverNames())
                }
            }
        }
    }

    /**
     * Ids are turned into strings; organName and type are left to the SelectItem defaults.
     */
    private fun toSelectItems(persons: List<EmailPerson>): List<SelectItem> {
        val items = arrayListOf<SelectItem>()
        for (emailPerson in persons) {
            items.add(
                SelectItem(
                    name = emailPerson.personName,
                    id = emailPerson.id,
                    userId = emailPerson.userId.toString(),
                    organId = emailPerson.organId.toString(),
                    dn = emailPerson.dn,
                    platformCode = emailPerson.platformCode,
                    unitName = emailPerson.unitName
                )
            )
        }
        return items
    }

    //定义menu资源
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.send_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.send -> {
                confirm()
            }
        }
        return super.onOptionsItemSelected(item)

    }

    /**
     * 点击发送
     */
    private fun confirm() {
        // Range 1 or 2 may be sent with an empty receivers list; only range 0 needs at least one.
        // A title is required, but the body may be empty.
        if (recipientRange == 0 && receivers.isEmpty()) {
            ToastUtils.showShort("请选择收件人")
            return
        }
        if (title_edittext.text.isNullOrEmpty()) {
            ToastUtils.showShort("请填写标题")
            return
        }

        // The block calls suspend functions, so createNewJob must run it as a coroutine; the
        // loading dialog covers both network calls.
        createNewJob {
            showLoadingDialog()
            val data = arrayListOf<AttachsItem>()
            val uploadFiles = upload()

            // Attachments not marked local go through unchanged; local ones are replaced by the
            // server's records from upload(). If upload() returns null while local files are
            // attached, the email is not sent.
            data.addAll(attachments.filter { !it.isLocalFile })
            if (uploadFiles != null) {
                data.addAll(uploadFiles)
            }
            if (uploadFiles != null || attachments.none { it.isLocalFile }) {
                sendEmail(files = data)
            }
            // Both upload and sendEmail catch every Throwable, so the dialog is hidden even when
            // either one fails.
            hideLoadingDialog()
        }

    }

    /**
     * 发送邮件
     */
    private suspend fun sendEmail(files: List<AttachsItem>) {
        try {
            // The form mixes plain fields with JSON strings. Receivers and attachments are
            // serialized with Gson, and the copy receivers are always sent as an empty JSON array.
            var requestMap: MutableMap<String, String> = HashMap()
            requestMap.put("fileTitle", title_edittext.text.toString())
            // The quoted block's text is appended after a newline even when the box is hidden.
            requestMap.put(
                "detailInfo",
                content_edit.text?.toString().orEmpty() + "\n" + old_content_edit.text?.toString()
            )
            requestMap.put("isExternalPlatform", "0")
            val people = arrayListOf<EmailPerson>()
            people.addAll(toEmailPersons(receivers))
            requestMap.put("receiversStr", Gson().toJson(people))
            requestMap.put("recRange", recipientRange.toString())
            requestMap.put("isForward", if (mode == MODE_FORWARD) "1" else "0")
            requestMap.put("attachmentsStr", Gson().toJson(files))
            requestMap.put("copyReceiversStr", "[]")
            // For range 1 or 2, this sends the range label shown in the name field rather than the
            // joined names.
            requestMap.put("recPersonNames", name_edittext.text.toString())
            if (originalEmail != null) {
                originalEmail?.recFileId?.let { requestMap.put("recFileId", it.toLong().toString()) }
            }
            val result = RetrofitClients.createDevService().sendEmail(requestMap).await()
            // Status 1 means success and closes the screen; any other status shows the server's
            // desc.
            if (result.status == 1) {
                ToastUtils.showShort("发送成功")
                finish()
            } else {
                ToastUtils.showShort(result.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
            // Cancellation of the coroutine is logged but not reported to the user.
            if (e !is CancellationException) ToastUtils.showShort("发送失败")
        }
    }


    /**
     * Empty or null ids become 0. A non-numeric id throws NumberFormatException, which sendEmail's
     * catch turns into the 发送失败 toast.
     */
    private fun toEmailPersons(list: List<SelectItem>): List<EmailPerson> {
        val items = arrayListOf<EmailPerson>()
        for (selectItem in list) {
            items.add(
                EmailPerson(
                    personName = selectItem.name,
                    id = selectItem.id,
                    userId = if (selectItem.userId.isNullOrEmpty()) 0 else selectItem.userId?.toInt(),
                    organId = if (selectItem.organId.isNullOrEmpty()) 0 else selectItem.organId?.toInt(),
                    unitName = selectItem.unitName,
                    dn = selectItem.dn,
                    platformCode = selectItem.platformCode
                )
            )
        }
        return items
    }


    fun pickFile() {
        startActivityForResult(
            Intent(this, FileSelectorActivity::class.java),
            REQUEST_PICK_FILE
        )
    }

    /**
     * Allows up to 9 items and camera capture. Captured files go through the app's FileProvider
     * authority into its images path, and results arrive under REQUEST_PICK_IMAGE.
     */
    fun pickImage() {
        Matisse.from(this)
            .choose(MimeType.ofAll())
            .countable(true)
            .capture(true)
            .maxSelectable(9)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .imageEngine(GlideImageLoader())
            .showSingleMediaType(true)
            .maxOriginalSize(10)
            .originalEnable(true)
            .autoHideToolbarOnSingleTap(true)
            .theme(R.style.Matisse_MY)
            .captureStrategy(CaptureStrategy(false, "cn.brilelix.oa.FileProvider", "images"))//传入provider
            .forResult(REQUEST_PICK_IMAGE)
    }


    /**
     * Passes the result to the imported two-argument helper, so a pick that was waiting on a
     * permission can go ahead.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }


    /**
     * Returns the server's attachment records, or null when there is nothing local to upload or
     * the upload fails; confirm treats these two cases differently.
     */
    private suspend fun upload(): List<AttachsItem>? {

        try {
            var requestMap: MutableMap<String, RequestBody> = HashMap()

            val localFiles = attachments.filter { it.isLocalFile }

            for (attach in localFiles) {

                val requestBody = RequestBody.create(
                    MimeTypes.getMimeType(File(attach.filePath).extension).toMediaTypeOrNull(),
                    File(attach.filePath)
                )
                // The key embeds quotes so that, inside a multipart part name, it yields the part
                // name files with a URL-encoded filename; a.pdf gives the key files";
                // filename="a.pdf. Two attachments with the same file name share one key, so only
                // the later one is kept.
                requestMap.put(
                    "files\"; filename=\"" + URLEncoder.encode(File(attach.filePath).getName(), "utf-8"),
                    requestBody
                )

            }
            // An empty map also returns null, which matches the case in confirm where no local
            // files exist.
            if (requestMap.isEmpty()) {
                return null
            }
            val result = RetrofitClients.createDevService().uploadAttachment(requestMap).await()
            if (result.status == 1) {
                ToastUtils.showShort("上传文件成功")
                return result.data
            } else {
                ToastUtils.showShort(result.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e !is CancellationException) ToastUtils.showShort("上传文件失败")
        }

        return null
    }


}
