/*
 * Shows a paged list of meetings or meeting approvals in a refreshable list. It picks the request
 * by the type argument and filters it by the code argument, both read from the arguments that
 * newInstance sets. Resume, refresh and load-more each set pageIndex and pageSize and then call
 * loadData, which runs one loader, updates the empty view and ends the refresh. Each loader
 * fetches a page, clears the shared models list when pageIndex is 0, appends the new rows and
 * diffs models into dataList, which the FastAdapter displays.
 */
package app.home.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.network2.RetrofitClients
import app.base.fragment.SearchFragment
import com.blankj.utilcode.util.ToastUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.diff.FastAdapterDiffUtil
import cn.brilelix.goa.home.meeting.activity.MeetingDetailActivity
import cn.brilelix.goa.home.meeting.model.MeetingApprovalModel
import cn.brilelix.goa.home.meeting.model.MeetingModel
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await

class MeetingListFragment : SearchFragment(), LSRecyclerViewContainer.RefreshListener {

    /**
     * Null until onViewCreated finds it, so every use goes through a safe call.
     */
    private var container: LSRecyclerViewContainer? = null
    private var adapter: FastAdapter<IItem<*>>? = null

    private var pageIndex = 0
    private var type: String? = null
    private var code: String? = null
    /**
     * Items actually on screen; they change only by diffing models into them, never by direct
     * edits.
     */
    private val dataList = ItemAdapter<IItem<*>>()
    /**
     * Accumulates rows across pages; its size after the last load decides how large a page
     * onResume requests.
     */
    private val models = mutableListOf<IItem<*>>()
    /**
     * 15 for ordinary paging; larger only for the single reload that onResume issues.
     */
    private var pageSize = 15

    override fun onResume() {
        super.onResume()
        pageIndex = 0
        // Reload every item shown so far in a single page
        pageSize = if (models.size == 0) 15 else models.size
        loadData()
    }

    override fun onLoadMore() {
        // After a resume reload, continue from the first page of 15 not yet covered by it
        pageIndex = if (pageSize == 15) pageIndex + 1 else (pageSize + 14) / 15
        // Reset so that later load-more calls step one page at a time.
        pageSize = 15
        loadData()
    }

    override fun onRefresh() {
        pageIndex = 0
        pageSize = 15
        loadData()
    }

    fun setUpAdapter() {
        // Throws if activity is null, so this must run while the fragment is attached.
        container?.setLayoutManager(LinearLayoutManager(this.activity!!))
        adapter = FastAdapter.with(dataList)
        // Both item kinds open the same detail screen. Approval rows pass auditId as receiveId and
        // their own type, while meeting rows pass the fragment's type and also the parcelable
        // model. Returning false leaves the click unconsumed.
        adapter?.onClickListener = { _, _, item, _ ->
            if (item is MeetingModel) {
                val intent = Intent(requireContext(), MeetingDetailActivity::class.java)
                intent.putExtra("id", item.model.meetingId)
                intent.putExtra("receiveId", item.model.receiveId)
                intent.putExtra("code", code)
                intent.putExtra("qrCodePath", item.model.qrCodePath)
                intent.putExtra("type", type)
                intent.putExtra("item", item.model as Parcelable)
                startActivity(intent)
            } else if (item is MeetingApprovalModel) {
                val intent = Intent(requireContext(), MeetingDetailActivity::class.java)
                intent.putExtra("receiveId", item.model.auditId)
                intent.putExtra("id", item.model.meetingId)
                intent.putExtra("code", code)
                intent.putExtra("qrCodePath", item.model.qrCodePath)
                intent.putExtra("type", item.model.type)
                startActivity(intent)
            }
            false
        }
        // adapter was assigned just above, so the non-null assertion holds.
        container?.setAdapter(adapter!!)
        container?.setRefreshListener(this)
        setupEmptyView()
    }

    fun setupEmptyView() {
        // Outside search, reuses the contact empty layout with only the detail line shown; in
        // search mode the empty view comes from createResultView instead.
        if (!isFromSearch()) {
            container?.setEmptyViewId(R.layout.layout_contact_home_empty)
            container?.emptyView?.let { emptyView ->
                val view = emptyView.findViewById<TextView>(R.id.empty_detail)
                view?.text = "暂无数据"
            }
            container?.emptyView?.let { emptyView ->
                val view = emptyView.findViewById<TextView>(R.id.empty_text)
                view?.visibility = View.GONE
            }
        } else {
            container?.setEmptyView(createResultView())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_doc_list, container, false)
    }

    override fun search(keyword: String) {
        super.search(keyword)
        // Reloading is left to the container's refresh, whose listener is this fragment as set in
        // setUpAdapter.
        container?.autoRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // type picks the loader in loadData and code becomes that loader's filter value.
        type = arguments?.getString("type")
        code = arguments?.getString("code")
        container = view.findViewById(R.id.refresh_layout)
        setUpAdapter()
    }

    fun loadData() {
        // Every loader catches its own errors, so the empty-view update and finishRefresh run
        // after success and failure alike. A type not listed loads nothing but still ends the
        // refresh.
        launchJob {
            when (type) {
                "PUBLIC" -> loadPublicList()
                "MYPUBLISHED" -> loadMyList(1)
                "MYUNPUBLISHED" -> loadMyList(0)
                "CHECKED" -> loadApprovalList(code)
                "UNIT", "USER" -> loadList()
            }
            updateEmptyView()
            container?.finishRefresh()
        }
    }

    fun scrollToTop() {
        container?.recyclerView?.scrollToPosition(0)
    }

    override fun updateEmptyView() {
        container?.emptyView?.let {
            val set = dataList.adapterItems
            // The empty view shows when there are no adapter items, including when adapterItems is
            // null.
            it.visibility = if (set != null && set.isNotEmpty()) View.GONE else View.VISIBLE
        }
    }

    suspend fun loadList() {
        try {
            val params = HashMap<String, Any>()
            // type is always UNIT or USER here, because loadData routes only those two to this
            // loader.
            if (type != null) {
                params["type"] = type!!
            }
            params["pageIndex"] = pageIndex.toString()
            params["dataFlag"] = "1"
            params["pageSize"] = pageSize.toString()
            params["sortOrder"] = "desc"
            if (type == "USER") {
                // code filters by joined state for USER and by reply state for UNIT; any other
                // code, including null, maps to 2.
                params["isIn"] = when (code) {
                    "unJoined" -> "0"
                    "joined" -> "1"
                    else -> "2"
                }
            }
            if (type == "UNIT") {
                params["isReply"] = when (code) {
                    "unReply" -> "0"
                    "replied" -> "1"
                    else -> "2"
                }
            }
            val result = RetrofitClients.createDevService().getPage(params).await()
            // A first-page load replaces everything; later pages append, so models grows with each
            // load-more call.
            if (pageIndex == 0) models.clear()
            result.data?.forEach {
                // meetingType marks where a row came from: 1 for USER, 0 for UNIT, and 2 for rows
                // from loadPublicList.
                it.meetingType = if (type == "USER") 1 else 0
                models.add(MeetingModel(it))
            }
            // Diffing models against dataList updates only the rows that changed instead of
            // resetting the whole list.
            FastAdapterDiffUtil.set(dataList, FastAdapterDiffUtil.calculateDiff(dataList, models))
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    suspend fun loadPublicList() {
        try {
            val params = HashMap<String, String>()
            params["pageIndex"] = pageIndex.toString()
            params["dataFlag"] = "1"
            params["pageSize"] = pageSize.toString()
            params["sortOrder"] = "desc"
            val result = RetrofitClients.createDevService().getMeetingPublic(params).await()
            if (pageIndex == 0) models.clear()
            result.data?.forEach {
                it.meetingType = 2
                models.add(MeetingModel(it))
            }
            FastAdapterDiffUtil.set(dataList, FastAdapterDiffUtil.calculateDiff(dataList, models))
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    suspend fun loadMyList(isRelease: Int) {
        try {
            val params = HashMap<String, String>()
            params["isRelease"] = isRelease.toString()
            // isRelease 1 comes from MYPUBLISHED and filters by progress: DOING gives 1, FINISH
            // gives 2, anything else 0. isRelease 0 sends code as status instead.
            if (isRelease == 1) {
                params["progressType"] = when (code) {
                    "DOING" -> "1"
                    "FINISH" -> "2"
                    else -> "0"
                }
            }
            if (isRelease == 0) {
                params["status"] = code.toString()
            }
            params["pageIndex"] = pageIndex.toString()
            params["dataFlag"] = "1"
            params["pageSize"] = pageSize.toString()
            params["sortOrder"] = "desc"
            val result = RetrofitClients.createDevService().getMyMeetingList(params).await()
            if (pageIndex == 0) models.clear()
            result.data?.forEach {
                // No meetingType is assigned here, so these rows keep the value the response model
                // carries.
                models.add(MeetingModel(it))
            }
            FastAdapterDiffUtil.set(dataList, FastAdapterDiffUtil.calculateDiff(dataList, models))
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    suspend fun loadApprovalList(auditStatus: String?) {
        try {
            val params = HashMap<String, String>()
            // auditStatus is the code argument; when it is null the request has no status filter.
            if (auditStatus != null) {
                params["auditStatus"] = auditStatus
            }
            params["pageIndex"] = pageIndex.toString()
            params["dataFlag"] = "1"
            params["pageSize"] = pageSize.toString()
            params["sortOrder"] = "desc"
            val result = RetrofitClients.createDevService().getNewPage(params).await()
            if (pageIndex == 0) models.clear()
            result.data?.forEach {
                // These rows become MeetingApprovalModel, which the click handler sends through
                // its approval branch.
                models.add(MeetingApprovalModel(it))
            }
            FastAdapterDiffUtil.set(dataList, FastAdapterDiffUtil.calculateDiff(dataList, models))
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    companion object {

        /**
         * onViewCreated reads these arguments, so they must be in place before the view is
         * created.
         */
        fun newInstance(type: String?, code: String?): MeetingListFragment {
            val fragment = MeetingListFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("code", code)
            fragment.arguments = bundle
            return fragment
        }
    }
}
