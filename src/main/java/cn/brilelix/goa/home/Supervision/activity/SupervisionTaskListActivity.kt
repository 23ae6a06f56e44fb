/*
 * Pages through the checklist tasks of one supervision item, ten per request, into a list shared
 * with the adapter. A pull refresh resets pageIndex to 0, and scrolling to the end increments it.
 * Both paths go through loadData, which runs the request in a job, then notifies the adapter and
 * ends the refresh indicator whether or not the request succeeded.
 */
package cn.brilelix.goa.home.Supervision.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.attach.list.SupervisionTaskListAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import app.ui.common.addDefaultItemDecoration
import app.ui.common.setLoadMoreListener
import approval.model.ApprovalSummary
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.activity_recyclerview_with_refresh.*
import retrofit2.HttpException
import retrofit2.await

/**
 * 任务清单: the checklist tasks of one supervision item ("mId"), ten a page. A row opens
 * SupervisionTaskListDetailActivity.
 */
class SupervisionTaskListActivity : BaseActivity(), RefreshListener {

    private var mId: Int = 0
    private var pageIndex = 0
    private val tasks = ArrayList<ApprovalSummary>()
    private var adapter: SupervisionTaskListAdapter? = null

    override fun layoutId(): Int = R.layout.activity_recyclerview_with_refresh

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE
        toolbar_title.text = "任务清单"
        // When the intent lacks mId, -100 is sent as parentId.
        mId = intent.getIntExtra("mId", -100)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)
        // tasks is passed once and is only ever changed in place, never reassigned.
        adapter = SupervisionTaskListAdapter(this, tasks, mId)
        recyclerView.adapter = adapter
        recyclerView.setLoadMoreListener {
            // The page is bumped before the request; requestTaskList undoes this on failure, so
            // the next scroll asks for the same page again.
            pageIndex++
            loadData()
        }
        refresh_layout.setOnPullListener(this)
        refresh_layout.autoRefresh()
    }

    override fun onRefresh() {
        pageIndex = 0
        loadData()
    }

    private fun loadData() {
        createNewJob {
            requestTaskList()
            adapter?.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
    }

    /**
     * Page 0 replaces the list and later pages append; a failed page steps pageIndex back.
     */
    private suspend fun requestTaskList() {
        try {
            val params = mapOf("parentId" to mId.toString(), "pageIndex" to pageIndex.toString(), "pageSize" to "10")
            val result = RetrofitClients.createDevService().getPageListByParent(params).await()
            if (result.status == 1) {
                if (pageIndex == 0) {
                    tasks.clear()
                }
                // The clear happens before this, so page 0 with null data leaves the list empty,
                // while a later page with null data leaves it unchanged.
                result.data?.data?.let { tasks.addAll(it) }
            } else {
                // Example: if loading page 3 fails, pageIndex returns to 2 and the next scroll
                // retries page 3. Page 0 is never lowered.
                if (pageIndex != 0) pageIndex--
                ToastUtils.showShort(result.desc)
            }
        } catch (e: HttpException) {
            if (pageIndex != 0) pageIndex--
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            if (pageIndex != 0) pageIndex--
            e.printStackTrace()
        }
    }
}
