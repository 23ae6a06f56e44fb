/*
 * Shows a paged, searchable list of done received documents, requested from the URL in the
 * "submenu" argument. Pages hold 10 items: onRefresh starts again at page 0 and onLoadMore asks
 * for the next page. Each response is merged into one shared item list, and the adapter is updated
 * through DiffUtil against a snapshot taken before the change. A failed load steps pageIndex back,
 * and in search mode nothing loads until a keyword is entered.
 */
package app.doc.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.fragment.SearchFragment
import app.doc.adapter.DocDoneReceAdapter
import app.doc.diff.DocDoneReceDiff
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.home.doc.model.DocDoneReceItem
import cn.brilelix.goa.home.doc.model.DocSubMenu
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await

/**
 * Acts as the container's refresh listener, so pull-to-refresh and load-more reach onRefresh and
 * onLoadMore.
 */
class DocDoneReceListFragment : SearchFragment(), LSRecyclerViewContainer.RefreshListener {

    private var container: LSRecyclerViewContainer? = null
    private var adapter: DocDoneReceAdapter? = null
    private var subMenu: DocSubMenu? = null
    /**
     * The zero-based page number sent with each request.
     */
    private var pageIndex = 0
    /**
     * The adapter is given this same list, so in-place changes here are what it displays.
     */
    private var items: ArrayList<DocDoneReceItem> = arrayListOf()


    /**
     * Reloads the first page whenever the screen comes back, keeping the list current.
     */
    override fun onResume() {
        super.onResume()
        refreshListBySize()
    }

    /**
     * Advanced before the request; requestListByPageSize steps it back if the load fails.
     */
    override fun onLoadMore() {
        pageIndex++
        loadData()
    }

    override fun onRefresh() {
        pageIndex = 0
        loadData()
    }

    private fun setupRecyclerView() {
        container?.setLayoutManager(LinearLayoutManager(activity!!))
        adapter = DocDoneReceAdapter(activity!!, items)
        container?.setAdapter(adapter!!)
        container?.setRefreshListener(this)
        updateEmptyView4()
        container?.autoRefresh()
    }

    /**
     * Normal browsing shows a fixed empty message; search mode shows the search-result view
     * instead.
     */
    private fun updateEmptyView4() {
        if (!isFromSearch()) {
            container?.setEmptyViewId(R.layout.layout_contact_home_empty)
            container?.emptyView?.findViewById<TextView>(R.id.empty_detail)?.text = "暂无已办收文"
            container?.emptyView?.findViewById<TextView>(R.id.empty_text)?.visibility = View.GONE
        } else {
            container?.setEmptyView(createResultView())
        }
    }

    /**
     * Stops the refresh indicator even when nothing can be requested: there is no submenu URL, or
     * search mode has an empty keyword.
     */
    private fun loadData() {
        if (subMenu == null || subMenu!!.url == null || (getKeyword().isEmpty() && isFromSearch())) {
            container?.finishRefresh()
            return
        }
        launchJob {
            requestListByPageSize(10)
            container?.finishRefresh()
            adapter?.keyword = getKeyword()
            adapter?.notifyDataSetChanged()
        }
    }

    fun refreshListBySize() {
        if (activity == null || (getKeyword().isEmpty() && isFromSearch())) return
        pageIndex = 0
        launchJob {
            // pageIndex was just reset, so this is 10.
            val pageSize = (pageIndex + 1) * 10
            requestListByPageSize(pageSize)
            adapter?.keyword = getKeyword()
            container?.finishRefresh()
        }
    }

    fun scrollToTop() {
        container?.recyclerView?.scrollToPosition(0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_doc_list, viewGroup, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subMenu = arguments?.getParcelable("submenu")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        container = view.findViewById(R.id.refresh_layout)
        setupRecyclerView()
    }

    override fun search(keyword: String) {
        super.search(keyword)
        container?.autoRefresh()
    }


    /**
     * A successful page 0 replaces the list, and later pages are appended. oldItems is copied
     * before the change so that DiffUtil can compare the old list with the new one. Any failure
     * moves pageIndex back one step, never below 0.
     */
    private suspend fun requestListByPageSize(pageSize: Int) {
        try {
            val params = HashMap<String, String>()
            params["pageIndex"] = pageIndex.toString()
            params["pageSize"] = pageSize.toString()
            params["docTitle"] = getKeyword()

            val dataWrapper =
                RetrofitClients.createDevService()
                    .getDoneReceDocList(subMenu!!.url!!, params).await()
            if (dataWrapper.status == 1) {
                val pageWrapper = dataWrapper.data
                if (pageWrapper != null) {
                    val list: List<DocDoneReceItem>? =
                        pageWrapper.data
                    if (list != null) {
                        val oldItems = ArrayList(items)
                        if (pageIndex == 0) {
                            items.clear()
                        }
                        if (list.isNotEmpty()) {
                            items.addAll(list)
                        }
                        val diffResult = DiffUtil.calculateDiff(
                            DocDoneReceDiff(oldItems, items)
                        )
                        adapter?.let { diffResult.dispatchUpdatesTo(it) }
                    }
                }
            } else {
                if (pageIndex > 0) {
                    pageIndex--
                }
                ToastUtils.showShort(dataWrapper.desc)
            }
        } catch (e: HttpException) {
            if (pageIndex > 0) {
                pageIndex--
            }
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (throwable: Throwable) {
            if (pageIndex > 0) {
                pageIndex--
            }
            // Cancellation is rethrown so that a cancelled job is not reported as a load failure.
            if (throwable is java.util.concurrent.CancellationException) throw throwable
            throwable.printStackTrace()
            ToastUtils.showShort("加载失败，请稍后重试")
        }
    }

}
