/*
 * Shows a paged list of sign items for one submenu, filtered by receive status and, in search
 * mode, by keyword. onCreate reads the submenu and status from the arguments. onViewCreated finds
 * the refresh container, and setupViews wires the adapter, listener and empty view before starting
 * an auto refresh. Refresh and load-more callbacks set pageIndex and call loadData, which suspends
 * in requestListByPageSize. That method merges the response into signItems, which the adapter was
 * built from, and rolls pageIndex back when a request fails.
 */
package app.doc.detail

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.fragment.SearchFragment
import app.doc.adapter.DocListAdapter
import app.doc.diff.DocSignDiff
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.home.doc.model.DocSignItem
import cn.brilelix.goa.home.doc.model.DocSubMenu
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.goa.network.async.PageWrapper
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await

/**
 *
 * 待签收、已签收文件列表
 *
 */
class DocSignListFragment : SearchFragment(), LSRecyclerViewContainer.RefreshListener {
    override fun onResume() {
        super.onResume()
        // Reloads from page 0 every time the fragment resumes.
        refreshListBySize()
    }

    //刷新
    private var recyclerContainer: LSRecyclerViewContainer? = null
    //列表适配器
    private var adapter: DocListAdapter? = null
    //页数
    private var pageIndex = 0
    //列表数据
    private val signItems = arrayListOf<DocSignItem>()
    //签收状态
    private var receiveStatus = "Unsigned"
    /**
     * Supplies the request URL; while it or its url is null, loadData only stops the refresh
     * indicator.
     */
    private var subMenu: DocSubMenu? = null

    override fun onLoadMore() {
        // The page is advanced before the request; on failure requestListByPageSize decrements it
        // again, so the next load-more asks for the same page.
        pageIndex++
        loadData()
    }

    override fun onRefresh() {
        // Page 0 makes requestListByPageSize clear signItems instead of appending.
        pageIndex = 0
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_doc_list, container, false)
    }

    /**
     * 界面初始化
     */
    fun setupViews() {
        val context = this.activity!!
        recyclerContainer?.setLayoutManager(LinearLayoutManager(context))
        // The flag is true for every status except "Unsigned".
        adapter = DocListAdapter(context, signItems, receiveStatus != "Unsigned")
        recyclerContainer?.setAdapter(adapter)
        recyclerContainer?.setRefreshListener(this)
        updateEmptyView7()
        recyclerContainer?.autoRefresh()
    }

    @SuppressLint("SetTextI18n")
    fun updateEmptyView7() {
        // The normal list uses a fixed empty layout whose text depends on the status; search mode
        // uses the view from createResultView instead.
        if (!isFromSearch) {
            recyclerContainer?.setEmptyViewId(R.layout.layout_contact_home_empty)
            val emptyDetail = recyclerContainer?.emptyView?.findViewById<TextView>(R.id.empty_detail)
            emptyDetail?.text = if (receiveStatus != "Unsigned") "暂无已签收文" else "暂无待签收文"
            val emptyText = recyclerContainer?.emptyView?.findViewById<TextView>(R.id.empty_text)
            emptyText?.visibility = View.GONE
        } else {
            val emptyView = createResultView()
            recyclerContainer?.setEmptyView(emptyView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subMenu = arguments?.getParcelable("submenu")
        // A missing status falls back to "Unsigned", the to-be-signed list.
        receiveStatus = arguments?.getString("receiveStatus") ?: "Unsigned"
    }

    /**
     * 创建完成
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerContainer = view.findViewById(R.id.refresh_layout)
        setupViews()
    }

    /**
     * 搜索
     */
    override fun search(keyword: String) {
        super.search(keyword)
        recyclerContainer?.autoRefresh()
    }

    /**
     * 加载数据
     */
    fun loadData() {
        // Requires a URL, and in search mode also a non-empty keyword, so an empty search sends no
        // request.
        if (subMenu?.url != null && (keyword.isNotEmpty() || !isFromSearch)) {
            launchJob {
                requestListByPageSize(10)
                recyclerContainer?.finishRefresh()
                adapter?.setKeyword(keyword)
                // Rebinds every row after the diff so rows already on screen also receive the new
                // keyword.
                adapter?.notifyDataSetChanged()
            }
        } else {
            recyclerContainer?.finishRefresh()
        }
    }

    /**
     * 从第0页重新加载列表
     */
    fun refreshListBySize() {
        if (activity != null && (keyword.isNotEmpty() || !isFromSearch)) {
            //由于是重新开始加载数据，所有清空数据
            pageIndex = 0
            launchJob {
                //累加并直接赋值到当前的size
                //请求到的分页数量需要每次增加pageSize条
                val pageSize = (pageIndex + 1) * 10
                requestListByPageSize(pageSize)
                adapter?.setKeyword(keyword)
                recyclerContainer?.finishRefresh()
            }
        }
    }

    /**
     * 滚动到顶部
     */
    fun scrollToTop() {
        recyclerContainer?.recyclerView?.scrollToPosition(0)
    }

    /**
     * 按页码和页大小请求签收文列表
     */
    suspend fun requestListByPageSize(pageSize: Int) {
        try {
            val params = HashMap<String, String>()
            params["pageIndex"] = pageIndex.toString()
            params["pageSize"] = pageSize.toString()
            params["receiveStatus"] = receiveStatus
            params["title"] = keyword
            val wrapper: DataWrapper<PageWrapper<List<DocSignItem>>> =
                RetrofitClients.createDevService().getDoneSignDocList(
                    subMenu?.url!!,
                    params
                ).await()
            // Only status 1 is treated as success; any other status shows the server's desc text.
            if (wrapper.status == 1) {
                val pageWrapper = wrapper.data
                if (pageWrapper != null) {
                    val items = pageWrapper.data
                    if (items != null) {
                        // Snapshots the list before it changes so DiffUtil can compare old and
                        // new. For example, with 10 rows shown, page 1 returning 10 items gives 20
                        // rows and dispatches 10 insertions.
                        val oldItems = ArrayList(signItems)
                        if (pageIndex == 0) {
                            signItems.clear()
                        }
                        if (items.isNotEmpty()) {
                            signItems.addAll(items)
                        }
                        val diffResult = DiffUtil.calculateDiff(DocSignDiff(oldItems, signItems))
                        adapter?.let { diffResult.dispatchUpdatesTo(it) }
                    }
                }
            } else {
                // Undoes the increment from onLoadMore so the failed page is retried, never going
                // below 0.
                if (pageIndex > 0) {
                    pageIndex--
                }
                ToastUtils.showShort(wrapper.desc)
            }
        } catch (err: HttpException) {
            if (pageIndex > 0) {
                pageIndex--
            }
            // Shows the HTTP status code and message from the failed response.
            ToastUtils.showLong("服务器错误：${err.code()}， ${err.message()}")
        } catch (err: Throwable) {
            if (pageIndex > 0) {
                pageIndex--
            }
            err.printStackTrace()
            // Coroutine cancellation is on the JVM this exception type, so a cancelled load rolls
            // back the page without showing an error toast.
            if (err !is java.util.concurrent.CancellationException) {
                ToastUtils.showShort("加载失败，请稍后重试")
            }
        }
    }
}
