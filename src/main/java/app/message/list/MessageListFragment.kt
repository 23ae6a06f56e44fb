/*
 * Shows a paged, pull-to-refresh list of message items loaded from a remote service and filtered
 * by status, module and an optional search keyword. onCreate reads those filters from the
 * arguments. onViewCreated wires the container and adapter over the shared messages list and
 * starts an automatic refresh. The container reports refresh and load-more through the listener
 * methods, which set pageIndex and call getDocList. getDocList runs requestDocList in a job and
 * then updates the adapter and ends the refresh indicator.
 */
package app.message.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.fragment.SearchFragment
import app.message.adapter.MessageAdapter
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.home.message.model.MessageItem
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import app.network2.RetrofitClients
import retrofit2.HttpException
import retrofit2.await

class MessageListFragment : SearchFragment(), LSRecyclerViewContainer.RefreshListener {

    /**
     * Zero-based page number. onLoadMore increments it before requesting, and every failure path
     * in requestDocList steps it back so the next attempt asks for the same page.
     */
    var pageIndex = 0
    var adapter: MessageAdapter? = null
    var messageStatus = "0,1,2"
    var module: String? = null
    var fromHome: Boolean = false

    var recyclerContainer: LSRecyclerViewContainer? = null
    override fun onLoadMore() {
        pageIndex++
        getDocList()
    }

    override fun onRefresh() {
        pageIndex = 0
        getDocList()
    }

    fun getDocList() {
        // In search mode nothing is loaded until a keyword has been entered
        if (activity != null && (keyword.isNotEmpty() || isFromSearch.not())) {
            // The adapter update and finishRefresh run after requestDocList returns whether or not
            // it succeeded, because requestDocList catches all its errors.
            launchJob {
                requestDocList()
                adapter?.notifyDataSetChanged()
                adapter?.setKeyword(keyword)
                recyclerContainer?.finishRefresh()
            }
        } else {
            // Ends the indicator even when nothing is requested; otherwise a refresh started with
            // an empty search keyword would never finish.
            recyclerContainer?.finishRefresh()
        }

    }

    suspend fun requestDocList() {
        try {
            val map = mutableMapOf<String, String>().apply {
                put("messageStatus", messageStatus)
                module?.let { put("module", it) }
                put("title", keyword)
                // Page size is fixed at 10.
                put("pageSize", 10.toString())
                put("pageIndex", pageIndex.toString())
            }
            val result = RetrofitClients.createDevService().getMessageList(map).await()

            if (result.status == 1) {
                // Page 0 replaces the current contents and later pages append to them, so a
                // refresh after several pages leaves only the first page's items.
                if (pageIndex == 0) {
                    messages.clear()
                }
                result.data?.data?.let { messages.addAll(it) }

            } else {
                // Rolls back the increment from onLoadMore, e.g. a failed load of page 2 leaves
                // pageIndex at 1; page 0 is never decremented, so the index cannot go negative.
                if (pageIndex != 0) {
                    pageIndex--
                }
                ToastUtils.showShort(result.desc)
            }
        } catch (e: HttpException) {
            if (pageIndex != 0) {
                pageIndex--
            }
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (throwable: Throwable) {
            if (pageIndex != 0) {
                pageIndex--
            }
            throwable.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments are read before super.onCreate; missing keys keep the defaults "0,1,2" and
        // false.
        messageStatus = this.arguments?.getString("messageStatus") ?: messageStatus
        module = this.arguments?.getString("module")
        fromHome = this.arguments?.getBoolean("fromHome", fromHome) ?: fromHome
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_recyclerview_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerContainer = view.findViewById(R.id.recycler_container)
        recyclerContainer?.setLayoutManager(LinearLayoutManager(activity))
        adapter = activity?.let { MessageAdapter(it, messages) }
        // Lists opened from the home screen hide the unread marker.
        adapter?.setUnreadDotHidden(fromHome)
        adapter?.let { recyclerContainer?.setAdapter(it) }
        recyclerContainer?.setRefreshListener(this)
        updateEmptyView()

        recyclerContainer?.autoRefresh()
    }

    /**
     * Outside search mode the empty text depends on messageStatus: "2" shows no completed items,
     * "0,1" shows no pending items, and any other value shows no messages.
     */
    override fun updateEmptyView() {
        if (!isFromSearch) {
            recyclerContainer?.setEmptyViewId(R.layout.layout_contact_home_empty)
            recyclerContainer?.emptyView?.findViewById<TextView>(R.id.empty_detail)?.text =
                when (messageStatus) {
                    "2" -> "暂无已办事项"
                    "0,1" -> "暂无待办事项"
                    "0,1,2" -> "暂无消息"
                    else -> "暂无消息"
                }

            recyclerContainer?.emptyView?.findViewById<TextView>(R.id.empty_text)?.let {
                it.visibility = View.GONE
            }
        } else {
            recyclerContainer?.setEmptyView(createResultView())
        }
    }

    val messages = ArrayList<MessageItem>()

    /**
     * super.search stores the keyword read by getDocList, and the refresh then reloads from page 0
     * with the new title filter.
     */
    override fun search(keyword: String) {
        super.search(keyword)
        recyclerContainer?.autoRefresh()
    }
}
