/*
 * Shows a list of work-log categories fetched from a dev service, with the request flag and the
 * empty-view text chosen by the "code" argument. onViewCreated sets up the container's layout
 * manager, an adapter over the shared recordCats list, the refresh listener and the empty view.
 * onResume and pull-to-refresh then launch coroutines that call requestListByPageSize, which
 * refills or extends recordCats and sends a DiffUtil result to the adapter. When opened from
 * search with an empty keyword, no request is made and only the refresh indicator is stopped.
 */
package cn.brilelix.goa.home.record.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import app.resources.ResourceIds
import app.base.fragment.SearchFragment
import app.resources.record.adapter.WorkLogCatAdapter
import app.worklog.diff.WorkLogDiffCallback
import cn.brilelix.goa.home.record.model.WorkLogCat
import app.network2.RetrofitClients
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await

class RecordHomeListFragment : SearchFragment(), LSRecyclerViewContainer.RefreshListener{
    /**
     * Zero makes the next successful load clear recordCats instead of appending; only onRefresh
     * sets it.
     */
    var pageNo=0
    private var adapter: WorkLogCatAdapter? = null
    private var code: String? = null
    /**
     * The adapter holds this same instance, so it is edited in place and must not be reassigned.
     */
    private var recordCats = ArrayList<WorkLogCat>()
    override fun onResume() {
        super.onResume()
        refreshListBySize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // "mark" selects request flag 1 and its own empty text; any other value, including null,
        // selects 0.
        code = arguments?.getString("code")
        super.onCreate(savedInstanceState)
    }
    override fun onRefresh() {
        pageNo = 0
        loadRecordList()
    }
    private fun loadRecordList() {
        // Because && binds tighter than ||, loading is skipped when there is no activity, or when
        // opened from search with an empty keyword; finishRefresh still runs so the spinner stops.
        if (activity == null || this.keyword.isEmpty() && this.isFromSearch) {
            view?.findViewById<LSRecyclerViewContainer>(ResourceIds.recycler_container)?.finishRefresh()
            return
        } else {
            launchJob {
                requestListByPageSize()
                // Redraws every row after the diff updates have already been sent.
                adapter?.notifyDataSetChanged()
                adapter?.searchText = keyword
                view?.findViewById<LSRecyclerViewContainer>(ResourceIds.recycler_container)?.finishRefresh()
            }
        }
    }
    private fun setupEmptyView() {
        if (!this.isFromSearch) {
            view?.findViewById<LSRecyclerViewContainer>(ResourceIds.recycler_container)?.setEmptyViewId(R.layout.layout_contact_home_empty)
            Log.e(getPageName(),"code:"+code)
            view?.findViewById<LSRecyclerViewContainer>(ResourceIds.recycler_container)?.getEmptyView()?.findViewById<TextView>(R.id.empty_detail)
                    ?.setText(if ("mark" == code) "暂无汇报批阅" else "暂无个人汇报")
            view?.findViewById<LSRecyclerViewContainer>(ResourceIds.recycler_container)?.getEmptyView()?.findViewById<TextView>(R.id.empty_text)
                    ?.setVisibility(View.GONE)
        } else {
            view?.findViewById<LSRecyclerViewContainer>(ResourceIds.recycler_container)?.setEmptyView(this.createResultView())
        }
    }
    /**
     * Unlike loadRecordList, keeps pageNo as it is, makes no full notify and stops refresh_layout
     * rather than the container.
     */
    private fun refreshListBySize() {
        if (activity == null || this.keyword.isEmpty() && this.isFromSearch) {
            view?.findViewById<LSRecyclerViewContainer>(ResourceIds.recycler_container)?.finishRefresh()
            return
        } else {
            launchJob {
                requestListByPageSize()
                adapter?.searchText = keyword
                view?.findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)?.finishRefresh()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_recyclerview_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LSRecyclerViewContainer>(ResourceIds.recycler_container)?.setLayoutManager(LinearLayoutManager(activity))
        // Without an activity no adapter is made, so later loads change recordCats without
        // updating any rows.
        adapter = if (activity != null) WorkLogCatAdapter(this.activity!!,recordCats,code) else null
        if (adapter != null) view.findViewById<LSRecyclerViewContainer>(ResourceIds.recycler_container)?.setAdapter(adapter!!)
        view.findViewById<LSRecyclerViewContainer>(ResourceIds.recycler_container)?.setRefreshListener(this)
        setupEmptyView()
    }

    override fun search(keyword: String) {
        super.search(keyword)
        view?.findViewById<LSRecyclerViewContainer>(ResourceIds.recycler_container)?.autoRefresh()
    }

    /**
     * Used by both load paths inside launchJob.
     */
    suspend fun requestListByPageSize() {
        try {
            val dataWrapper = RetrofitClients.createDevService()
                    .getRecordCatList(if("mark"==code) 1 else 0).await()
            if(dataWrapper.status!= 1){
                ToastUtils.showShort(dataWrapper.desc?:"数据加载失败")
            }else{
                // This copy is taken before clearing so the diff compares old contents with new;
                // e.g. 3 old items and 5 returned at pageNo 0 give a diff from 3 to 5. If data or
                // list is null, the list may already be cleared but no diff is sent.
                val oldCats = ArrayList(recordCats)
                if(pageNo == 0){
                    recordCats.clear()
                }
                val listWrapper = dataWrapper.data
                if (listWrapper != null) {
                    listWrapper.list?.let {
                        recordCats.addAll(listWrapper.list!!)
                        val result = DiffUtil.calculateDiff(
                            WorkLogDiffCallback(
                                oldCats,
                                recordCats
                            )
                        )
                        adapter?.let { workLogAdapter -> result.dispatchUpdatesTo(workLogAdapter) }
                    }
                }
            }
        } catch (ex: HttpException) {
            // Shows the HTTP status code and message; any other Throwable is only printed.
            ToastUtils.showLong("服务器错误："+ex.code()+"， "+ex.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    override fun onLoadMore() {

    }

}
