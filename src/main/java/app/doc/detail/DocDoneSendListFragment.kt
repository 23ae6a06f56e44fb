/*
 * Shows a paged list of documents fetched from the URL of a sub-menu passed in the fragment
 * arguments, optionally filtered by a search keyword. Refresh resets pageIndex and load-more
 * advances it; both go through loadData, which runs requestListByPageSize inside launchJob.
 * Results are merged into items, the same list the adapter holds, and changes are dispatched
 * through DiffUtil against a snapshot. Failed requests roll pageIndex back by one.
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
import app.doc.adapter.DocDoneSendAdapter
import app.doc.diff.DocDoneSendDiff
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.home.doc.model.DocDoneSendItem
import cn.brilelix.goa.home.doc.model.DocSubMenu
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await

class DocDoneSendListFragment : SearchFragment(), LSRecyclerViewContainer.RefreshListener {

    private var recyclerContainer: LSRecyclerViewContainer? = null

    private var adapter: DocDoneSendAdapter? = null

    private var subMenu: DocSubMenu? = null
    /**
     * Zero-based page number sent to the server; it is never allowed below 0.
     */
    private var pageIndex = 0

    /**
     * The adapter receives this exact instance, so every change here must be followed by a
     * dispatched diff or notify.
     */
    private val items = ArrayList<DocDoneSendItem>()

    override fun onResume() {
        super.onResume()
        refreshListBySize()
    }

    override fun onLoadMore() {
        // Advanced before the request; requestListByPageSize steps it back if the request fails,
        // so the next load-more asks for the same page again.
        ++pageIndex
        loadData()
    }

    override fun onRefresh() {
        pageIndex = 0
        loadData()
    }

    // 初始化列表和Adapter，并开始刷新
    fun initRecyclerView() {
        recyclerContainer?.layoutManager = LinearLayoutManager(activity!!)
        adapter = DocDoneSendAdapter(activity!!, items)
        recyclerContainer?.setAdapter(adapter!!)
        recyclerContainer?.setRefreshListener(this)
        updateEmptyView5()
        recyclerContainer?.autoRefresh()
    }

    fun updateEmptyView5() {
        if (!isFromSearch) {
            recyclerContainer?.setEmptyViewId(R.layout.layout_contact_home_empty)
            recyclerContainer?.emptyView?.findViewById<TextView>(R.id.empty_detail)?.setText("暂无已办发文")
            recyclerContainer?.emptyView?.findViewById<TextView>(R.id.empty_text)
                ?.visibility = View.GONE
        } else {
            recyclerContainer?.setEmptyView(createResultView())
        }
    }

    fun loadData() {
        // `&&` binds tighter than `||`, so in search mode an empty keyword skips the request and
        // only stops the refresh indicator.
        if (subMenu == null || subMenu?.url == null || keyword.isEmpty() && isFromSearch) {
            recyclerContainer?.finishRefresh()
            return
        }
        launchJob {
            requestListByPageSize(10)

            recyclerContainer?.finishRefresh()
            adapter?.keyword = keyword
            // The diff only updates rows whose items changed, so a full notify rebinds every row
            // with the new keyword.
            adapter?.notifyDataSetChanged()
        }
    }

    // 回到页面时从第一页重新加载列表
    fun refreshListBySize() {
        if (activity == null) {
            return
        }
        // Same condition as the guard in loadData, negated: reload unless searching with an empty
        // keyword.
        if (!keyword.isEmpty() || !isFromSearch) {
            pageIndex = 0
            launchJob {
                // With pageIndex just set to 0 this is 1 * 10 = 10, and page 0 makes
                // requestListByPageSize replace items rather than append.
                val pageSize: Int = (pageIndex + 1) * 10
                requestListByPageSize(pageSize)

                adapter?.keyword = keyword
                recyclerContainer?.finishRefresh()
            }
        }
    }

    fun scrollToTop() {
        recyclerContainer?.recyclerView?.scrollToPosition(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerContainer = view.findViewById(R.id.refresh_layout)
        initRecyclerView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_doc_list, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // Without this argument subMenu stays null and loadData never issues a request.
            subMenu = getParcelable("submenu")
        }
    }

    override fun search(keyword: String) {
        super.search(keyword)
        recyclerContainer?.autoRefresh()
    }

    suspend fun requestListByPageSize(pageSize: Int) {
        try {
            val datas = HashMap<String, String>()
            datas["pageIndex"] = "$pageIndex"
            datas["pageSize"] = "$pageSize"
            datas["docTitle"] = keyword
            val response = RetrofitClients.createDevService().getDoneSendDocList(subMenu!!.url!!, datas).await()
            if (response?.status == 1) {
                val data = response.data?.data
                if (data != null) {
                    val diff: DiffUtil.DiffResult
                    // The copy is taken before items is changed so the diff compares old and new
                    // contents. Example: 10 items shown, page 1 returns 10, items becomes 20, and
                    // the diff reports 10 insertions at position 10.
                    val oldItems = ArrayList(items)
                    if (pageIndex == 0) {
                        items.clear()
                    }
                    // An empty page appends nothing, and pageIndex stays advanced.
                    if (data.isNotEmpty()) {
                        items.addAll(data)
                    }
                    diff = DiffUtil.calculateDiff(DocDoneSendDiff(oldItems, items))
                    adapter?.run { diff.dispatchUpdatesTo(this) }
                }
            } else {
                // Roll back the page so load-more retries it; page 0 stays at 0.
                if (pageIndex > 0) {
                    --pageIndex
                }
                ToastUtils.showShort(response.desc)
            }
        } catch (e: HttpException) {
            if (pageIndex > 0) {
                --pageIndex
            }
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (throwable: Throwable) {
            if (pageIndex > 0) {
                --pageIndex
            }
            throwable.printStackTrace()
            // Coroutine cancellation lands here too; it is logged but shows no toast.
            if (throwable !is java.util.concurrent.CancellationException) {
                ToastUtils.showShort("加载失败，请稍后重试")
            }
        }
    }
}
