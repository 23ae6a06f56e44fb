/*
 * Shows a paged list of notices for the menu passed in the fragment arguments, fetched from the
 * server with the menu's URL and the current search keyword. A pull-to-refresh or search resets to
 * page 0, scrolling to the end loads the next page, and onResume reloads the list. All loads go
 * through requestNoticeListByPageSize, which fills the shared notices list that the adapter
 * displays. Row taps open the detail screen, and swipe-menu buttons open other screens or send
 * void and attend requests. Each successful request calls refreshList so the list shows the
 * server's new state.
 */
package app.notice.detail

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.SearchFragment
import app.common.listener.OnItemChildClickListener
import app.common.listener.OnItemClickListener
import app.network2.RetrofitClients
import app.notice.adapter.NoticeListAdapter
import app.notice.diff.NoticeDiffCallback
import app.pick.callback.RefreshListener
import app.search.empty.EmptySearchView
import app.ui.common.addDefaultItemDecoration
import app.ui.common.setLoadMoreListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.home.notice.activity.NoticeConditionActivity
import cn.brilelix.goa.home.notice.activity.NoticeDetailActivity
import cn.brilelix.goa.home.notice.activity.NoticeNotAttendActivity
import cn.brilelix.goa.home.notice.activity.NoticeReplyActivity
import cn.brilelix.goa.home.notice.model.NoticeDetail
import cn.brilelix.goa.home.notice.model.NoticeItem
import cn.brilelix.goa.home.notice.model.NoticeMenu
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R
import cn.brilelix.swiprecyclerview.SwipeMenuLayout
import retrofit2.HttpException
import retrofit2.await
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException

/**
 * <p>
 * 通知列表
 */
class NoticeListFragment : SearchFragment(), RefreshListener, OnItemClickListener, OnItemChildClickListener {
    /**
     * Zero-based page sent as "pageIndex". A failed load moves it back one page, so a later scroll
     * asks for the same page again.
     */
    private var pageIndex = 0
    /**
     * Created in onViewCreated only when the fragment has an activity, so every use is null-safe.
     */
    private var adapter: NoticeListAdapter? = null
    /**
     * Read from the "menu" argument. Its url picks the list endpoint, and its code picks the
     * empty-view text and how rows open. While it is null, no request is made.
     */
    private var menu: NoticeMenu? = null
    /**
     * The adapter is built on this same list, so requests change the rows in place instead of
     * handing the adapter a new list.
     */
    private var notices = ArrayList<NoticeItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate so menu is already set when onViewCreated builds the adapter with
        // menu?.code.
        menu = arguments?.getParcelable("menu")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recyclerview_with_swip, container, false)
    }

    override fun search(keyword: String) {
        super.search(keyword)
        // A new keyword starts a refresh, and the refresh layout's pull listener then calls
        // onRefresh.
        requireView().findViewById<LSPullRefreshLayout>(R.id.refresh_layout).autoRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setResultView(view.findViewById(R.id.emptyView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(activity)
        // Called when the list scrolls to its end. The page number goes up before the request, and
        // a failed request takes it back down.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setLoadMoreListener {
            pageIndex++
            loadNoticeList()
        }
        // The adapter takes the shared notices list and the menu code, so it must be built after
        // onCreate has read the menu.
        adapter = activity?.let { NoticeListAdapter(it, notices, menu?.code) }
        // Shows or hides the empty view on full data changes. onDestroy unregisters it.
        adapter?.registerAdapterDataObserver(dataObserver)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addDefaultItemDecoration(requireActivity())
        adapter?.let {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = it
        }
        adapter?.itemClickListener = this
        adapter?.childClickListener = this
        requireView().findViewById<LSPullRefreshLayout>(R.id.refresh_layout)?.setOnPullListener(this)
        // Sets the empty view's content first, because the first load has not yet returned.
        updateEmptyView()
        requireView().findViewById<LSPullRefreshLayout>(R.id.refresh_layout)?.autoRefresh()
    }

    override fun onRefresh() {
        // Restarting at page 0 makes the request clear the old rows before adding new ones.
        pageIndex = 0
        loadNoticeList()
    }

    //点击回调
    override fun onItemClicked(
        viewHolder: RecyclerView.ViewHolder,
        view: View,
        position: Int
    ) {
        openNoticeDetail(position)
    }

    override fun onItemChildClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        when (view.id) {
            //通知情况
            R.id.condition -> {
                openCondition(position)
            }
            //作废
            R.id.invalid -> {
                showInvalidDialog(position)
            }
            //未参与人员
            R.id.notattend -> {
                openNotAttend(position)
            }
            //留言回复
            R.id.reply -> {
                openReply(position)
            }
            //参会
            R.id.attend -> {
                attendNotice(position, 1, null)
            }
        }
        //关闭菜单
        if (viewHolder.itemView is SwipeMenuLayout) {
            val itemView = viewHolder.itemView as SwipeMenuLayout
            itemView.closeMenu()
        }
    }

    private fun loadNoticeList() {
        // In search mode an empty keyword loads nothing. The refresh spinner is still stopped, or
        // it would keep spinning.
        if (activity == null || (keyword.isEmpty() && isFromSearch)) {
            view?.findViewById<LSPullRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            return
        }

        launchJob {
            // The keyword goes to the adapter after the request, and the spinner stops whether or
            // not the request succeeded, because the request catches its own errors.
            requestNoticeListByPageSize(10)
            adapter?.keyword = keyword
            view?.findViewById<LSPullRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        }
    }

    /**
     * Shows the empty view and hides the RecyclerView when the adapter has no items, and the
     * reverse otherwise. It only reacts to full onChanged notifications.
     */
    private val dataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            val adapter: RecyclerView.Adapter<*>? = requireView().findViewById<RecyclerView>(R.id.recyclerView).getAdapter()
            if (adapter != null) {
                if (adapter.itemCount == 0) {
                    getResultView()?.visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                } else {
                    getResultView()?.visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Outside search mode, shows a fixed empty image and a message for the menu code. In search
     * mode, the empty view is bound to the keyword instead.
     */
    override fun updateEmptyView() {
        if (!isFromSearch) {
            getResultView()?.findViewById<ImageView>(R.id.imageView)?.setImageResource(R.drawable.empty)
            getResultView()?.findViewById<TextView>(R.id.empty_text)?.visibility = View.GONE
            // An unknown or missing menu code leaves the detail text empty.
            getResultView()?.findViewById<TextView>(R.id.empty_detail)?.text = when (menu?.code) {
                "personal" -> "暂无个人通知"
                "unit" -> "暂无单位通知"
                "send" -> "暂无已发通知"
                else -> ""
            }
        } else {
            getResultView()?.let { EmptySearchView.bindView(keyword, it) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onViewCreated.
        adapter?.unregisterAdapterDataObserver(dataObserver)
    }

    private fun refreshList() {
        if (activity == null || (keyword.isEmpty() && isFromSearch)) {
            view?.findViewById<LSPullRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            return
        }
        // Uses the same guard as loadNoticeList, then goes back to the first page before
        // reloading.
        pageIndex = 0
        launchJob {
            requestNoticeListByPageSize((pageIndex + 1) * 10)
            adapter?.keyword = keyword
            view?.findViewById<LSPullRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment returns to the screen, for example after a detail or
        // reply screen closes, so read and reply state is current.
        refreshList()
    }


    /**
     * The pull listener requires these callbacks, but they do nothing here.
     */
    override fun onMoveRefreshView(moveY: Int) {
    }

    override fun onMoveTarget(moveY: Int) {
    }

    /**
     * Fetches one page of size pageSize at pageIndex and updates notices. Server failures are
     * shown as toasts and never thrown, except cancellation.
     */
    private suspend fun requestNoticeListByPageSize(pageSize: Int) {
        try {
            // With no menu there is no URL to call, so the method returns quietly and the caller
            // still stops the spinner.
            val menu = this.menu ?: return
            val params = LinkedHashMap<String, String>()
            params["pageSize"] = pageSize.toString()
            // Example: the third scroll load sends pageIndex=3 and pageSize=10.
            params["pageIndex"] = pageIndex.toString()
            params["title"] = keyword
            val wrapper = RetrofitClients
                .createDevService()
                .getNoticeList(menu.url, params)
                .await()
            // A status of 1 means success. Anything else shows the server's desc message.
            if (wrapper.status?.toInt() == 1) {
                // Only the first page replaces the list, and later pages are added after it.
                // Clearing happens only when the response succeeded, so a failed refresh keeps the
                // old rows.
                if (pageIndex == 0) notices.clear()
                wrapper.data?.data?.let {
                    val pageItems: List<NoticeItem> = it
                    notices.addAll(pageItems)
                    val diffResult = DiffUtil.calculateDiff(NoticeDiffCallback(notices, pageItems))
                    adapter?.let { diffResult.dispatchUpdatesTo(it) }
                }
            } else {
                // Takes back the increment made by the load-more listener. Example: a failed load
                // of page 2 returns pageIndex to 1.
                if (pageIndex != 0) pageIndex--
                ToastUtils.showShort(wrapper.desc)
            }
        } catch (e: HttpException) {
            if (pageIndex != 0) pageIndex--
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            // The page is rolled back before a cancellation is rethrown, so a cancelled load-more
            // does not skip a page.
            if (pageIndex != 0) pageIndex--
            if (e is CancellationException) throw e
            e.printStackTrace()
            ToastUtils.showShort("加载失败")
        }
    }

    private fun showInvalidDialog(position: Int) {
        val layout = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_back_footer, null)
        layout.findViewById<TextView>(R.id.number).visibility = View.GONE
        layout.findViewById<EditText>(R.id.edittext).hint = "请输入作废原因"

        val dialog = AlertDialog.Builder(requireActivity())
        dialog.setTitle("作废原因")
        // The positive button gets its click listener only after show(), because getButton returns
        // null before that. Setting it then also keeps the dialog open when the reason is empty.
        dialog.setPositiveButton("确定", null)
        dialog.setNegativeButton("取消", CancelListener)
        dialog.setView(layout)
        val alertDialog = dialog.create()
        alertDialog.show()
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            val content = layout.findViewById<EditText>(R.id.edittext).text.toString()
            // An empty reason leaves the dialog open with a toast. A non-empty reason closes the
            // dialog and sends the void request.
            if (content.isEmpty()) {
                ToastUtils.showShort("原因不能为空")
                return@setOnClickListener
            }
            alertDialog.dismiss()
            makeInvalid(position, content)
        }
    }

    private fun makeInvalid(position: Int, reason: String) {
        launchJob {
            showDialog()
            requestInvalid(position, reason)
            dismissDialog()
        }
    }

    private suspend fun requestInvalid(position: Int, reason: String?) {
        try {
            val params = HashMap<String, String>()
            // Reads the row by its position when the request runs. The list is not locked, so it
            // may have changed since the dialog opened.
            params["infoId"] = notices[position].infoId.toString()
            reason?.let { params["invalidReason"] = it }
            params["indicatorId"] = "5821"
            val wrapper = RetrofitClients.createDevService().makeInvalid(params).await()
            if (wrapper.status?.toInt() == 1) {
                ToastUtils.showShort("成功")
                // On success, reloads from page 0 so the voided state comes from the server.
                refreshList()
            } else {
                ToastUtils.showShort(wrapper.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun openCondition(position: Int) {
        val intent = Intent(requireActivity(), NoticeConditionActivity::class.java)
        val noticeTitle = notices[position].noticeTitle
        val createUnitName = notices[position].createUnitName
        val noticeType = notices[position].noticeType
        val sendTime = notices[position].sendTime
        val infoId = notices[position].infoId
        val receivedId = notices[position].receivedId
        // Builds a partial NoticeDetail from the row's fields, with sendTime passed in as
        // createDate, for the condition screen.
        val detail = NoticeDetail(
            createUnitName = createUnitName,
            noticeType = noticeType,
            title = noticeTitle,
            createDate = sendTime,
            infoId = infoId,
            receivedId = receivedId
        )
        intent.putExtra("data", detail)
        startActivity(intent)
    }

    private fun attendNotice(position: Int, isAttend: Int, reply: String?) {
        launchJob {
            showDialog()
            requestAttend(position, isAttend, reply)
            dismissDialog()
        }
    }

    private suspend fun requestAttend(position: Int, isAttend: Int, reply: String?) {
        try {
            val params = HashMap<String, String>()
            // Uses the row's receivedId. isAttend is 1 from the attend button, and a null reply
            // sends no "replyDesc".
            params["receivedId"] = notices[position].receivedId.toString()
            reply?.let { params["replyDesc"] = it }
            params["isAttend"] = isAttend.toString()
            val wrapper = RetrofitClients.createDevService().saveHytzReply(params).await()
            if (wrapper.status?.toInt() == 1) {
                ToastUtils.showShort("成功")
                refreshList()
            } else {
                ToastUtils.showShort(wrapper.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun openNoticeDetail(position: Int) {
        if (notices.isEmpty()) {
            return
        }
        // Marks the row read locally and redraws it, without waiting for the server.
        notices[position].isRead = 1;
        adapter?.notifyItemChanged(position);
        //作废通知
        val isInvalid = notices[position].isInvalid == "1"

        // A voided notice only shows its void reason, except in the "send" menu, where the detail
        // screen opens as usual.
        if (isInvalid) {
            if (menu?.code != "send") {
                showInvalidNotice(position)
                return
            }
        }

        val intent = Intent(requireActivity(), NoticeDetailActivity::class.java)
        intent.putExtra("receivedId", notices[position].receivedId)
        intent.putExtra("noticeTitle", notices[position].title)
        intent.putExtra("infoId", notices[position].infoId)
        // The "send" menu always uses the code "Notice_send". Other menus pass the row's own code.
        if (menu?.code == "send") {
            intent.putExtra("code", "Notice_send")
        } else {
            intent.putExtra("code", notices[position].code)
        }
        startActivity(intent)
    }

    /** 警示弹窗 */
    private fun showInvalidNotice(position: Int) {
        val dialog = AlertDialog.Builder(requireActivity())
        dialog.setTitle("该通知已作废")
        dialog.setMessage("作废原因：" + notices[position].invalidReason)
        dialog.setPositiveButton("我知道了", AcknowledgeListener)
        val alertDialog = dialog.create()
        alertDialog.show()
    }

    private fun openNotAttend(position: Int) {
        val intent = Intent(requireActivity(), NoticeNotAttendActivity::class.java)
        intent.putExtra("receivedId", notices[position].receivedId)
        startActivity(intent)
    }

    private fun openReply(position: Int) {
        val intent = Intent(requireActivity(), NoticeReplyActivity::class.java)
        intent.putExtra("receivedId", notices[position].receivedId)
        startActivity(intent)
    }

    /**
     * Both listeners only close the dialog. Being objects, they hold no reference to the fragment.
     */
    private object AcknowledgeListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
