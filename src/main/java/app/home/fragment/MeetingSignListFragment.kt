/*
 * Lists the sign-in records of one meeting for a given status in a pull-to-refresh list.
 * newInstance stores type and meetingId as arguments, and onViewCreated reads them and calls
 * initRecyclerView. That call binds itemList through a FastAdapter, sets the empty view and starts
 * a refresh. Each refresh empties itemList and launches loadList, which requests the records and,
 * when any come back, adds a count header followed by the records. The adapter is then notified
 * and the spinner stopped.
 */
package app.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.SearchFragment
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import cn.brilelix.goa.home.meeting.model.SignConditionHeader
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

/**
 * 调会签到列表fragment
 */
class MeetingSignListFragment: SearchFragment(),
        LSRecyclerViewContainer.RefreshListener {


    /**
     * Clearing first keeps a refresh from appending a second copy of the records.
     */
    override fun onRefresh() {
        itemList.clear()
        loadData()
    }

    /**
     * Left empty, so reaching the end of the list requests nothing more.
     */
    override fun onLoadMore() {

    }

    private fun initRecyclerView() {
        listContainer?.setLayoutManager(LinearLayoutManager(requireContext()))
        adapter = FastAdapter.with(itemList)
        listContainer?.setAdapter(adapter!!)
        listContainer?.setRefreshListener(this)

        updateEmptyView()
        listContainer?.autoRefresh()

    }

    override fun updateEmptyView() {
        if (!isFromSearch) {
            listContainer?.setEmptyViewId(R.layout.layout_contact_home_empty)
            listContainer?.emptyView?.findViewById<TextView>(R.id.empty_detail)?.text = "暂无数据"
            listContainer?.emptyView?.findViewById<TextView>(R.id.empty_text)?.visibility = View.GONE
        } else {
            listContainer?.emptyView = createResultView()
        }
    }

    private fun loadData() {
        // loadList catches every failure except cancellation, so the adapter call and finishRefresh run and
        // the spinner stops even when the request fails.
        launchJob{
            loadList()

            adapter?.notifyAdapterDataSetChanged()
            listContainer?.finishRefresh()
        }
    }

    private var listContainer: LSRecyclerViewContainer? = null
    private var adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>? = null
    private val itemList = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private var type = 0
    private var meetingId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_doc_list, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt returns 0 for a missing key, so a fragment built with a null meetingId requests
        // meetingId 0. The fallback to the field applies only when arguments is null.
        type = arguments?.getInt("type") ?: type
        meetingId = arguments?.getInt("meetingId") ?: meetingId
        listContainer = view.findViewById(R.id.refresh_layout)
        initRecyclerView()
    }

    private suspend fun loadList() {
        try {
            var params = HashMap<String, String>()
            // Both values are sent as strings, e.g. status "1" and meetingId "25".
            params.put("status", type.toString())
            params.put("meetingId", meetingId.toString())

            val result = RetrofitClients.createDevService().getMeetingSign(params).await()
            // A missing or empty data list adds no header either, leaving itemList empty.
            if(result?.data?.isNotEmpty()==true) {

                // The header holds the record count and status. With three records, the list
                // becomes the header plus three items, four in all.
                itemList.add(SignConditionHeader(result?.data?.size ?: 0, type))
                itemList.add(result.data!!)
            }
        } catch (e: HttpException) {
            // HTTP errors show the status code and message; other failures are logged and shown as a load error.
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: CancellationException) {
            // Rethrown so a cancelled job ends here instead of reaching the generic handler below,
            // which would show a failure toast. The notify and finishRefresh calls in loadData are
            // then skipped.
            throw e
        } catch (e: Throwable) {
            e.printStackTrace()
            ToastUtils.showLong("加载失败，请稍后重试")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearData()
    }

    var cache: HashMap<Any, Any>? = null
    override fun clearData() {
        cache?.clear()
    }

    companion object{
        /**
         * meetintId is optional; when it is null the key is left out and onViewCreated reads 0.
         */
        fun newInstance(type: Int, meetintId:Int?): MeetingSignListFragment {
            var fragment = MeetingSignListFragment()

            var bundle = Bundle()
            bundle.putInt("type", type)
            if (meetintId != null) {
                bundle.putInt("meetingId", meetintId)
            }
            fragment.arguments = bundle

            return fragment
        }
    }
}
