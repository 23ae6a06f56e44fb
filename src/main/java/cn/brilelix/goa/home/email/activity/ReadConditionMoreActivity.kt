/*
 * Lists, page by page, the recipients of one sent email who have or have not read it. initViews
 * reads the sendId and read status from the intent, and the pull-to-refresh resets to the first
 * page. Reaching the end of the list loads the next page. pageIndex is shared by the load-more
 * callback, onRefresh and requestList, which rolls it back when a request fails. After each load,
 * notifyDataSetChanged lets the observer switch between the list and the empty view.
 */
package cn.brilelix.goa.home.email.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.addDefaultItemDecoration
import app.ui.common.setLoadMoreListener
import app.email.adapter.ReadConditionGroupAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.email.model.ReadConditionItem
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_email_read_condition.*
import retrofit2.HttpException
import retrofit2.await

class ReadConditionMoreActivity : BaseActivity(), RefreshListener {
    /**
     * 0 means no id was passed, and initViews then closes the screen.
     */
    private var sendId: Long = 0

    // 0：未读；其他：已读
    private var readStatus = 0
    /**
     * Zero-based page number sent with each request. If page 2 fails, it drops back to 1, so the
     * next scroll asks for 2 again.
     */
    private var pageIndex = 0
    /**
     * Rows build up across pages. They are cleared only when a first-page response succeeds, so
     * during a refresh the old rows stay until the new ones arrive.
     */
    private val items = ArrayList<ReadConditionItem>()
    private var adapter: ReadConditionGroupAdapter.ReadPersonAdapter? = null

    override fun layoutId(): Int = R.layout.activity_email_read_condition

    override fun initViews() {
        sendId = intent.getLongExtra("id", 0)
        if (sendId == 0L) {
            ToastUtils.showShort("邮件不存在")
            finish()
            return
        }
        // Sent to the server as isRead: 0 requests unread recipients, and any other value requests
        // read ones.
        readStatus = intent.getIntExtra("position", 0)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = if (readStatus == 0) "未读情况" else "已读情况"
        setTitle("")
        nav_search.visibility = View.GONE
        setupRecyclerView()
    }

    /**
     * Replaces the empty view's detail text and hides its main text.
     */
    fun setupEmptyView() {
        emptyView?.let {
            var emptyDetailView = it.findViewById<TextView>(R.id.empty_detail)
            emptyDetailView?.text = "暂无阅读情况"
        }
        var emptyTextView = emptyView?.findViewById<TextView>(R.id.empty_text)
        emptyTextView?.visibility = View.GONE
    }

    /**
     * 数据如果空了，要回调显示空视图
     * */
    private val dataObserver = EmptyStateObserver()
    /**
     * Only onChanged is overridden, so visibility updates just on notifyDataSetChanged, not on
     * range notifications. A count of 0 shows the empty view and hides the list.
     */
    private inner class EmptyStateObserver() : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            val adapter = recyclerView?.adapter
            adapter?.let {
                if (adapter.itemCount == 0) {
                    emptyView?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                } else {
                    emptyView?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun setupRecyclerView() {
        setupEmptyView()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setLoadMoreListener {
            // The page is advanced before loading, and requestList undoes the step if the load
            // fails.
            pageIndex++
            loadData()
        }
        recyclerView.addDefaultItemDecoration(this)
        adapter = ReadConditionGroupAdapter.ReadPersonAdapter(
            this,
            items
        )
        recyclerView.adapter = adapter
        // Registered after the adapter is attached, and removed again in onDestroy.
        adapter?.registerAdapterDataObserver(dataObserver)
        refresh_layout.setOnPullListener(this)
        refresh_layout.autoRefresh()
    }

    private fun loadData() {
        createNewJob {
            requestList()
            adapter?.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.unregisterAdapterDataObserver(dataObserver)
    }

    override fun onRefresh() {
        // Does not clear items here; the successful page-0 response replaces them.
        pageIndex = 0
        loadData()
    }

    override fun onMoveRefreshView(distance: Int) {}
    override fun onMoveTarget(distance: Int) {}
    private suspend fun requestList() {
        try {
            val params =
                HashMap<String, String>()
            params["sendId"] = sendId.toString()
            params["isRead"] = readStatus.toString()
            params["pageIndex"] = pageIndex.toString()
            // Fixed size of 10 rows per page.
            params["pageSize"] = "10"
            val response = RetrofitClients.createDevService()
                .getMoreReadConditionList(params).await()
            if (response.status == null || response.status != 1) {
                pageIndex--
                ToastUtils.showShort(response.desc)
                return
            }
            // The first page replaces the list, and later pages append to it.
            if (pageIndex == 0) {
                items.clear()
            }
            val pageWrapper = response.data
            // The payload is a wrapper holding the row list. If either level is null, nothing is
            // added.
            pageWrapper?.let {
                val data = it.data
                data?.let { items.addAll(data) }
            }
        } catch (e: HttpException) {
            pageIndex--
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            pageIndex--
            e.printStackTrace()
        }
    }
}
