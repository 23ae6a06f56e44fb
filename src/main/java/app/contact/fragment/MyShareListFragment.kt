/*
 * Shows a paged list of share records for one group, with pull-to-refresh and load-more. A pull
 * resets pageIndex to 0, and scrolling to the end increments it. Both paths go through
 * requestUsedList, which fetches one page of 10 records into shareRecords, notifies the adapter
 * and ends the refresh animation. EmptyStateObserver reacts to that notification by showing either
 * the empty view or the list, depending on whether any item remains.
 */
package app.contact.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.base.fragment.TrackedFragment
import app.contact.adapter.ShareRecordAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import app.ui.common.addDefaultItemDecoration
import app.ui.common.setLoadMoreListener
import cn.brilelix.goa.contact.model.MyShareRecord
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R
import com.blankj.utilcode.util.ToastUtils
import retrofit2.HttpException
import retrofit2.await

class MyShareListFragment : TrackedFragment(), RefreshListener {
    private var groupId = 1
    /**
     * Zero-based page to request next; 0 means a full reload that replaces the current records.
     */
    private var pageIndex: Int = 0

    private val shareRecords = ArrayList<MyShareRecord>()
    private lateinit var adapter: ShareRecordAdapter
    private val emptyStateObserver = EmptyStateObserver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getInt("groupContentType")
        // If arguments exist but lack "groupId", getInt yields 0, so the fallback of 1 applies
        // only when arguments is null.
        groupId = arguments?.getInt("groupId") ?: 1
        arguments?.getString("unitId")
        arguments?.getString("dn")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_contact_center, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = view.findViewById<RecyclerView>(ResourceIds.recyclerView)
        val context = activity!!

        recycler.addDefaultItemDecoration(context)
        // The page is advanced before the request; if that page fails to load, requestShareRecords
        // steps it back.
        recycler.setLoadMoreListener {
            ++pageIndex
            requestUsedList()
        }

        recycler.layoutManager = LinearLayoutManager(context)
        adapter = ShareRecordAdapter(context, shareRecords)
        recycler.adapter = adapter
        // Registering here lets the notifyDataSetChanged in requestUsedList drive the empty-state
        // switch.
        adapter.registerAdapterDataObserver(emptyStateObserver)
        // Sets the empty view's detail text and hides its title line; whether the empty view is
        // visible is decided by EmptyStateObserver.
        showEmptyView()

        view.findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).apply {
            setOnPullListener(this@MyShareListFragment)
            autoRefresh()
        }
    }

    override fun onMoveRefreshView(moveY: Int) {

    }

    override fun onMoveTarget(moveY: Int) {

    }

    override fun onRefresh() {
        this.pageIndex = 0
        this.requestUsedList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Relies on onViewCreated having initialized adapter and registered this observer.
        adapter.unregisterAdapterDataObserver(emptyStateObserver)
    }

    private fun showEmptyView() {
        requireView().findViewById<TextView>(ResourceIds.empty_detail).apply {
            text = "暂无联系人"
        }
        requireView().findViewById<TextView>(ResourceIds.empty_text).visibility =
            View.GONE
    }


    private fun requestUsedList() {
        launchJob {
            requestShareRecords()

            // Runs after every fetch, successful or not, because requestShareRecords catches every
            // Throwable; the refresh indicator is therefore always finished.
            adapter.notifyDataSetChanged()

            // Safe-call chain because the view may be gone once the request completes.
            view?.findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)?.finishRefresh()
        }
    }

    private suspend fun requestShareRecords() {
        val map = mutableMapOf<String, String>()
        map["groupId"] = groupId.toString()
        map["groupContentType"] = "0"
        map["pageIndex"] = pageIndex.toString()
        map["pageSize"] = "10"

        var loaded = false
        try {
            // A successful response for page 0 replaces shareRecords with the returned page, and
            // later pages are appended to the earlier ones. A status other than 1 shows desc
            // and leaves the list as it was.
            RetrofitClients.createDevService().getShareGroupList(map).await().let {
                // A null status is handled like any status other than 1.
                if (it.status == null || it.status != 1) {
                    ToastUtils.showShort(it.desc)
                    return@let
                }

                loaded = true
                if (pageIndex == 0) shareRecords.clear()
                // A null outer or inner data still counts as loaded, so the page index is kept and
                // a page-0 response leaves the list empty.
                it.data?.data?.let { shareRecords.addAll(it) }
            }

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // A failed load-more steps the page back, so the next one asks for the same page again.
        if (!loaded && pageIndex > 0) pageIndex--
    }

    /**
     * Only onChanged is overridden, so only whole-dataset notifications update visibility. For
     * example, itemCount 0 shows emptyView and hides the list, and itemCount 3 does the reverse.
     */
    inner class EmptyStateObserver : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            view?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.let { recyclerView ->
                recyclerView.adapter?.let {
                    if (it.itemCount == 0) {
                        view?.findViewById<View>(ResourceIds.emptyView)?.visibility =
                            View.VISIBLE

                        this@MyShareListFragment.view
                            ?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.visibility =
                            View.GONE
                    } else {
                        view?.findViewById<View>(ResourceIds.emptyView)?.visibility =
                            View.GONE
                        this@MyShareListFragment.view
                            ?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.visibility =
                            View.VISIBLE
                    }
                }
            }
        }
    }
}
