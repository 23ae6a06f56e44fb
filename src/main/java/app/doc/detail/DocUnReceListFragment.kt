/*
 * Shows a paged, searchable list of DocUnReceItem records loaded from the URL in the DocSubMenu
 * argument. onCreate reads the submenu, and onViewCreated wires the LSRecyclerViewContainer and
 * starts an automatic refresh. The container's refresh and load-more callbacks set pageIndex and
 * call loadData. requestListByPageSize sends pageIndex, pageSize and keyword, merges the returned
 * page into the shared items list and dispatches a DiffUtil result to the adapter. onResume
 * reloads only the first ten items.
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
import app.doc.adapter.UnReceivedDocAdapter
import app.doc.diff.DocUnReceDiff
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.home.doc.model.DocSubMenu
import cn.brilelix.goa.home.doc.model.DocUnReceItem
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await

class DocUnReceListFragment : SearchFragment(), LSRecyclerViewContainer.RefreshListener {
    private var refreshContainer: LSRecyclerViewContainer? = null
    private var adapter: UnReceivedDocAdapter? = null
    private var subMenu: DocSubMenu? = null
    private var pageIndex = 0

    /**
     * The adapter keeps this same list instance, so it is changed in place and never reassigned.
     */
    private var items = ArrayList<DocUnReceItem>()
    override fun onResume() {
        super.onResume()
        refreshListBySize()
    }

    override fun onLoadMore() {
        // pageIndex moves ahead before the request; on any failure requestListByPageSize steps it
        // back, so a failed load of page 3 leaves pageIndex at 2 and the next load-more asks for
        // page 3 again.
        pageIndex++
        loadData()
    }

    override fun onRefresh() {
        pageIndex = 0
        loadData()
    }

    /**
     * 初始化RecyclerView
     */
    private fun setupRecyclerView() {
        refreshContainer?.layoutManager = LinearLayoutManager(activity!!)
        adapter = UnReceivedDocAdapter(activity!!, items)
        refreshContainer?.adapter = adapter!!
        refreshContainer?.setRefreshListener(this)
        updateEmptyView3()
        refreshContainer?.autoRefresh()
    }

    /**
     * 设置空view，搜索时使用搜索结果的空view
     */
    private fun updateEmptyView3() {
        if (!isFromSearch) {
            refreshContainer?.setEmptyViewId(R.layout.layout_contact_home_empty)
            refreshContainer?.emptyView?.findViewById<TextView?>(R.id.empty_detail)?.let { it.text = "暂无待办收文" }
            refreshContainer?.emptyView?.findViewById<TextView?>(R.id.empty_text)?.let { it.visibility = View.GONE }
        } else {
            refreshContainer?.setEmptyView(createResultView())
        }
    }

    /**
     * 加载pageIndex对应页的数据
     */
    private fun loadData() {
        // A missing URL, or an empty keyword in search mode, still ends the refresh so the
        // container's indicator stops.
        val url = subMenu?.url
        //没有url，或搜索时关键字为空，则不加载
        if (url == null || (keyword.isEmpty() && isFromSearch)) {
            refreshContainer?.finishRefresh()
            return
        }
        launchJob {
            requestListByPageSize(10)//每页加载10条数据
            refreshContainer?.finishRefresh()
            adapter?.keyword = keyword
            // Forces a full rebind after the diff, so rows that DiffUtil judged unchanged still
            // pick up the new keyword.
            adapter?.notifyDataSetChanged()
        }
    }


    /**
     * 重新加载第一页的数据
     */
    private fun refreshListBySize() {
        if (activity == null || (keyword.isEmpty() && isFromSearch)) {
            return
        }
        pageIndex = 0
        launchJob {
            // With pageIndex reset, this asks for (0 + 1) * 10 = 10 items.
            requestListByPageSize((pageIndex + 1) * 10)//pageIndex已重置为0，这里只加载第一页的数据
            adapter?.keyword = keyword
            refreshContainer?.finishRefresh()
        }
    }

    fun scrollToTop() {
        refreshContainer?.recyclerView?.scrollToPosition(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_doc_list, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subMenu = arguments?.getParcelable("submenu")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshContainer = view.findViewById(R.id.refresh_layout)
        setupRecyclerView()
    }

    /**
     * 进行搜索，并重新刷新列表
     */
    override fun search(keyword: String) {
        super.search(keyword)
        refreshContainer?.autoRefresh()
    }

    /**
     * 从服务端根绝pageIndex和pageSize，请求当前页数据
     */
    private suspend fun requestListByPageSize(pageSize: Int) {
        try {
            val map = HashMap<String, String >()
            map["pageIndex"] = pageIndex.toString()
            map["pageSize"] = pageSize.toString()
            //用keyword搜索
            map["docTitle"] = keyword
            val wrapper = RetrofitClients.createDevService().getUnReceDocList(subMenu!!.url!!, map).await()
            // Only status 1 counts as success; any other status shows the server's desc text as a
            // toast.
            if (wrapper.status == 1) {
                val pageData = wrapper.data
                pageData?.data?.let {data->
                    val oldItems = ArrayList(items)
                    // Page 0 replaces the list and later pages append to it. For example, 20 shown
                    // items plus a refreshed page of 10 leave those 10. The oldItems copy is taken
                    // before this change so that DocUnReceDiff compares the previous contents with
                    // the new ones, not the mutated list with itself.
                    if (pageIndex == 0) {
                        items.clear()
                    }
                    if (data.isNotEmpty()) {
                        items.addAll(data)
                    }
                    val diffCallback = DocUnReceDiff(oldItems, items)
                    val diffResult = DiffUtil.calculateDiff(diffCallback)
                    adapter?.let { diffResult.dispatchUpdatesTo(it) }
                }
            } else {
                if (pageIndex > 0) {
                    //出现错误时还原pageIndex的值
                    pageIndex--
                }
                ToastUtils.showShort(wrapper.desc)
            }
        } catch (e: HttpException) {
            if (pageIndex > 0) {
                //出现错误时还原pageIndex的值
                pageIndex--
            }
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            if (pageIndex > 0) {
                //出现错误时还原pageIndex的值
                pageIndex--
            }
            e.printStackTrace()
            // A cancelled job, such as when launchJob's scope is cancelled, rolls back the page
            // but shows no toast.
            if (e !is java.util.concurrent.CancellationException) {
                ToastUtils.showShort("加载失败，请稍后重试")
            }
        }
    }
}
