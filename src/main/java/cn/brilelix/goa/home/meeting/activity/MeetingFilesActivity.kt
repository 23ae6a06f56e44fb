/*
 * Shows the files attached to one meeting issue in a pull-to-refresh list. onCreate reads the
 * issue id from the launching intent, and initViews sets up the toolbar, the FastAdapter list and
 * this activity as the refresh listener. Each refresh clears the list, fetches the issue through
 * Retrofit inside a job from createNewJob and adds its file list. It then switches between the
 * list and the empty view and finishes the refresh.
 */
package cn.brilelix.goa.home.meeting.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.common.addDefaultItemDecoration
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_meeting_files.*
import com.blankj.utilcode.util.ToastUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import retrofit2.HttpException
import retrofit2.await

class MeetingFilesActivity : BaseActivity(), RefreshListener {

    private lateinit var itemAdapter: ItemAdapter<IItem<*>>
    private lateinit var adapter: FastAdapter<IItem<*>>
    private var issueId = 0

    override fun layoutId(): Int = R.layout.activity_meeting_files

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // getStringExtra gives null when "id" is absent, and toInt throws on text such as
            // "abc"; the catch below handles either case, so issueId stays 0 and loadList sends
            // "0".
            issueId = intent.getStringExtra("id").toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initViews() {
        toolbar_title.text = "材料附件"

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        nav_search.visibility = View.GONE

        refresh_layout.setOnPullListener(this)

        itemAdapter = ItemAdapter()
        adapter = FastAdapter.with(itemAdapter)

        val recyclerView = recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)
        recyclerView.adapter = adapter

        empty_text.text = "暂无数据"
        empty_detail.visibility = View.GONE

        refresh_layout.autoRefresh()
    }

    override fun onMoveRefreshView(moveDistance: Int) {
        super.onMoveRefreshView(moveDistance)
    }

    override fun onMoveTarget(moveDistance: Int) {
        super.onMoveTarget(moveDistance)
    }

    override fun onRefresh() {
        // Clearing first means a failed or empty load leaves no stale rows, so updateEmptyState
        // then shows the empty view.
        itemAdapter.clear()
        loadData()
    }

    private fun loadData() {
        createNewJob {
            loadList()
            // loadList catches every Throwable, so updateEmptyState and finishRefresh are still
            // reached after a failed request.
            updateEmptyState()
            refresh_layout.finishRefresh()
        }
    }

    private fun updateEmptyState() {
        recyclerView.visibility = if (adapter.itemCount == 0) View.GONE else View.VISIBLE
        empty_view.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    private suspend fun loadList() {
        try {
            val hashMap = HashMap<String, String>()
            hashMap["issueId"] = issueId.toString()
            val response = RetrofitClients.createDevService().getMeetIssue(hashMap).await()
            // Only status 1 counts as success; any other status shows the server's desc as a toast
            // and adds nothing.
            if (response.status == 1) {
                val data = response.data ?: return
                val fileList = data.fileList ?: return
                itemAdapter.add(fileList)
            } else {
                ToastUtils.showShort(response.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
