/*
 * Shows a paged, pull-to-refresh list of work logs and chooses the request by the type extra.
 * initViews reads the extras, sets up the toolbar and search button, then calls setupRecyclerView,
 * which attaches the adapters and starts an automatic refresh. A refresh, a load-more or a
 * qualifying result from WriteRecordActivity moves pageIndex and calls loadData. loadData fetches
 * that page through requestList inside a job, then replaces or extends workLogs and notifies the
 * adapter, which lets EmptyStateObserver toggle the empty view.
 */
package cn.brilelix.goa.home.record.activity

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.record.adapter.WorkLogAdapter
import app.network2.RetrofitClients
import app.common.listener.HeaderFooterAdapter
import app.ui.common.setLoadMoreListener
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.record.model.WorkLog
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_record_list.*
import retrofit2.HttpException
import retrofit2.await

class RecordListActivity : BaseActivity(), RefreshListener {
    companion object {
        /**
         * onActivityResult reloads from page 0 only when this request code comes back with result
         * code 1.
         */
        const val refreshRequestCode = 899
    }

    override fun layoutId(): Int {
        return R.layout.activity_record_list
    }

    var workLogAdapter: WorkLogAdapter? = null
    var workLogs = ArrayList<WorkLog>()

    var wlcId: Int? = null
    var type: Int? = null
    /**
     * Zero-based page. A refresh sets it to 0 and load-more adds one; requestList subtracts one on
     * failure, so a failed page 3 leaves it at 2 and the next load-more asks for page 3 again.
     */
    var pageIndex = 0

    val emptyStateObserver = EmptyStateObserver()

    /**
     * Returns an empty list on a non-1 status, null data or any exception, so loadData still runs
     * and appends nothing.
     */
    suspend fun requestList() : List<WorkLog> {

        try {
            // type 1 loads the audit list, every other type the personal list
            val call = if (type == 1) RetrofitClients.createDevService().getAuditRecordList(pageIndex, wlcId = wlcId, typeId = type)
            else RetrofitClients.createDevService().getPersonRecordList(pageIndex, wlcId = wlcId, typeId = type)
            val wrapper = call.await()
            if (wrapper.status == 1) {
                val listWrapper = wrapper.data
                listWrapper?.data?.let {
                    Log.d(TAG, "list -> $it")
                    return it
                }
            } else {
                // A non-1 status undoes the load-more step, as the two catch blocks do.
                pageIndex--
                ToastUtils.showShort(wrapper.desc)
            }

        } catch (e: HttpException) {
            pageIndex--
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            pageIndex--
            e.printStackTrace()
        }

        return listOf()
    }

    fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setLoadMoreListener {
            pageIndex++
            loadData()
        }
        workLogAdapter = WorkLogAdapter(this, workLogs, type)
        // The RecyclerView holds this wrapper, not workLogAdapter itself, so EmptyStateObserver
        // counts the wrapper's items.
        val adapter = HeaderFooterAdapter(workLogAdapter)
        recyclerView.adapter = adapter

        workLogAdapter?.registerAdapterDataObserver(emptyStateObserver)

        refresh_layout.setOnPullListener(this)
        refresh_layout.autoRefresh()
    }

    fun loadData() {
        createNewJob {
            val list = requestList();

            // Page 0 is a fresh load, so the old items are dropped before the new page is added.
            if (pageIndex == 0) {
                workLogs.clear()
            }

            workLogs.addAll(list)

            Log.d(TAG, "list : ${workLogs.toString()}")

            workLogAdapter?.notifyDataSetChanged()

            // The refresh indicator is cleared after load-more pages as well as after refreshes.
            refresh_layout.finishRefresh()

        }
    }

    override fun initViews() {
        // A missing extra gives -100, so both values are non-null after this. A type of -100 loads
        // the personal list and hides the search button.
        wlcId = intent.getIntExtra("wlcId", -100)
        type = intent.getIntExtra("type", -100)
        Log.d(TAG, "wlcId:" + wlcId + ",type:" + type)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The button that opens WriteRecordActivity is shown only for type 0.
        if (type == 0) {
            nav_search.visibility = View.VISIBLE;
        } else {
            nav_search.visibility = View.GONE;
        }

        nav_search.setOnClickListener {
            WriteRecordActivity@ run {

                val intent = Intent(this, WriteRecordActivity::class.java)
                // wlcId was set from getIntExtra in initViews, so it is not null here.
                intent.putExtra("wlcId", wlcId!!)
                intent.putExtra("title", "工作汇报")
                startActivityForResult(intent, refreshRequestCode)
            }
        }

        setupRecyclerView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "req - $requestCode, res - $resultCode")

        if (requestCode == refreshRequestCode && resultCode == 1) {
            pageIndex = 0
            loadData()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()

        workLogAdapter?.unregisterAdapterDataObserver(emptyStateObserver)
    }

    override fun onMoveRefreshView(offset: Int) {
        super.onMoveRefreshView(offset)
    }

    override fun onMoveTarget(offset: Int) {
        super.onMoveTarget(offset)
    }

    override fun onRefresh() {
        pageIndex = 0
        loadData()
    }

    /**
     * Called after every notifyDataSetChanged from loadData, it shows emptyView instead of the
     * list when the item count is zero.
     */
    inner class EmptyStateObserver : RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            super.onChanged()

            val recyclerView = recyclerView
            recyclerView?.let {
                val adapter = it.adapter
                adapter?.let {
                    if (it.itemCount == 0) {
                        emptyView?.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE
                    } else {
                        emptyView?.visibility = View.GONE
                        recyclerView?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
