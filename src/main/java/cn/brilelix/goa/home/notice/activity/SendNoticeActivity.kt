/*
 * A screen for writing a notice and sending it, with all entered values kept in one SendForm that
 * is shared with the list adapter. Row clicks from the adapter come to onClick, which opens the
 * time picker, the receiver selection screen or the image/file chooser by the view's tag. Each
 * picker returns through onActivityResult, which updates the form and refreshes the matching
 * adapter row. The footer button runs confirm: it checks the form, then uploads any local files
 * inside createNewJob, merges them with attachments already on the server and posts the notice.
 */
package cn.brilelix.goa.home.notice.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.notice.adapter.SendFormAdapter
import app.common.listener.HeaderFooterAdapter
import app.ui.common.add10dpItemDecoration
import app.notice.permission.onRequestPermissionsResult
import app.notice.permission.pickFileWithPermissionCheck
import app.notice.permission.selectImageWithPermissionCheck
import app.common2.ListBottomSheet
import app.image.loader.GlideImageLoader
import app.network2.RetrofitClients
import app.user.UserStore
import app.common2.MimeTypes
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.email.model.AttachsItem
import cn.brilelix.goa.home.notice.model.SendForm
import cn.brilelix.goa.pick.file.entity.FileEntity
import cn.brilelix.goa.pick.file.ui.FileSelectorActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import kotlinx.android.synthetic.main.activity_send_notice.*
import kotlinx.android.synthetic.main.layout_next_step_footer.view.*
import retrofit2.HttpException
import retrofit2.await
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Implements View.OnClickListener so the adapter, which is given this activity as its item click
 * listener, sends row clicks here.
 */
class SendNoticeActivity : BaseActivity(), View.OnClickListener {
    override fun layoutId(): Int = R.layout.activity_send_notice

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "发通知"
        nav_search.visibility = View.GONE

        setupRecyclerView()
    }

    /**
     * Set in setupRecyclerView. Rows refreshed from here are 1 for times and receivers, 2 for
     * attachments and 3 for the reply time limit.
     */
    private var adapter: SendFormAdapter? = null

    fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.add10dpItemDecoration(this)
        // The footer is inflated against the RecyclerView without being attached, so that
        // HeaderFooterAdapter can place it as the last row.
        val footer = LayoutInflater.from(this).inflate(R.layout.layout_next_step_footer, recyclerView, false)
        footer.commit.setOnClickListener {
            confirm()
        }
        // The adapter gets the same form instance, so changes made to form here show only once the
        // row is notified.
        adapter = SendFormAdapter(this, form)
        adapter?.onItemClickListener = this
        val decorator = HeaderFooterAdapter(adapter)
        decorator.addFooter(footer)
        recyclerView.adapter = decorator
    }

    private var form = SendForm()

    /**
     * 确认发送
     */
    fun confirm() {
        // The title is always required. Receivers are required only when selectIndex is 0 (the
        // "Custom" scope); scopes 1 to 3 need no picked persons or units.
        if (form.title.isNullOrEmpty()) {
            ToastUtils.showShort("请输入主题")
            return
        }
        if (form.selectIndex == 0 && form.persons.isNullOrEmpty() && form.organs.isNullOrEmpty()) {
            ToastUtils.showShort("请选择办理人")
            return
        }
        createNewJob {
            showLoadingDialog()
            // Collects the attachments that will be sent: entries from earlier uploads plus
            // whatever this upload returns.
            val allAttachs = arrayListOf<AttachsItem>()
            // 已经上传的文件
            form.files?.apply {
                allAttachs.addAll(filter { !it.isLocalFile })
            }
            // 本次上传的文件
            val hasLocalFiles = form.files?.any { it.isLocalFile } == true
            // uploadFiles returns null both when there is nothing local and when the upload fails,
            // so hasLocalFiles tells these apart. For example, with two local files and a rejected
            // upload, uploaded is null and hasLocalFiles is true, so nothing is sent and the form
            // stays as it is.
            val uploaded = uploadFiles()
            uploaded?.apply {
                allAttachs.addAll(this)
            }

            if (!hasLocalFiles || uploaded != null) {
                sendNotice(allAttachs)
            }
            // Reached on both paths, because sendNotice catches every Throwable itself.
            hideLoadingDialog()
        }

    }

    //传递数据到另一个界面
    fun selectPersons() {
        val intent = Intent(this, NoticeSelectHomeActivity::class.java)
        // The current scope and selections are passed in so the selection screen opens with them;
        // request code 1001 matches the branch in onActivityResult.
        intent.putExtra("index", form.selectIndex)
        intent.putParcelableArrayListExtra("persons", form.persons)
        intent.putParcelableArrayListExtra("organs", form.organs)
        startActivityForResult(intent, 1001)//请求码
    }

    /**
     * 打开选图片还是选文件
     */
    fun showUploadChooser() {
        ListBottomSheet.show(this, listOf("图片", "文件"), null, object : ListBottomSheet.OnItemSelectedListener {
            override fun onItemSelected(position: Int) {
                // Positions follow the order of the list given above: 0 is images and 1 is files.
                if (position == 0) {//选图片
                    selectImageWithPermissionCheck()
                } else if (position == 1) {
                    pickFileWithPermissionCheck()//选文件
                }
            }
        })
    }

    //选择时间
    fun showTimePicker(tag: String) {
        val selectedDate = Calendar.getInstance()
        // Start and end are read from the form when a date is picked, not when the picker opens.
        // An unset or unparsable value means there is no bound.
        val detailBuilder = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val startTime = parseDate(form.startTime)
            val endTime = parseDate(form.endTime)
            when (tag) {
                "startTime" -> {
                    // The start must be strictly before the end: with the end at 10:00, picking
                    // 10:00 as the start is rejected.
                    if (endTime != null && !date.before(endTime)) {
                        ToastUtils.showShort("开始时间应在结束时间之前")
                        return@OnTimeSelectListener
                    }
                    form.startTime = formatDate(date)
                    adapter?.notifyItemChanged(1)
                }
                "endTime" -> {
                    if (startTime != null && !date.after(startTime)) {
                        ToastUtils.showShort("结束时间应在开始时间之后")
                        return@OnTimeSelectListener
                    }
                    form.endTime = formatDate(date)
                    adapter?.notifyItemChanged(1)
                }
                "limitTime" -> {
                    // The reply limit must be strictly earlier than the start; a limit equal to
                    // the start is rejected.
                    if (startTime != null && !date.before(startTime)) {
                        ToastUtils.showShort("回复时限不能在开始时间之后")
                        return@OnTimeSelectListener
                    }
                    form.limitTime = formatDate(date)
                    adapter?.notifyItemChanged(3)
                }
            }
        })
        // Shows year, month, day, hour and minute and hides seconds, matching the "yyyy-MM-dd
        // HH:mm" format used by formatDate and parseDate.
        detailBuilder.setType(booleanArrayOf(true, true, true, true, true, false))
        // The earliest selectable moment is now, with no upper bound.
        detailBuilder.setRangDate(selectedDate, null)
        detailBuilder.setTitleText("时间选择")
        detailBuilder.build().show()

    }


    @SuppressLint("SimpleDateFormat")
    fun parseDate(date: String?): Date? {

        if (date == null) {
            return null
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return try {
            sdf.parse(date)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Request codes for the image and file pickers; they must stay different from 1001, which is
     * used for receiver selection.
     */
    val requestImage = 1
    val requestFile = 3

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == requestImage && resultCode == Activity.RESULT_OK) {
            val mSelected = Matisse.obtainPathResult(data)
            // An empty list is also replaced, so after this check form.files is non-null and the
            // !! below cannot fail.
            if (form.files.isNullOrEmpty()) {
                form.files = arrayListOf()
            }
            mSelected?.forEach {
                // New picks are appended as local files and are sent by uploadFiles on confirm;
                // picking the same image again adds a second entry.
                form.files!!.add(AttachsItem(isLocalFile = true, fileName = FileUtils.getFileName(it), filePath = it))
            }
            Log.d("Matisse", "mSelected: $mSelected")
            adapter?.notifyItemChanged(2)
        } else if (requestCode == requestFile && resultCode == Activity.RESULT_OK) {
            val mSelected = data?.getParcelableArrayListExtra<FileEntity>(FileSelectorActivity.resultKey)
            if (form.files.isNullOrEmpty()) {
                form.files = arrayListOf()
            }
            mSelected?.forEach {
                form.files!!.add(AttachsItem(isLocalFile = true, fileName = it.name, filePath = it.path))
            }
            Log.d("files", "mSelected: $mSelected")
            adapter?.notifyItemChanged(2)
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val persons = data?.getParcelableArrayListExtra<SelectItem>("persons")
            val organs = data?.getParcelableArrayListExtra<SelectItem>("organs")


            // Both lists are cleared and refilled, so the returned selection replaces the old one.
            // If an extra is missing, that list ends up empty.
            if (form.persons.isNullOrEmpty()) {
                form.persons = arrayListOf()
            }
            if (form.organs.isNullOrEmpty()) {
                form.organs = arrayListOf()
            }

            form.persons?.clear()
            form.organs?.clear()
            persons?.let { form.persons!!.addAll(it) }
            organs?.let { form.organs!!.addAll(it) }
            // A missing index falls back to 0, the "Custom" scope.
            form.selectIndex = data?.getIntExtra("index", 0) ?: 0
            adapter?.notifyItemChanged(1)
        }
    }

    override fun onClick(v: View?) {
        when {
            // Dispatch is by the view's tag string, and the three time tags are handed on as the
            // picker's tag.
            v?.tag == "limitTime" || v?.tag == "endTime" || v?.tag == "startTime" -> showTimePicker(v.tag as String)
            v?.tag == "persons" -> selectPersons()
            v?.tag == "upload" -> showUploadChooser()
        }
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the request code and results on to the imported onRequestPermissionsResult helper
        // from app.notice.permission.
        onRequestPermissionsResult(requestCode, grantResults)

    }

    fun pickFile() {
        startActivityForResult(Intent(this, FileSelectorActivity::class.java), requestFile)
    }

    fun selectImage() {
        // Opens Matisse for up to 9 images with camera capture through the given FileProvider
        // authority. Its result comes back to onActivityResult under requestImage.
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
                .captureStrategy(CaptureStrategy(false, "cn.brilelix.oa.FileProvider", "images"))
                .forResult(requestImage)
    }

    @SuppressLint("SimpleDateFormat")
    fun formatDate(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return sdf.format(date)
    }

    /**
     * 上传文件
     */
    suspend fun uploadFiles(): List<AttachsItem>? {
        return try {
            val files = hashMapOf<String, RequestBody>()
            form.files?.apply {
                forEach {
                    if (it.isLocalFile) {
                        // The map key ends the part name and adds a filename, so a multipart part
                        // built from this key also carries the file name, URL-encoded as UTF-8.
                        // The MIME type comes from the file extension, and every part uses the
                        // name "files".
                        files["files\"; filename=\"${URLEncoder.encode(File(it.filePath).name, "utf-8")}"] = RequestBody.create(MimeTypes.getMimeType(File(it.filePath).extension).toMediaTypeOrNull(), File(it.filePath))
                    }
                }
            }
            // Returns null when no entry is local, so confirm's hasLocalFiles check decides
            // whether the notice is still sent.
            if (files.isEmpty()) {
                return null
            }

            val service = RetrofitClients.createDevService()
            val result = service.uploadAttachment(files).await()
            // A status of 1 means success, and the server's data list becomes the new attachments.
            // Any other status shows the server's desc text and returns null.
            if (result.status == 1) {
                ToastUtils.showShort("上传文件成功")
                result.data
            } else {
                ToastUtils.showShort(result.desc)
                null
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
            null
        } catch (e: Throwable) {
            e.printStackTrace()
            ToastUtils.showShort("上传文件失败")
            null
        }
    }

    suspend fun sendNotice(files: List<AttachsItem>) {
        try {
            val map = hashMapOf<String, String>()
            form.title?.run { map["noticeTitle"] = this }
            // The draft status and sendStatus "1" are sent unchanged on every call. Optional
            // fields are added only when they are non-null.
            map["infoStatus"] = "Draft"
            // The type is converted to an integer and back to text, so it is sent as whole-number
            // text.
            form.type?.run { map["noticeType"] = this.toInt().toString() }
            form.location?.run { map["place"] = this }
            form.startTime?.run { map["startDate"] = this }
            form.endTime?.run { map["endDate"] = this }
            // The flag is "1" only when a reply limit is set. For example, an empty limitTime
            // gives "0", and no replyTime key is added.
            map["hasReplyLimit"] = if (form.limitTime.isNullOrEmpty()) "0" else "1"
            form.limitTime?.run { map["replyTime"] = this }

            map["sendStatus"] = "1"
            form.remark?.run { map["remark"] = this }
            //Custom 指定人
            val scopType = when (form.selectIndex) {
                0 -> "Custom"
                1 -> "AllUnit"
                2 -> "AllPerson"
                3 -> "UnitPerson"
                else -> "Custom"
            }
            map["receiveScopType"] = scopType

            val userLoginInfo = UserStore.loadUser(this@SendNoticeActivity)
            userLoginInfo?.unitId?.run { map["createUnitId"] = this }
            userLoginInfo?.unitName?.run { map["createUnitName"] = this }

            // Comma-separated receiver ids, persons first and then units: persons 5 and 7 with
            // unit 12 give "5,7,12".
            map["receiveStr"] = joinReceiverIds()
            map["attachment"] = joinAttachmentIds(files)

            val service = RetrofitClients.createDevService()
            val result = service.saveSend(map).await()
            if (result.status == 1) {
                ToastUtils.showShort("发送成功")
                // The screen closes only after a successful send. On a failed status it stays open
                // with the form kept.
                finish()
            } else {
                ToastUtils.showShort(result.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Joins attachment ids with commas, so ids 3 and 8 give "3,8", and an empty list gives an
     * empty string.
     */
    fun joinAttachmentIds(files: List<AttachsItem>): String {
        val ids = arrayListOf<String>()
        files.forEach {
            ids.add(it.attachmentId.toString())
        }
        return ids.joinToString(",")
    }

    /**
     * 合并接收人和接收单位
     */
    fun joinReceiverIds(): String {
        val list = arrayListOf<SelectItem>()
        form.persons?.run {
            list.addAll(this)
        }
        form.organs?.run {
            list.addAll(this)
        }
        val ids = arrayListOf<String>()
        list.forEach {
            ids.add(it.id.toString())
        }
        return ids.joinToString(",")
    }
}
