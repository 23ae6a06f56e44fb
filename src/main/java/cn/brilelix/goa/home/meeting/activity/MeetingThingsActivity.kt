/*
 * Shows the items for one meeting issue in a pull-to-refresh list, with an empty view when there
 * are none. onCreate reads the issue id from the intent. initViews wires the FastAdapter over
 * itemAdapter, registers this activity as the pull listener and starts an automatic refresh. Each
 * refresh clears the list and launches loadData, which awaits the request, then sets which view is
 * visible and ends the refresh animation. itemAdapter is created in initViews, so it must run
 * before onRefresh.
 */
package cn.brilelix.goa.home.meeting.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import app.ui.common.addDefaultItemDecoration
import com.blankj.utilcode.util.ToastUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import cn.brilelix.goa.base.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_meeting_files.*
import retrofit2.HttpException
import retrofit2.await

class MeetingThingsActivity : BaseActivity(), RefreshListener {

    /**
     * Wraps itemAdapter; its itemCount decides whether the list or the empty view is shown.
     */
    lateinit var adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>

    /**
     * Holds the loaded rows; onRefresh clears it and loadList adds to it.
     */
    private lateinit var itemAdapter : ItemAdapter<IItem<out RecyclerView.ViewHolder>>

    private var issueId = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or non-numeric id leaves issueId at 0
        try {
            val id = intent.getStringExtra("id")
            issueId = Integer.parseInt(id)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun layoutId() = cn.brilelix.oa.R.layout.activity_meeting_files

    override fun onMoveRefreshView(offset: Int) =
            super.onMoveRefreshView(offset)

    override fun onMoveTarget(offset: Int) =
            super.onMoveTarget(offset)

    override fun onRefresh() {
        // Clearing first makes each refresh replace the rows rather than append a second copy.
        itemAdapter.clear()
        loadData()
    }

    /**
     * Sends issueId as the "issueId" parameter and suspends until the response arrives. Only
     * status 1 counts as success, and a null status is treated as failure. On success, a null data
     * or resolution returns quietly with no toast, leaving the list empty. A failed status shows
     * desc, HTTP errors show their code and message, and any other Throwable is only logged. The
     * method never rethrows.
     */
    suspend fun loadList() {
        try {
            val params = HashMap<String, String>()
            params.put("issueId", issueId.toString())

            val result = RetrofitClients.createDevService().getMeetIssue(params).await()
            if (result.status != null && result.status == 1) {
                val fileResult = result.data ?: return
                val source = fileResult.resolution ?: return
                itemAdapter.add(source)
            } else {
                ToastUtils.showShort(result.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    private fun updateEmptyState() {
        // Both views use the same count. For example, 0 items hide the list and show the empty
        // view, while 3 items do the opposite.
        recyclerView.visibility = if (adapter.itemCount == 0) View.GONE else View.VISIBLE
        empty_view.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    private fun loadData() = createNewJob {
        // loadList catches every Throwable, so the empty-state update and finishRefresh below
        // always run, even after a failed request.
        loadList()
        updateEmptyState()
        refresh_layout.finishRefresh()
    }

    override fun initViews() {
        toolbar_title.text = "会议确定事项"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        this.nav_search.visibility = View.GONE
        refresh_layout.setOnPullListener(this)
        itemAdapter = ItemAdapter()
        adapter = FastAdapter.with<IItem<out RecyclerView.ViewHolder>>(itemAdapter)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)
        recyclerView.adapter = adapter
        // The detail line is hidden, so only this text appears in the empty state.
        empty_text.text = "暂无数据"
        empty_detail.visibility = View.GONE
        refresh_layout.autoRefresh()
    }

}
