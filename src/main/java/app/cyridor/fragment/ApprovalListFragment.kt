/*
 * Shows a paged approval list for one category, filled by one paged request whose endpoint depends
 * on the category. Pull-to-refresh resets pageIndex to 0 and load-more advances it, and both then
 * call getList. onResume instead reloads every page seen so far in one larger request through
 * refreshListBySize. requestListByPageSize reads pageIndex and the keyword, replaces or extends
 * the items list that the adapter shares, and steps pageIndex back when a page fails. In search
 * mode nothing is requested until a keyword exists.
 */
package app.cyridor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.approval.widget.ApprovalListDiffCallback
import app.base.fragment.SearchFragment
import app.network2.RetrofitClients
import approval.adapter.ApprovalListAdapter
import cn.brilelix.goa.home.cyridor.model.ApprovalListItem
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.goa.network.async.PageWrapper
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.layout_recyclerview_container.*
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.await

class ApprovalListFragment : SearchFragment(), LSRecyclerViewContainer.RefreshListener {

    /**
     * Zero-based index of the last page loaded; every request sends it together with the page
     * size.
     */
    private var pageIndex = 0
    private var adapter: ApprovalListAdapter? = null
    /**
     * The adapter is built on this same list instance in onViewCreated, so rows are changed in
     * place and the list is never reassigned.
     */
    private val items = ArrayList<ApprovalListItem>()
    private var category: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Category from the fragment arguments; it picks the endpoint and the empty-view text, and
        // it is passed to the adapter.
        category = arguments?.getString("code")
        super.onCreate(savedInstanceState)
    }

    override fun onLoadMore() {
        // Advances before the request so the next page is asked for; a failed request steps it
        // back, e.g. 2 becomes 3 and then 2 again.
        pageIndex++
        getList()
    }

    override fun onRefresh() {
        pageIndex = 0
        getList()
    }

    override fun onResume() {
        super.onResume()
        refreshListBySize()

    }

    fun getList() {
        if (activity == null) {
            recycler_container?.finishRefresh()
            return
        }
        // In search mode with no keyword there is nothing to look up, so only the refresh
        // indicator is stopped.
        if (getKeyword().isEmpty() && isFromSearch()) {
            recycler_container?.finishRefresh()
            return
        }
        launchJob {
            requestListByPageSize(10)
            // A full rebind follows the diff dispatched inside the request, and the current
            // keyword is handed to the adapter.
            adapter?.notifyDataSetChanged()
            val keyword = getKeyword()
            adapter?.setKeyword(keyword)
            recycler_container?.finishRefresh()
        }
    }

    fun updateEmptyView3() {
        if (!isFromSearch()) {
            recycler_container?.setEmptyViewId(R.layout.layout_contact_home_empty)
            recycler_container?.emptyView?.apply {
                findViewById<TextView>(R.id.empty_detail)?.apply {
                    // Any category other than undo or done gets the third text.
                    text = when (category) {
                        "undo" -> "暂无待办事项"
                        "done" -> "暂无已办事项"
                        else -> "暂无我发起的事项"
                    }
                }
            }
            recycler_container?.emptyView?.apply {
                findViewById<TextView>(R.id.empty_text)?.visibility = View.GONE
            }
        } else {
            // Search mode uses the base class's result view instead of the category text.
            recycler_container?.emptyView = createResultView()
        }
    }

    fun refreshListBySize() {
        if (activity == null) {
            recycler_container?.finishRefresh()
            return
        }
        if (getKeyword().isEmpty() && isFromSearch()) {
            recycler_container?.finishRefresh()
            return
        }
        launchJob {
            // Reload every page up to the current one in a single request
            val pageSize = (pageIndex + 1) * 10
            // Saved because requestListByPageSize reads pageIndex: the request must send page 0
            // with the enlarged size, and the index is then restored so load-more continues after
            // the last page. Example: pageIndex 2 sends pageIndex 0 and pageSize 30, then
            // pageIndex is 2 again.
            val loadedPage = pageIndex
            pageIndex = 0
            requestListByPageSize(pageSize)
            pageIndex = loadedPage
            val keyword = getKeyword()
            adapter?.setKeyword(keyword)
            refresh_layout?.finishRefresh()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_recyclerview_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler_container?.setLayoutManager(LinearLayoutManager(activity))
        // The adapter is created only while attached to an activity, and it shares items with this
        // fragment.
        adapter = activity?.let { ApprovalListAdapter(it, items, category) }
        adapter?.let {
            recycler_container?.setAdapter(it)
        }
        recycler_container?.setRefreshListener(this)

        updateEmptyView3()
    }

    override fun search(keyword: String) {
        super.search(keyword)

        // Starts the container's refresh, which reloads from page 0 with the new keyword through
        // onRefresh.
        recycler_container?.autoRefresh()
    }

    suspend fun requestListByPageSize(pageSize: Int) {
        try {
            var call: Call<DataWrapper<PageWrapper<List<ApprovalListItem>>>>? = null
            val map = mutableMapOf<String, String>()
            map["moduleCode"] = "cyriDor"
            map["pageSize"] = pageSize.toString()
            map["pageIndex"] = pageIndex.toString()
            map["title"] = getKeyword()
            // undo uses the task endpoint. Any other unlisted category leaves call null, so result
            // is null and the failure branch runs.
            when (category) {
                "undo" -> {

                    call = RetrofitClients.createDevService().getTaskPagination(map)
                }
                "my", "done" -> {
                    // "my" and "done" share one endpoint, told apart by isMine
                    map["isMine"] = if (category == "my") {
                        "1"
                    } else {
                        "0"
                    }
                    call = RetrofitClients.createDevService().getFormHandleRecordPagination(map)
                }
            }

            val result = call?.await()
            if (result?.status == 1) {
                // The snapshot is taken before clearing so DiffUtil can compare the old and new
                // contents. Page 0 replaces the rows, and later pages append to them.
                val oldItems = ArrayList(items)
                if (pageIndex == 0) {
                    items.clear()
                }
                val list = result.data?.data
                // With a null list nothing is added and no diff is dispatched, although on page 0
                // items has already been cleared.
                if (list != null) {
                    items.addAll(list)
                    val diffResult = DiffUtil.calculateDiff(ApprovalListDiffCallback(oldItems, items))
                    adapter?.let { diffResult.dispatchUpdatesTo(it) }
                }
            } else {
                // Undoes the increment from onLoadMore so a retry asks for the same page; page 0
                // never goes below zero.
                if (pageIndex != 0) {
                    pageIndex--
                }
                ToastUtils.showShort(result?.desc)
            }
        } catch (e: HttpException) {
            if (pageIndex != 0) {
                pageIndex--
            }
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            if (pageIndex != 0) {
                pageIndex--
            }
            t.printStackTrace()
        }
    }
}
