/*
 * Shows one notice's details in a pull-to-refresh list and builds a bottom action footer that
 * depends on the notice code, the loaded detail and its reply deadline. The arguments read in
 * onCreate decide how the detail is fetched: a non-empty mobile link selects the link request,
 * otherwise code, infoId and receivedId go into a request body. Each refresh runs loadData, which
 * fetches into noticeDetail, hands it to the adapter, stops the refresh animation and rebuilds the
 * footer. Footer buttons open other notice screens or post attend or invalidate requests, and a
 * successful post calls autoRefresh, which runs the same load path again.
 */
package app.notice.detail

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.TrackedFragment
import app.common2.ListBottomSheet
import app.network2.RetrofitClients
import app.notice.adapter.NoticeDetailAdapter
import app.pick.callback.RefreshListener
import app.ui.common.add10dpItemDecoration
import app.ui.file.openBrowser
import app.ui.file.openQuickPreview
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.home.email.model.AttachsItem
import cn.brilelix.goa.home.notice.activity.ForwardNoticeActivity
import cn.brilelix.goa.home.notice.activity.NoticeConditionActivity
import cn.brilelix.goa.home.notice.activity.NoticeNotAttendActivity
import cn.brilelix.goa.home.notice.activity.NoticeReplyActivity
import cn.brilelix.goa.home.notice.model.NoticeDetail
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await
import java.text.SimpleDateFormat
import java.util.concurrent.CancellationException

/**
 * Acts as the pull layout's RefreshListener, so every pull or autoRefresh reaches loadData, and as
 * the adapter's AttachmentListener, so body-text and attachment taps come back here.
 */
class NoticeDetailFragment : TrackedFragment(), RefreshListener,
    NoticeDetailAdapter.AttachmentListener {
    /**
     * Created in initRecyclerView; until then it is null and loadData's setDetail call does
     * nothing.
     */
    private var adapter: NoticeDetailAdapter? = null

    /**
     * Holds the last successfully loaded detail. A failed request or a status other than 1 leaves
     * the earlier value in place, so the adapter and footer are rebuilt from it.
     */
    private var noticeDetail: NoticeDetail? = null
    private var noticeCode: String? = null
    private var noticeTitle: String? = null

    private var mobileLink: String? = null

    /**
     * onCreate overwrites these; Bundle.getInt yields 0 for a missing key, so they become null
     * only when the fragment has no arguments bundle at all.
     */
    private var infoId: Int? = 0
    private var receivedId: Int? = 0

    /**
     * Stateless, so one shared instance serves every dialog's negative button.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read once here and kept for the fragment's lifetime; later loads reuse
        // these values.
        noticeCode = arguments?.getString("code")
        noticeTitle = arguments?.getString("noticeTitle")
        infoId = arguments?.getInt("infoId")
        receivedId = arguments?.getInt("receivedId")
        mobileLink = arguments?.getString("newMobileLink")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_doc_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()
    }

    /**
     * autoRefresh comes last because it starts the first load, and that load writes into the
     * adapter, which must already be attached.
     */
    private fun initRecyclerView() {
        val context = requireActivity()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.add10dpItemDecoration(context)
        adapter = NoticeDetailAdapter(context)
        adapter?.listener = this
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

        requireView().findViewById<LSPullRefreshLayout>(R.id.refresh_layout).setOnPullListener(this)
        requireView().findViewById<LSPullRefreshLayout>(R.id.refresh_layout).autoRefresh()
    }

    override fun onDocClick(url: String?) {
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the toast
        // instead of opening a browser.
        if (url != null && !android.text.TextUtils.isEmpty(url)) {
            val context = requireActivity()
            openBrowser(context, url)
        } else {
            ToastUtils.showShort("无正文")
        }
    }

    override fun onAttachmentClick(v: View, file: AttachsItem) {
        val filePath = file.filePath
        // Attachments without a filePath are ignored with no message.
        if (filePath != null) {
            openQuickPreview(requireActivity(), filePath , file.fileName)
        }
    }

    override fun onRefresh() {
        loadData()
    }

    override fun onMoveRefreshView(offset: Int) {}

    override fun onMoveTarget(offset: Int) {}

    private fun loadData() {
        // The request functions are suspend calls that await their response, so noticeDetail is
        // set before setDetail runs. They catch their own exceptions, so the adapter update,
        // finishRefresh and footer rebuild still run after a failed request.
        launchJob {
            if (!android.text.TextUtils.isEmpty(mobileLink)) {
                requestDetailByLinkUrl()
            } else {
                requestDetail()
            }

            adapter?.setDetail(noticeDetail)

            // view is read with a safe call because the fragment's view may be gone when the
            // request finishes.
            view?.findViewById<LSPullRefreshLayout>(R.id.refresh_layout)?.finishRefresh()

            refreshFooter()
        }
    }

    private fun refreshFooter() {
        // Layouts without a bottom_footer get no actions at all.
        if (view?.findViewById<LinearLayout>(R.id.bottom_footer) == null) {
            return
        }
        val footer = view?.findViewById<LinearLayout>(R.id.bottom_footer)
        footer?.removeAllViews()
        // Any exception while parsing or reading the reply time turns into 0L, which the branch
        // below reads as "no deadline" and so keeps the actions.
        val replyTime = try {
            TimeUtils.string2Date(noticeDetail?.replyTime, SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).time
        } catch (e: Exception) {
            0L
        }
        val now = TimeUtils.getNowDate()
        val context = requireActivity()
        // Inflated without attaching; only an add*Footer call puts it into the footer, so a case
        // that calls none leaves the footer empty after removeAllViews.
        val inflatedView =
            LayoutInflater.from(context).inflate(R.layout.layout_forward_footer, footer, false)

        // With code "Notice_send" and a loaded detail the handle footer is shown whatever the
        // reply time. Otherwise: no detail shows nothing, a reply time earlier than now shows
        // nothing, and the rest depends on the code. For example "Notice_unit" with isReply 0 and
        // no parsable reply time gets the reply footer, while isReply 1 leaves it empty.
        if (noticeDetail == null || noticeCode != "Notice_send") {
            if (noticeDetail == null) {
                return
            } else if (replyTime != 0L && replyTime < now.time) {
                // once the reply time has passed no actions are offered
                return
            }
            // Codes other than these two get an empty footer.
            when (noticeCode) {
                "Notice_personal" -> {
                    if (noticeDetail?.noticeType == 0) {
                        addJoinFooter(inflatedView)
                    } else if (noticeDetail?.noticeType == 1) {
                        addReplyFooter(inflatedView)
                    }
                }
                "Notice_unit" -> {
                    if (noticeDetail?.isReply == 0) {
                        addReplyFooter(inflatedView)
                    }
                }
            }
        } else {
            addHandleFooter(inflatedView)
        }
    }

    /**
     * All three buttons get labels, but only next and more get click listeners here.
     */
    private fun addHandleFooter(inflatedView: View?) {
        when (noticeDetail?.isInvalid) {
            "1" -> {
                // an invalidated notice keeps the same footer
            }
        }

        inflatedView?.findViewById<Button>(R.id.next)?.text = "办理情况"
        inflatedView?.findViewById<Button>(R.id.more)?.text = "作废"
        inflatedView?.findViewById<Button>(R.id.forward)?.text = "转发"

        inflatedView?.findViewById<Button>(R.id.next)?.setOnClickListener {
            openConditionActivity()
        }
        inflatedView?.findViewById<Button>(R.id.more)?.setOnClickListener { showInvalidDialog() }
        view?.findViewById<LinearLayout>(R.id.bottom_footer)?.addView(inflatedView)
    }

    private fun addJoinFooter(inflatedView: View?) {


        // isAttend 0 or 1 hides the next button; any other value, null included, leaves it visible
        // with the text and listener set below.
        when (noticeDetail?.isAttend) {
            0 -> {
                inflatedView?.findViewById<Button>(R.id.next)?.visibility = View.GONE
            }
            1 -> {
                inflatedView?.findViewById<Button>(R.id.next)?.visibility = View.GONE
            }
        }

        inflatedView?.findViewById<Button>(R.id.next)?.text = "参加"
        inflatedView?.findViewById<Button>(R.id.next)?.setOnClickListener {
            // Sends isAttend 1 with no reply text, so the request body has no replyDesc key.
            joinNotice(1, null)
        }
        inflatedView?.findViewById<Button>(R.id.more)?.setOnClickListener { showAttendChoiceDialog() }
        view?.findViewById<LinearLayout>(R.id.bottom_footer)?.addView(inflatedView)
    }

    private fun addReplyFooter(inflatedView: View?) {

        inflatedView?.findViewById<Button>(R.id.next)?.text = "回复"
        inflatedView?.findViewById<Button>(R.id.next)?.setOnClickListener {
            openReplyActivity()
        }
        inflatedView?.findViewById<Button>(R.id.more)?.setOnClickListener { showForwardDialog() }
        view?.findViewById<LinearLayout>(R.id.bottom_footer)?.addView(inflatedView)
    }

    private fun showForwardDialog() {

        val context = requireActivity()
        // The sheet has a single entry, so index 0 is the only selection that acts.
        ListBottomSheet.show(context, listOf("转发"), null, object : ListBottomSheet.OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                when (index) {
                    0 -> {
                        openForwardActivity()
                    }
                }
            }

        })
    }

    private fun showAttendChoiceDialog() {
        val context = requireActivity()
        // Index 0 opens the not-attend screen and index 1 the forward screen, matching the order
        // of the list.
        ListBottomSheet.show(context, listOf("不参加", "转发"), null, object : ListBottomSheet.OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                when (index) {
                    0 -> {
                        openNotAttendActivity()
                    }
                    1 -> {
                        openForwardActivity()
                    }
                }
            }

        })
    }

    private fun showInvalidDialog() {
        // Inflated with no parent because the dialog takes ownership of the view through setView.
        val reasonView =
            LayoutInflater.from(requireActivity()).inflate(R.layout.layout_back_footer, null)
        reasonView.findViewById<TextView>(R.id.number).visibility = View.GONE
        reasonView.findViewById<EditText>(R.id.edittext).hint = "请输入作废原因"
        val context = requireActivity()
        // The positive button gets a null listener so the dialog does not close by itself; its
        // real listener is attached after show(), since getButton returns the button only once the
        // dialog is shown.
        val dialog = AlertDialog.Builder(context)
            .setTitle("作废原因")
            .setPositiveButton("确定", null)
            .setNegativeButton("取消", DismissClickListener)
            .setView(reasonView).create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            val edit = reasonView.findViewById<EditText>(R.id.edittext)
            val content = edit.text.toString()
            // The text is not trimmed, so only a truly empty reason is refused and the dialog
            // stays open for another try.
            if (content.length == 0) {
                ToastUtils.showShort("原因不能为空")
                return@setOnClickListener
            }
            dialog.dismiss()
            makeInvalid(content)
        }
    }

    private fun openConditionActivity() {
        val context = requireActivity()
        val intent = Intent(context, NoticeConditionActivity::class.java)
        // The detail is attached only when one has been loaded; otherwise the screen opens without
        // a data extra.
        noticeDetail?.let { intent.putExtra("data", it) }
        startActivity(intent)
    }

    private fun openForwardActivity() {
        val context = requireActivity()
        val intent = Intent(context, ForwardNoticeActivity::class.java)
        intent.putExtra("receivedId", receivedId)
        intent.putExtra("noticeTitle", noticeTitle)
        startActivity(intent)
    }

    private fun openNotAttendActivity() {
        val context = requireActivity()
        val intent = Intent(context, NoticeNotAttendActivity::class.java)
        intent.putExtra("receivedId", receivedId)
        startActivity(intent)
    }

    private fun openReplyActivity() {
        val context = requireActivity()
        val intent = Intent(context, NoticeReplyActivity::class.java)
        intent.putExtra("receivedId", receivedId)
        startActivity(intent)
    }

    /**
     * The request catches its own exceptions, so dismissDialog runs after both success and
     * failure.
     */
    private fun joinNotice(isAttend: Int, replyDesc: String?) {
        launchJob {
            showDialog()
            requestAttend(isAttend, replyDesc)
            dismissDialog()
        }
    }

    private fun makeInvalid(reason: String?) {
        launchJob {
            showDialog()
            requestInvalid(reason)
            dismissDialog()
        }
    }

    /**
     * Takes infoId from the loaded detail, not from the fragment arguments, so without a loaded
     * detail the body has no infoId key. On status 1 it reloads through autoRefresh.
     */
    private suspend fun requestInvalid(reason: String?) {
        try {
            val service = RetrofitClients.createDevService()
            val body = HashMap<String, String>()
            noticeDetail?.infoId?.let { body["infoId"] = it.toInt().toString() }
            reason?.let { body["invalidReason"] = it }
            body["indicatorId"] = "5821"
            val result = service.makeInvalid(body).await()
            if (result.status == 1) {
                ToastUtils.showShort("成功")
                requireView().findViewById<LSPullRefreshLayout>(R.id.refresh_layout).autoRefresh()
            } else {
                ToastUtils.showShort(result.desc)
            }
        } catch (error: HttpException) {
            ToastUtils.showLong("服务器错误：" + error.code() + "， " + error.message())
        } catch (e: Throwable) {
            e.printStackTrace()
            // A cancelled job is excluded so that leaving the screen does not show a failure
            // toast.
            if (e !is CancellationException) {
                ToastUtils.showShort("作废失败")
            }
        }
    }

    /**
     * Uses receivedId from the arguments; on status 1 the detail is reloaded so the footer
     * reflects the new attend state.
     */
    private suspend fun requestAttend(isAttend: Int, replyDesc: String?) {
        try {
            val service = RetrofitClients.createDevService()
            val body = HashMap<String, String>()
            receivedId?.let { body["receivedId"] = it.toString() }
            replyDesc?.let { body["replyDesc"] = it }
            body["isAttend"] = isAttend.toString()
            val result = service.saveHytzReply(body).await()
            if (result.status == 1) {
                ToastUtils.showShort("成功")
                requireView().findViewById<LSPullRefreshLayout>(R.id.refresh_layout).autoRefresh()
            } else {
                ToastUtils.showShort(result.desc)
            }
        } catch (error: HttpException) {
            ToastUtils.showLong("服务器错误：" + error.code() + "， " + error.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private suspend fun requestDetail() {
        try {
            val service = RetrofitClients.createDevService()
            val body = HashMap<String, String>()
            // Each key is added only for a non-null value, so a missing argument drops its key
            // instead of sending "null".
            noticeCode?.let { body.put("code", it) }
            infoId?.let { body.put("infoId", it.toString()) }
            receivedId?.let { body.put("receivedId", it.toString()) }
            val data = service.getNoticeDetail(body).await()
            if (data.status == 1) {
                data.data?.let {
                    noticeDetail = it
                    // The detail is tagged with the notice code that was used to open this screen.
                    noticeDetail?.type = noticeCode
                }
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (error: HttpException) {
            ToastUtils.showLong("服务器错误：" + error.code() + "， " + error.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private suspend fun requestDetailByLinkUrl() {
        try {
            val service = RetrofitClients.createDevService()
            // loadData calls this only when mobileLink is non-empty, so the non-null assertion
            // holds on that path.
            val data = service.getNoticeDetailByLinkUrl(mobileLink!!).await()
            if (data.status == 1) {
                data.data?.let {
                    noticeDetail = it
                    noticeDetail?.type = noticeCode
                }
            } else {
                ToastUtils.showShort(data.desc)
            }
        } catch (error: HttpException) {
            ToastUtils.showLong("服务器错误：" + error.code() + "， " + error.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
