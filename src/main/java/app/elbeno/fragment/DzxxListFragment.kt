/*
 * Shows a paged, searchable list of DZXX items in a pull-to-refresh container. Refresh or a new
 * search restarts at page 0, and load-more advances pageIndex. Each load runs requestDocList in a
 * coroutine, which fetches 10 items per page filtered by keyword. Page 0 replaces the contents of
 * items and later pages append to it, after which the adapter is notified and the refresh
 * indicator is finished. Any failed request rolls pageIndex back, so the next load-more asks for
 * the same page again.
 */
package app.elbeno.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.fragment.SearchFragment
import app.doc.search.DocSearchAdapter
import app.elbeno.model.DZXXItem
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await

/**
 * 党政信息列表
 */
class DzxxListFragment : SearchFragment(), LSRecyclerViewContainer.RefreshListener {
    /**
     * Zero-based page to request. For example, if loading page 3 fails, requestDocList steps this
     * back to 2.
     */
    var pageIndex: Int = 0
    var adapter: DocSearchAdapter? = null
    /**
     * The same list is handed to the adapter in onViewCreated and changed in place before each
     * notifyDataSetChanged.
     */
    val items = arrayListOf<DZXXItem>()

    //重新搜索
    override fun search(keyword: String) {
        super.search(keyword)
        view?.findViewById<LSRecyclerViewContainer>(R.id.recycler_container)?.autoRefresh()
    }

    /**
     * 加载更多
     */
    override fun onLoadMore() {
        pageIndex++
        loadDocList()
    }

    /**
     * 刷新
     */
    override fun onRefresh() {
        pageIndex = 0
        loadDocList()
    }

    fun loadDocList() {
        // When nothing is requested, the else branch still finishes the refresh so the indicator
        // does not keep spinning.
        if (activity != null && (keyword.isNotEmpty() || !isFromSearch)) { //不是从搜索进来的 或者有关键词 才加载
            launchJob {
                requestDocList()
                // This runs even after a failed request, because requestDocList catches every
                // Throwable instead of rethrowing.
                adapter?.keyword = keyword
                adapter?.notifyDataSetChanged()
                view?.findViewById<LSRecyclerViewContainer>(R.id.recycler_container)?.finishRefresh()
            }
        } else {
            view?.findViewById<LSRecyclerViewContainer>(R.id.recycler_container)?.finishRefresh()
        }
    }

    override fun updateEmptyView() {
        // Outside search, a fixed message is shown and the empty_text view is hidden. Inside
        // search, createResultView supplies the empty view.
        if (!isFromSearch) {
            view?.findViewById<LSRecyclerViewContainer>(R.id.recycler_container)?.setEmptyViewId(R.layout.layout_contact_home_empty)
            view?.findViewById<LSRecyclerViewContainer>(R.id.recycler_container)?.apply {
                emptyView?.apply {
                    findViewById<TextView>(R.id.empty_detail)?.text = "暂无党政信息"
                }
            }
            view?.findViewById<LSRecyclerViewContainer>(R.id.recycler_container)?.apply {
                emptyView?.apply {
                    findViewById<TextView>(R.id.empty_text)?.visibility = View.GONE
                }
            }
        } else {
            view?.findViewById<LSRecyclerViewContainer>(R.id.recycler_container)?.setEmptyView(createResultView())
        }
    }


    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.layout_recyclerview_container, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        view.findViewById<LSRecyclerViewContainer>(R.id.recycler_container)?.setLayoutManager(LinearLayoutManager(activity))
        // If the fragment has no activity, no adapter is created or attached.
        adapter = activity?.let { DocSearchAdapter(it, items) }
        adapter?.let { view.findViewById<LSRecyclerViewContainer>(R.id.recycler_container)?.setAdapter(it) }
        view.findViewById<LSRecyclerViewContainer>(R.id.recycler_container)?.setRefreshListener(this)
        updateEmptyView()
        view.findViewById<LSRecyclerViewContainer>(R.id.recycler_container)?.autoRefresh()
    }

    suspend fun requestDocList() {
        val map = mutableMapOf<String, String>()
        try {
            map["pageSize"] = "10"
            map["pageIndex"] = pageIndex.toString()
            map["title"] = keyword
            val data = RetrofitClients.createDevService().getDZXX(map).await()
            if (data.status == 1) {
                // Only a first-page result clears the list, so a refresh never mixes old rows with
                // new ones.
                if (pageIndex == 0) {
                    items.clear()
                }
                data.data?.data?.let { items.addAll(it) }
            } else {
                // This guard keeps pageIndex from going below 0 when a refresh fails.
                if (pageIndex != 0) {
                    pageIndex--
                }
                ToastUtils.showShort(data.desc)
            }
        } catch (ex: HttpException) {
            if (pageIndex != 0) {
                pageIndex--
            }
            ToastUtils.showLong("服务器错误：${ex.code()}， ${ex.message()}")
        } catch (t: Throwable) {
            if (pageIndex != 0) {
                pageIndex--
            }
            t.printStackTrace()
        }
    }

}
