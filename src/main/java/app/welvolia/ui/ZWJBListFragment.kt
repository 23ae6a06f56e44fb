/*
 * Shows a paged, pull-to-refresh list of ZWJBItem records inside LSRecyclerViewContainer,
 * requested ten at a time with the search keyword as the title filter. The container calls back
 * onRefresh and onLoadMore through RefreshListener. Those set pageIndex and call loadDocList,
 * which launches a coroutine that awaits requestDocList and then redraws the adapter. The fragment
 * and the adapter share docList: page 0 replaces its contents and later pages append to it.
 * pageIndex moves before each request and steps back when the request fails.
 */
package app.welvolia.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.fragment.SearchFragment
import app.network2.RetrofitClients
import app.welvolia.list.ZwjbListAdapter
import app.welvolia.model.ZWJBItem
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.layout_recyclerview_container.*
import retrofit2.HttpException
import java.util.concurrent.CancellationException
import retrofit2.await

/**
 * 政务简报信息列表
 */

class ZWJBListFragment : SearchFragment(), LSRecyclerViewContainer.RefreshListener {

    /**
     * Zero-based page sent to the server. onLoadMore advances it before the request, and
     * requestDocList steps it back on failure. For example, a failed load of page 2 leaves it at
     * 1, so the next load-more asks for page 2 again.
     */
    private var pageIndex: Int = 0
    private var adapter: ZwjbListAdapter? = null
    /**
     * The same instance is handed to the adapter in onViewCreated, so it is changed in place and
     * never replaced. Changes only appear after notifyDataSetChanged.
     */
    private var docList: ArrayList<ZWJBItem> = ArrayList()

    /**
     * Runs the base search first, then makes the same autoRefresh call that onViewCreated uses to
     * start the first load.
     */
    override fun search(keyword: String) = super.search(keyword).also {
        recycler_container?.autoRefresh()
    }

    override fun onLoadMore() {
        pageIndex++;loadDocList()
    }

    override fun onRefresh() {
        pageIndex = 0;loadDocList()
    }


    private fun loadDocList() {
        // A detached fragment, or search mode with an empty keyword, only stops the refresh
        // indicator and leaves the shown list as it was.
        if (this.activity == null
            || keyword.isEmpty() && this.isFromSearch()) {
            recycler_container?.finishRefresh();return
        }
        launchJob {
            requestDocList()
            // Gives the adapter the keyword in the same pass as the data, so both change in one
            // redraw.
            adapter?.keyword = keyword
            // This runs after the request even when it failed, because requestDocList catches
            // every Throwable except cancellation, so the refresh indicator stops unless cancelled.
            adapter?.notifyDataSetChanged()
            recycler_container?.finishRefresh()
        }
    }

    private fun refreshUI() {
        // Normal mode uses a fixed empty layout with its secondary text hidden, while search mode
        // uses the result view from the base class.
        if (!this.isFromSearch()) {
            recycler_container?.setEmptyViewId(R.layout.layout_contact_home_empty)
            recycler_container?.emptyView?.findViewById<TextView>(R.id.empty_detail)?.text = "暂无政务简报"
            recycler_container?.emptyView?.findViewById<TextView>(R.id.empty_text)?.visibility = View.GONE
        } else {
            recycler_container?.emptyView = createResultView()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_recyclerview_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler_container?.layoutManager = LinearLayoutManager(activity)
        // The adapter stays null if there is no activity, and every later adapter call goes
        // through ?. so it does nothing in that case.
        adapter = activity?.let { ZwjbListAdapter(it, docList) }
        adapter?.apply {
            recycler_container?.adapter = this
        }
        recycler_container?.setRefreshListener(this)
        refreshUI()
        recycler_container?.autoRefresh()
    }

    private suspend fun requestDocList() {
        try {
            val deptService = RetrofitClients.createDevService()
            val map = mutableMapOf<String, String>()
            map["pageSize"] = "10"
            map["pageIndex"] = pageIndex.toString()
            map["title"] = keyword
            val zwjb = deptService.getZWJB(map)
            val resp = zwjb.await()
            // Any status other than 1 counts as failure: the page step is undone, the server's
            // desc is shown, and docList is left untouched.
            if (resp.status != 1) {
                if (pageIndex != 0) pageIndex--
                ToastUtils.showShort(resp.desc);return
            }
            // Only page 0 clears first, so a refresh replaces the list. If a page-0 response has
            // null data, the list is left empty.
            if (pageIndex == 0) docList.clear()
            resp.data?.data?.let { data -> docList.addAll(data) }
        } catch (e: HttpException) {
            // await throws HttpException for non-2xx responses, and its code and message appear in
            // a long toast.
            if (pageIndex != 0) pageIndex--
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: CancellationException) {
            // Cancellation also undoes the page step, but it is rethrown so the coroutine stops
            // before loadDocList's redraw.
            if (pageIndex != 0) pageIndex--
            throw e
        } catch (e: Throwable) {
            // Any other error is only printed to the log, with nothing shown to the user.
            if (pageIndex != 0) pageIndex--
            e.printStackTrace()
        }
    }
}
