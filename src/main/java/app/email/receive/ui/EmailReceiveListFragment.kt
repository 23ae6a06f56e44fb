/*
 * Shows the inbox as a paged, swipe-menu list whose adapter renders the `emails` list held here,
 * ten items per request. The pull layout reports to this fragment, and onRefresh resets pageIndex
 * to 0. Scrolling to the end raises pageIndex instead. Both paths run loadData, which fetches a
 * page in getMailInboxList, notifies the adapter and ends the refresh. Row buttons delete (after a
 * confirmation dialog), compose or reply, and an adapter observer swaps between the list and the
 * empty or result view as the item count changes.
 */
package app.email.receive.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.SearchFragment
import app.common.listener.OnItemChildClickListener
import app.common.listener.OnItemClickListener
import app.email.adapter.EmailListAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import app.search.empty.EmptySearchView
import app.ui.common.addDefaultItemDecoration
import app.ui.common.setLoadMoreListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.home.email.activity.EmailDetailActivity
import cn.brilelix.goa.home.email.activity.SendEmailActivity
import cn.brilelix.goa.home.email.model.EmailItem
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R
import cn.brilelix.swiprecyclerview.SwipeMenuLayout
import retrofit2.HttpException
import retrofit2.await

/*
收件箱列表
 */
class EmailReceiveListFragment : SearchFragment(), RefreshListener, OnItemClickListener,
    OnItemChildClickListener {

    var refreshLayout: LSPullRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var adapter: EmailListAdapter? = null
    /**
     * Zero-based page number sent to the server: load-more raises it, onRefresh sets it to 0, and
     * failed loads lower it again.
     */
    var pageIndex = 0

    /**
     * Click positions index straight into this list, so each change to it must be followed by an
     * adapter notification to keep the rows in step.
     */
    private val emails: ArrayList<EmailItem> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_recyclerview_with_swip,
            container,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            getString("type")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)
    }

    /**
     * The result view is registered before updateEmptyView reads it, and the observer is attached
     * before the first autoRefresh so that the first load already toggles visibility; activity!!
     * throws if the fragment is detached.
     */
    fun initViews(view: View) {
        val emptyRoot = view.findViewById<View>(R.id.emptyView)
        setResultView(emptyRoot)

        refreshLayout = view.findViewById(R.id.refresh_layout)
        recyclerView = view.findViewById(R.id.recyclerView)
        refreshLayout?.setOnPullListener(this)

        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.setLoadMoreListener {
            // Raised before loading; if the page fails, getMailInboxList lowers it again, so the
            // next scroll asks for the same page.
            pageIndex++
            loadData()
        }
        recyclerView?.addDefaultItemDecoration(activity!!)

        adapter = EmailListAdapter(activity!!, emails)
        adapter?.itemClickListener = this
        adapter?.itemChildClickListener = this
        adapter?.registerAdapterDataObserver(dataObserver)
        recyclerView?.adapter = adapter

        updateEmptyView()
        refreshLayout?.autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Every return to this screen reloads from page 0; on first display this runs after the
        // autoRefresh in initViews.
        refreshLayout?.autoRefresh()
    }

    override fun onMoveRefreshView(offset: Int) {
    }

    override fun onMoveTarget(offset: Int) {
    }

    override fun onRefresh() {
        // A refresh always restarts at the first page, and getMailInboxList then replaces the list
        // instead of appending.
        pageIndex = 0
        loadData()
    }

    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        val intent = Intent(activity,EmailDetailActivity::class.java)
        intent.putExtra("type",EmailDetailActivity.TYPE_IN)
        // The row position selects the item, and its recFileId goes to the detail screen as "id".
        intent.putExtra("id", emails[position].recFileId)
        startActivity(intent)
    }

    override fun onItemChildClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        when (view.id) {
            R.id.delete -> {
                showDeleteDialog(position)
            }
            R.id.send -> {
                val intent = Intent(activity!!, SendEmailActivity::class.java)
                // Compose and reply differ only in the mode flag; both pass the whole tapped item
                // as "data".
                intent.putExtra("type", SendEmailActivity.MODE_NEW)
                intent.putExtra("data", emails[position])
                startActivity(intent)
            }
            R.id.reply -> {
                val intent = Intent(activity!!, SendEmailActivity::class.java)
                intent.putExtra("type", SendEmailActivity.MODE_REPLY)
                intent.putExtra("data", emails[position])
                startActivity(intent)
            }
        }
        // The swipe menu is closed after any child click, including ids not matched above.
        val itemView: View = viewHolder.itemView
        if (itemView is SwipeMenuLayout) {
            itemView.closeMenu()
        }
    }

    // 更新空布局
    override fun updateEmptyView() {
        // In search mode the keyword is bound into the result view; otherwise fixed text is shown
        // and the secondary empty text is hidden.
        if (isFromSearch()) {
            val resultView = getResultView()
            if (resultView != null)
                EmptySearchView.bindView(getKeyword(), resultView)
        } else {
            getResultView()?.findViewById<TextView>(R.id.empty_detail)?.text = "暂无收件"
            getResultView()?.findViewById<TextView>(R.id.empty_text)?.visibility = View.GONE
        }
    }

    private fun loadData() {
        // In search mode an empty keyword sends no request. Both branches still end with
        // finishRefresh() on the refresh layout.
        if (activity != null &&
            (getKeyword().isNotEmpty() || !isFromSearch())
        ) {
            launchJob {
                getMailInboxList()
                adapter?.notifyDataSetChanged()
                adapter?.keyword = getKeyword()
                refreshLayout?.finishRefresh()
            }
        } else {
            refreshLayout?.finishRefresh()
        }
    }

    /**
     * onChanged and onItemRangeRemoved are overridden, so this switch follows the
     * notifyDataSetChanged calls made in loadData and the removals made in deleteEmail.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onChanged() {
            super.onChanged()
            // If the list or its adapter is not set yet, neither view changes.
            val itemCount = recyclerView?.adapter?.itemCount ?: return
            if (itemCount == 0) {
                getResultView()?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
            } else {
                getResultView()?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 删除邮件弹窗
     */
    private fun showDeleteDialog(position: Int) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("确认删除")
        builder.setMessage("确定删除该邮件吗？")
        builder.setPositiveButton("确定") { dialog, _ ->
            dialog.dismiss()
            // deleteEmail catches every Throwable, so dismissDialog also runs after a failed
            // request.
            launchJob {
                showDialog()
                deleteEmail(position)
                dismissDialog()
            }
        }
        builder.setNegativeButton("取消", CancelDialogListener)
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * A single stateless instance serves every dialog; it only closes the dialog.
     */
    private object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    override fun search(keyword: String) {
        super.search(keyword)
        // The new keyword is read by getMailInboxList as fileTitle, and the list refreshes from
        // page 0.
        refreshLayout?.autoRefresh()
    }

    // 删除邮件
    suspend fun deleteEmail(position: Int) {
        try {
            val parameters = HashMap<String, String>()
            // One id is sent per request, under the plural key recFileIds.
            parameters["recFileIds"] = emails[position].recFileId.toString()
            val wrapper = RetrofitClients.createDevService()
                .deleteInEmail(parameters)
                .await()
            when (wrapper.status) {
                // Status 1 is success. Removing the item and then calling notifyItemRemoved
                // reaches the observer's onItemRangeRemoved, which shows the empty view once the
                // last item is gone.
                1 -> {
                    ToastUtils.showShort("已删除")
                    emails.removeAt(position)
                    adapter?.notifyItemRemoved(position)
                }
                else -> ToastUtils.showShort(wrapper?.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
            // Cancelled jobs are logged but not reported to the user.
            if (e !is java.util.concurrent.CancellationException) ToastUtils.showShort("删除失败")
        }
    }

    // 得到收件列表数据
    suspend fun getMailInboxList() {
        try {
            val parameters = HashMap<String, String>()
            parameters["pageIndex"] = pageIndex.toString() // 当前页码
            // Fixed page size: page 2 asks for the items after the first twenty.
            parameters["pageCount"] = "10" // 每页记录数
            parameters["fileTitle"] = getKeyword() // 搜索关键字
            val wrapper = RetrofitClients.createDevService()
                .getMailInboxList(parameters)
                .await()
            when (wrapper.status) {
                1 -> {
                    // If the response has no data, the list and pageIndex stay as they are, and
                    // loadData still notifies the adapter and ends the refresh.
                    val list = wrapper.data?.data ?: return
                    if (pageIndex == 0) {
                        // The old items are cleared only when a page-0 response arrives, so they
                        // stay visible while a refresh is running.
                        emails.clear()
                    }
                    emails.addAll(list)
                }
                else -> {
                    // Rolls back the increment made by load-more; page 0 is never taken below 0.
                    if (pageIndex > 0) pageIndex--
                    ToastUtils.showShort(wrapper.desc)
                }
            }
        } catch (e: HttpException) {
            // With pageIndex 3, a failed load-more leaves it at 2, so the next scroll requests
            // page 3 again.
            if (pageIndex > 0) pageIndex--
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
            if (pageIndex > 0) pageIndex--
            if (e !is java.util.concurrent.CancellationException) ToastUtils.showLong("网络错误，请稍后重试")
        }
    }


}
