/*
 * Shows one email's detail, fetched from the server by the "id" and "type" extras, where type
 * selects the inbox or outbox endpoints, labels and buttons. initViews reads the extras and sets
 * up the toolbar, then initAttachView wires the buttons and the attachment list and starts a
 * refresh on a layout whose pull listener is this activity. onRefresh calls loadData, which runs
 * requestDetail and then updateView in one job. The fetched detail and the attachs list (owned by
 * this class and shown by the adapter) are shared state used by rendering, the
 * reply/forward/read-status screens and the recall and delete requests, which close the screen on
 * success.
 */
package cn.brilelix.goa.home.email.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.addDefaultItemDecoration
import app.ui.file.openQuickPreview
import app.common.listener.OnItemClickListener
import app.email.adapter.EmailAttachAdapter
import app.network2.RetrofitClients
import app.common2.ListBottomSheet
import app.pick.callback.RefreshListener
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.email.model.AttachsItem
import cn.brilelix.goa.home.email.model.EmailItem
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_email_detail.*
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException
import android.text.Html
import com.blankj.utilcode.util.ToastUtils

/**
 * Acts as the pull listener for refresh_layout and as the item click listener for the attachment
 * adapter.
 */
class EmailDetailActivity : BaseActivity(), RefreshListener, OnItemClickListener {

    /**
     * Defaults to TYPE_IN, so a launch without a "type" extra is handled as an inbox email.
     */
    private var type = TYPE_IN
    /**
     * Zero means no email; initViews closes the screen when the extra is missing or zero.
     */
    private var id: Long = 0
    /**
     * Null until a request returns data; it is only ever set to a non-null item, so a failed
     * reload keeps the previous value.
     */
    private var detail: EmailItem? = null
    /**
     * The same list instance is handed to the adapter, so it is always changed in place and never
     * reassigned.
     */
    private val attachs = ArrayList<AttachsItem>()
    private var adapter: EmailAttachAdapter? = null

    /**
     * Empties the attachment list before reloading; updateView refills it only when the response
     * carries attachments.
     */
    override fun onRefresh() {
        attachs.clear()
        loadData()
    }

    override fun initViews() {
        // type must be read before initAttachView, because setupButtons chooses the buttons and
        // title from it.
        type = intent.getIntExtra("type", type)
        id = intent.getLongExtra("id", id)

        if (id == 0L) {
            ToastUtils.showShort("邮件不存在")
            finish()
            return
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The inbox title is a default; setupButtons replaces it for TYPE_IN and TYPE_OUT.
        toolbar_title.text = "收件箱"
        nav_search.setImageResource(R.drawable.email2_delect)
        nav_search.visibility = View.VISIBLE
        nav_search.setOnClickListener { onDeleteClick() }

        initAttachView()
    }

    fun onDeleteClick() {
        showDeleteDialog()
    }

    override fun onMoveRefreshView(offset: Int) {

    }

    override fun onMoveTarget(offset: Int) {

    }

    override fun layoutId(): Int {
        return R.layout.activity_email_detail
    }

    /**
     * Buttons, layout manager, adapter and pull listener are all set before autoRefresh, so the
     * first load finds them in place.
     */
    private fun initAttachView() {
        setupButtons()

        (findViewById<View>(R.id.title) as TextView).text = "附件"
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)
        adapter = EmailAttachAdapter(this, attachs)
        adapter?.itemClickListener = this
        recyclerView.adapter = adapter
        refresh_layout.setOnPullListener(this)
        refresh_layout.autoRefresh()
    }

    private fun loadData() {
        // requestDetail suspends until the server answers, so updateView renders the new detail;
        // it catches its own errors, so finishRefresh is still reached after a failure.
        createNewJob {
            requestDetail()
            updateView()
            refresh_layout.finishRefresh()
        }
    }

    private suspend fun requestDetail() {
        try {
            val params = HashMap<String, String>()
            val response: DataWrapper<EmailItem>
            // The two endpoints take the id under different keys: "sendId" for outbox, "recFileId"
            // for inbox.
            if (type == TYPE_OUT) {
                params["sendId"] = id.toString()
                response = RetrofitClients.createDevService().getOutEmailDetail(params).await()
            } else {
                params["recFileId"] = id.toString()
                response = RetrofitClients.createDevService().getInEmailDetail(params).await()
            }
            // Only status 1 counts as success; any other status shows desc and finishes the
            // activity.
            if (response.status != 1) {
                ToastUtils.showShort(response.desc)
                finish()
                return
            }
            val item = response.data
            if (item != null) {
                this.detail = item
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
            // Cancellation of the job skips the failure toast but is still logged.
            if (e !is CancellationException) ToastUtils.showLong("加载失败：" + e.message)
        }
    }

    private fun updateView() {
        // With no detail, the views keep their layout contents.
        if (detail == null)
            return

        val fileTitle = detail?.fileTitle
        // A null or empty title shows a placeholder instead of a blank header.
        if (fileTitle == null || fileTitle.isEmpty()) {
            header_title.text = "无标题"
        } else {
            header_title.text = detail?.fileTitle
        }

        // For outbox mail the line names the recipients; for inbox mail it names the sender.
        if (type == TYPE_OUT) {
            send_from.text = "收件人："
            from.text = detail?.recPersonNames
        } else {
            send_from.text = "发件人："
            from.text = detail?.createPersonName
        }
        time.text = detail?.createDate
        // The feedback status is shown only for inbox mail; isReply 1 gives the grey colour, any
        // other value the list-status colour.
        status.visibility = if (type == TYPE_IN) View.VISIBLE else View.GONE
        if (detail?.isReply == 1) {
            status.setTextColor(resources.getColor(R.color.doc_title_grey))
            status.text = "已反馈"
        } else {
            status.setTextColor(resources.getColor(R.color.email_list_status))
            status.text = "未反馈"
        }

        // Null or empty body shows a placeholder text instead of parsing.
        val detailInfo = detail?.detailInfo
        if (detailInfo == null || detailInfo.isEmpty()) {
            content.text = "无正文"
        } else {
            // Turn HTML line breaks into newlines and non-breaking spaces into full-width spaces
            val tmp = detailInfo
                .replace("<br/>", "\n")
                .replace("<br />", "\n")
                .replace("&nbsp;", "　")
            val span = Html.fromHtml(tmp)
            content.text = span
        }

        val attachList = detail?.attachs
        // With no attachments both the list and its header are hidden.
        if (attachList == null || attachList.isEmpty()) {
            recyclerView.visibility = View.GONE
            file_header.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
            file_header.visibility = View.VISIBLE
            // Clearing first keeps a repeated load from listing the same attachments twice.
            attachs.clear()
            attachs.addAll(attachList)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun setupButtons() {
        // A type other than TYPE_IN or TYPE_OUT leaves the next and more buttons without handlers.
        if (this.type == TYPE_IN) {
            toolbar_title.text = "收件箱"

            next.text = "回复"
            more.setOnClickListener { showReplyDialog() }
            next.setOnClickListener {
                // detail is passed as loaded so far, and it is still null if no load has
                // succeeded.
                val intent = Intent(this, SendEmailActivity::class.java)
                intent.putExtra("type", SendEmailActivity.MODE_REPLY)
                intent.putExtra("data", detail)
                startActivity(intent)
            }
        } else if (this.type == TYPE_OUT) {
            toolbar_title.text = "发件箱"

            next.text = "撤回"
            more.setOnClickListener { showReadOrForwardDialog() }
            next.setOnClickListener { showReCallDialog() }
        }
    }

    private fun showReplyDialog() {
        ListBottomSheet.show(
            this,
            listOf("反馈", "转发"), null, object : ListBottomSheet.OnItemSelectedListener {
                override fun onItemSelected(i: Int) {
                    // Indexes follow the list order: 0 opens feedback with the email id, 1
                    // forwards the detail.
                    when (i) {
                        0 -> {
                            val intent = Intent(this@EmailDetailActivity, EmailFeedBackActivity::class.java)
                            intent.putExtra("id", id)
                            startActivity(intent)
                        }
                        1 -> {
                            val intent = Intent(this@EmailDetailActivity, SendEmailActivity::class.java)
                            intent.putExtra("type", SendEmailActivity.MODE_FORWARD)
                            intent.putExtra("data", detail)
                            startActivity(intent)
                        }
                    }
                }
            })
    }

    private fun showReadOrForwardDialog() {
        ListBottomSheet.show(
            this,
            listOf("阅读情况", "转发"), null, object : ListBottomSheet.OnItemSelectedListener {
                override fun onItemSelected(i: Int) {
                    // Index 0 opens the read-status screen with detail, 1 forwards it.
                    when (i) {
                        0 -> {
                            val intent = Intent(this@EmailDetailActivity, ReadConditionActivity::class.java)
                            intent.putExtra("data", detail)
                            startActivity(intent)
                        }
                        1 -> {
                            val intent = Intent(this@EmailDetailActivity, SendEmailActivity::class.java)
                            intent.putExtra("type", SendEmailActivity.MODE_FORWARD)
                            intent.putExtra("data", detail)
                            startActivity(intent)
                        }
                    }
                }
            })
    }

    /**
     * Reachable only from the outbox button set wired in setupButtons.
     */
    private fun showReCallDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("确定将已发的邮件撤回吗？")
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                // recallEmail handles its own errors, so the loading dialog is hidden even after a
                // failure.
                createNewJob {
                    showLoadingDialog()
                    recallEmail()
                    hideLoadingDialog()
                    refresh_layout.finishRefresh()
                }
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }.create()
        dialog.show()
    }

    private suspend fun recallEmail() {
        try {
            val params = HashMap<String, String>()
            params["sendId"] = id.toString()
            // The result is typed DataWrapper<*> because only status and desc are read.
            val response: DataWrapper<*> = RetrofitClients.createDevService().revokeSendFile(params).await()
            if (response.status != 1) {
                ToastUtils.showShort(response.desc)
            } else {
                ToastUtils.showShort("已撤回")
                // After a successful recall the screen closes; on a non-1 status it stays open
                // with desc shown.
                finish()
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun showDeleteDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle("确认删除")
            .setMessage("确定删除该邮件吗？")
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                // The request runs only after the user confirms; the loading dialog covers it and
                // is hidden since deleteEmail catches its errors.
                createNewJob {
                    showLoadingDialog()
                    deleteEmail()
                    hideLoadingDialog()
                }
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }.create()
        dialog.show()
    }

    private suspend fun deleteEmail() {
        try {
            val params = HashMap<String, String>()
            val response: DataWrapper<*>
            if (type == TYPE_OUT) {
                // The delete endpoints use the plural keys "sendIds" and "recFileIds", filled here
                // with this single id.
                params["sendIds"] = id.toString()
                response = RetrofitClients.createDevService().deleteOutEmail(params).await()
            } else {
                params["recFileIds"] = id.toString()
                response = RetrofitClients.createDevService().deleteInEmail(params).await()
            }
            // As with recall, status 1 shows a confirmation and closes the screen; any other
            // status shows desc.
            if (response.status != 1) {
                ToastUtils.showShort(response.desc)
            } else {
                ToastUtils.showShort("已删除")
                finish()
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * position indexes attachs directly, so the list must match what the adapter is showing.
     */
    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        if (attachs.isEmpty()) {
            return
        }
        val path = attachs[position].filePath
        // An attachment with a null or empty path shows a toast instead of opening a preview.
        if (path == null || TextUtils.isEmpty(path)) {
            ToastUtils.showShort("无附件")
            return
        }
        openQuickPreview(this, path, attachs[position].fileName)
    }

    companion object {

        /**
         * These values match the "type" extra read in initViews.
         */
        const val TYPE_IN = 0
        const val TYPE_OUT = 1
    }
}
