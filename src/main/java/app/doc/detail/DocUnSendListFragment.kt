/*
 * Shows a paged, pull-to-refresh list of unsent documents for one sub-menu, optionally filtered by
 * a search keyword. The sub-menu parcelled under "submenu" supplies the request URL. Refresh,
 * load-more, resume and search all lead into requestListByPageSize. That method fetches one page,
 * merges it into the shared unSendItems list (clearing the list first when pageIndex is 0) and
 * sends a DiffUtil result to the adapter. pageIndex is shared state: load-more advances it before
 * requesting, and each failure path steps it back.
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
import app.doc.adapter.UnSentDocAdapter
import app.doc.diff.DocUnSendDiff
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.home.doc.model.DocSubMenu
import cn.brilelix.goa.home.doc.model.DocUnSendItem
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.goa.network.async.PageWrapper
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

class DocUnSendListFragment : SearchFragment(), LSRecyclerViewContainer.RefreshListener {

    private var refreshLayout: LSRecyclerViewContainer? = null

    private var adapter: UnSentDocAdapter? = null
    private  var subMenu: DocSubMenu? = null
    /**
     * Zero-based page sent as pageIndex; 0 means the next successful response replaces the list
     * rather than appending to it.
     */
    private var pageIndex = 0

    /**
     * Handed to the adapter by reference in setupRecyclerView, so it is changed in place and
     * changes are announced through DiffUtil.
     */
    private val unSendItems = ArrayList<DocUnSendItem>()

    override fun onResume() {
        super.onResume()

        refreshListBySize()
    }

    override fun onLoadMore() {
        // Advanced before the request; requestListByPageSize rolls it back if the page fails, so
        // the next load-more asks for the same page again.
        pageIndex ++
        loadData()
    }

    /**
     * 刷新列表数据, 清空当前已经加载的数据，从第一页重新加载约定数量的数据
     */
    fun refreshListBySize() {
        if (activity == null) {
            return
        }

        // In search mode nothing is requested until a keyword is present.
        if (keyword.isEmpty() && isFromSearch) {
            return
        }

        pageIndex = 0
        launchJob {
            // Since pageIndex was just set to 0, this works out to (0 + 1) * 10 = 10 items.
            val count = (pageIndex + 1) * 10
            requestListByPageSize(count)

            adapter?.keyword = keyword
            refreshLayout?.finishRefresh()
        }
    }

    /**
     * 滚动列表到第一项
     */
    fun scrollToTop() {
        refreshLayout?.recyclerView?.scrollToPosition(0)
    }

    override fun onRefresh() {
        pageIndex = 0

        loadData()
    }

    fun setupRecyclerView() {
        // Must run after refreshLayout is assigned in onViewCreated; before that, each ?. call
        // here does nothing. activity!! throws if the fragment has no activity.
        refreshLayout?.layoutManager = LinearLayoutManager(activity!!)
        val adt = UnSentDocAdapter(activity!!, unSendItems)
        adapter = adt
        refreshLayout?.adapter = adt

        refreshLayout?.setRefreshListener(this)
        updateEmptyView9()

        refreshLayout?.autoRefresh()
    }

    fun updateEmptyView9() {
        if (!isFromSearch) {
            // 非搜索结果
            refreshLayout?.setEmptyViewId(R.layout.layout_contact_home_empty)
            refreshLayout?.emptyView?.findViewById<TextView>(R.id.empty_detail)?.text = "暂无待办发文"
            refreshLayout?.emptyView?.findViewById<TextView>(R.id.empty_text)?.visibility = View.GONE
        } else {
            // 在全文搜索的结果中
            refreshLayout?.setEmptyView(createResultView())
        }
    }

    fun loadData() {
        // Without a sub-menu URL there is nothing to request, but the refresh indicator still has
        // to be stopped.
        if (subMenu == null || subMenu?.url == null) {
            refreshLayout?.finishRefresh()
            return
        }

        if (keyword.isEmpty() && isFromSearch) {
            refreshLayout?.finishRefresh()
            return
        }

        // 在协程中获取当前页数据，然后更新列表
        launchJob {
            requestListByPageSize(10)
            // 结束刷新状态
            refreshLayout?.finishRefresh()
            adapter?.keyword = keyword
            adapter?.notifyDataSetChanged()
        }

    }

    override fun search(keyword: String) {
        super.search(keyword)
        refreshLayout?.autoRefresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_doc_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subMenu = arguments?.getParcelable("submenu")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.refresh_layout)
        setupRecyclerView()
    }

    suspend fun requestListByPageSize(pageSize: Int) {
        try {
            val params = HashMap<String, String>()
            params["pageIndex"] = pageIndex.toString()
            params["pageSize"] = pageSize.toString()
            params["docTitle"] = keyword
            val service = RetrofitClients.createDevService()
            val serviceCall = service.getUnSendDocList(subMenu!!.url!!, params)
            val objectWrapper = serviceCall.await()
            // Only status 1 counts as success; any other status shows the server's desc.
            if (objectWrapper?.status != null && objectWrapper.status == 1) {
                // 返回成功

                val page = objectWrapper.data

                page?.let {
                    val sends = it.data
                    sends?.let { sds ->
                        val oldItems = ArrayList(unSendItems)
                        if (pageIndex == 0) {
                            unSendItems.clear()
                        }
                        if (!sds.isEmpty()) {
                            unSendItems.addAll(sds)
                        }

                        // 列表刷新
                        val diff = DiffUtil.calculateDiff(DocUnSendDiff(oldItems, unSendItems))
                        adapter?.let { adt -> diff.dispatchUpdatesTo(adt) }
                    }
                }
            } else {
                // Undo the load-more advance; page 0 stays at 0.
                if (pageIndex > 0) pageIndex --

                ToastUtils.showShort(objectWrapper.desc)

            }

        } catch (e: HttpException) {
            if (pageIndex > 0) pageIndex --

            val message = e.message()

            val errorCode = e.code()

            ToastUtils.showLong("服务器错误：$errorCode， $message")
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being reported as a load
            // failure by the Throwable branch below.
            throw e
        } catch (e: Throwable) {
            // Any other failure also undoes the page advance and tells the user the load failed.
            if (pageIndex > 0) pageIndex --
            e.printStackTrace()
            ToastUtils.showShort("加载失败")
        }


    }
}
