/*
 * Shows a paged, pull-to-refresh list of incoming-document sign records for one submenu, filtered
 * by a receive status and an optional search keyword. onCreate reads the submenu and status from
 * the arguments, and onViewCreated wires the container and adapter and starts a refresh. Refresh
 * and load-more set pageIndex and call loadData, which runs requestPage in a job. requestPage
 * posts the page request, merges the results into the shared signItems list and sends a DiffUtil
 * result to the adapter. onResume reloads the first page.
 */
package app.doc.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.fragment.SearchFragment
import app.doc.adapter.RegisterDocListAdapter
import app.doc.diff.DocSignDiff
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.home.doc.model.DocSignItem
import cn.brilelix.goa.home.doc.model.DocSubMenu
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import androidx.recyclerview.widget.DiffUtil
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

class RegisterListFragment : SearchFragment(), LSRecyclerViewContainer.RefreshListener {
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen shows fresh first-page data.
        refreshList()
    }

    override fun onLoadMore() {
        // Advanced before the request; requestPage steps it back on failure, so a failed load-more
        // from 2 to 3 leaves pageIndex at 2 for a retry.
        pageIndex++
        loadData()
    }

    override fun onRefresh() {
        // Page 0 makes requestPage clear signItems before appending, which replaces the list
        // instead of extending it.
        pageIndex = 0
        loadData()
    }

    private var container: LSRecyclerViewContainer? = null
    private var adapter: RegisterDocListAdapter? = null

    private var subMenu: DocSubMenu? = null
    private var pageIndex = 0
    /**
     * The adapter gets this same list, and requestPage changes it in place rather than assigning a
     * new one.
     */
    private var signItems = ArrayList<DocSignItem>()
    private var receiveStatus = "Registered"

    private fun setupRecyclerView() {
        if (container != null)
            container?.setLayoutManager(LinearLayoutManager(activity!!))
        // The third argument is true for any status other than "Registered".
        adapter = RegisterDocListAdapter(activity!!, signItems, receiveStatus != "Registered")
        if (container != null)
            container?.setAdapter(adapter!!)
        container?.setRefreshListener(this@RegisterListFragment)
        updateEmptyView2()
        container?.autoRefresh()
    }

    private fun updateEmptyView2() {
        // In search mode the search result view is used instead of the empty layout.
        if (!isFromSearch) {
            container?.setEmptyViewId(R.layout.layout_contact_home_empty)
            container?.emptyView?.apply {
                val emptyDetail = findViewById<TextView>(R.id.empty_detail)
                if (emptyDetail != null) {
                    if (receiveStatus == "Registered")
                        emptyDetail.text = "暂无已登记收文"
                    else
                        emptyDetail.text = "暂无已登记收文"
                }
            }
            container?.emptyView?.apply {
                val emptyText = findViewById<TextView>(R.id.empty_text)
                if (emptyText != null)
                    emptyText.visibility = View.GONE
            }
        } else if (container != null)
            container?.setEmptyView(createResultView())
    }

    private fun loadData() {
        // With no submenu URL there is nothing to request, and a search with an empty keyword is
        // skipped. finishRefresh still ends the refresh the container started.
        if (subMenu == null || subMenu?.url == null || (keyword.isEmpty() && isFromSearch)) {
            container?.finishRefresh()
            return
        }
        launchJob {
            requestPage(10)
            container?.finishRefresh()
            adapter?.setKeyword(keyword)
            // A full rebind after the diff dispatch, so rows bind again with the keyword just set.
            adapter?.notifyDataSetChanged()
        }
    }

    private fun refreshList() {
        if(activity == null || (keyword.isEmpty() && isFromSearch)){
            return
        }
        pageIndex = 0
        launchJob {
            // pageIndex was just set to 0, so the size is (0 + 1) * 10 = 10 and only the first
            // page is fetched.
            requestPage((pageIndex + 1) * 10)
            adapter?.setKeyword(keyword)
            container?.finishRefresh()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_doc_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If this is missing, loadData returns before any request.
        subMenu = arguments?.getParcelable("submenu")
        receiveStatus = arguments?.getString("receiveStatus") ?: "Registered"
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

    private suspend fun requestPage(pageSize: Int) {
        try {
            val body = hashMapOf(
                "pageIndex" to pageIndex.toString(),
                "pageSize" to pageSize.toString(),
                "receiveStatus" to receiveStatus,
                "title" to keyword
            )
            // subMenu and its url were checked in loadData, but refreshList does not check them
            // before calling here.
            val wrapper = RetrofitClients.createDevService()
                .getSignReceDocPagination(subMenu?.url!!, body).await()
            if (wrapper.status == 1) {
                // A null page or payload returns without a toast and leaves pageIndex as it was.
                val page = wrapper.data ?: return
                val data = page.data ?: return
                // This copy is taken before signItems changes so DocSignDiff compares the old
                // contents with the new ones. Diffing the list against itself would find no
                // change.
                val oldItems = ArrayList(signItems)
                if (pageIndex == 0) {
                    signItems.clear()
                }
                if (data.isNotEmpty()) {
                    signItems.addAll(data)
                }
                val diff = DocSignDiff(oldItems, signItems)
                val result = DiffUtil.calculateDiff(diff)
                adapter?.let { result.dispatchUpdatesTo(it) }
            } else {
                // the requested page failed, so step back to the last loaded one
                if (pageIndex > 0) {
                    pageIndex--
                }
                ToastUtils.showShort(wrapper.desc)
            }
        } catch (e: HttpException) {
            // Same rollback for HTTP errors; the toast shows the status code and message.
            if (pageIndex > 0) {
                pageIndex--
            }
            val msg = e.run {
                "服务器错误：${this.code()}， ${this.message()}"
            }
            ToastUtils.showLong(msg)
        } catch (e: Throwable) {
            if (pageIndex > 0) {
                pageIndex--
            }
            // Cancellation is rethrown after the rollback so the job ends as cancelled. Other
            // errors are printed and shown.
            if (e is CancellationException) throw e
            e.printStackTrace()
            ToastUtils.showLong("网络错误：${e.message ?: e.toString()}")
        }

    }
}
