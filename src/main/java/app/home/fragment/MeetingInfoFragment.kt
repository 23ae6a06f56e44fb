/*
 * Shows one section of a meeting's information in a pull-to-refresh list, and the section is
 * picked by the code argument. onViewCreated registers this fragment as the refresh layout's pull
 * listener, puts a FastAdapter over the shared ItemAdapter, and asks for an automatic refresh.
 * onRefresh clears the items and calls loadData. Inside launchJob, loadData fetches room info for
 * one code and the detail record for any other, then toggles the list or the empty view by item
 * count and finishes the refresh. Both fetches add nothing when the status is not 1 or the call
 * throws.
 */
package app.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.fragment.BaseFragment
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import app.resources.ResourceIds

import com.blankj.utilcode.util.ToastUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter

import cn.brilelix.goa.home.meeting.model.MeetingInfoMore
import cn.brilelix.lsrefresh.LSPullRefreshLayout

import retrofit2.HttpException
import retrofit2.await

class MeetingInfoFragment : BaseFragment(), RefreshListener {

    companion object FACTORY {
        fun newInstance(meetingId: Int?, code: String?): MeetingInfoFragment {
            val fragment = MeetingInfoFragment()
            // code is stored only when meetingId is non-null, so a null meetingId also drops code,
            // and loadData then goes down the loadDetail path.
            meetingId?.let {
                val bundle = Bundle()
                bundle.putInt("meetingId", it)
                bundle.putString("code", code)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    /**
     * The list is cleared before the fetch, so a failed or empty fetch leaves no stale rows and
     * the empty view is shown.
     */
    override fun onRefresh() {
        items.clear()
        loadData()
    }

    private fun loadData() {
        launchJob {
            if (code == "hysxx") {
                loadRoomInfo()
            } else {
                loadDetail()
            }
            // This runs after either branch, even when the fetch returned early or caught an
            // exception, so the indicator always stops and the views match the current items.
            updateEmptyView()
            view?.findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)?.finishRefresh()
        }
    }

    fun scrollToTop() {
        view?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.scrollToPosition(0)
    }

    /**
     * Both visibilities come from the same count, and a null adapter counts as zero. For example,
     * 0 items hides the list and shows the empty view, while 5 items does the reverse.
     */
    private fun updateEmptyView() {
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).visibility =
                if ((adapter?.itemCount ?: 0) == 0) View.GONE else View.VISIBLE
        requireView().findViewById<View>(ResourceIds.empty_view).visibility =
                if ((adapter?.itemCount ?: 0) != 0) View.GONE else View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(cn.brilelix.oa.R.layout.fragment_meeting_info, container, false)
    }

    private var meetingId: Int? = null
    private var code: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for a missing key. Arguments made by newInstance always hold
        // meetingId, while no arguments at all leave both fields null.
        meetingId = arguments?.getInt("meetingId")
        code = arguments?.getString("code")
    }
    private var adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>? = null
    /**
     * This is shared by the adapter, onRefresh, both fetches and the expand listener, and all of
     * them change the rows through it.
     */
    private val items: ItemAdapter<IItem<out RecyclerView.ViewHolder>> = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)?.setOnPullListener(this)
        adapter = FastAdapter.with(items)
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager =
                LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).adapter = adapter
        requireView().findViewById<TextView>(ResourceIds.empty_text).text = "暂无数据"
        requireView().findViewById<TextView>(ResourceIds.empty_detail).visibility = View.GONE
        requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)?.autoRefresh()
    }

    private suspend fun loadDetail() {
        try {
            val params = HashMap<String, Any>()
            // The id is sent as a string and only when it is non-null; otherwise the request goes
            // out with an empty map.
            meetingId?.let { params["meetingId"] = "$it" }
            val wrapper = RetrofitClients.createDevService().getLoad(params)
                    .await()
            if (wrapper.status != 1) {
                ToastUtils.showShort(wrapper.desc)
                return
            }

            // Any other code, including null, adds no rows, so the empty view shows after the
            // fetch.
            when (code) {
                "jbxx" -> {
                    wrapper.data?.getBasicInfos()?.let { items.add(it) }
                    // The toggle row is appended after the basic infos, so it starts as the last
                    // item.
                    items.add(MeetingInfoMore(object : MeetingInfoMore.OnClickedListener {
                        override fun onClicked(view: View, open: Boolean) {
                            if (open) {
                                // Inserting at adapterItemCount - 1 puts the extra rows just
                                // before the last item, which keeps the toggle at the end.
                                wrapper.data?.getBasicInfosMore()?.let { items.add(items.adapterItemCount - 1, it) }
                            } else {
                                try {
                                    // A fixed start and count are removed, and any exception, such
                                    // as an out-of-range error, is only printed.
                                    items.removeRange(8, 3)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }))
                }
                "hytz" -> {
                    wrapper.data?.getNoticeInfos()?.let { items.add(it) }
                }
                "hycl" -> {
                    wrapper.data?.getFileInfos()?.let { items.add(it) }
                }
            }
        } catch (e: HttpException) {
            // The HTTP status code and message are shown to the user; other throwables below are
            // only printed.
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private suspend fun loadRoomInfo() {
        try {
            val params = HashMap<String, String>()
            meetingId?.let { params["meetingId"] = "$it" }
            val wrapper = RetrofitClients.createDevService().getMeetingRoom(params)
                    .await()
            if (wrapper.status != 1) {
                ToastUtils.showShort(wrapper.desc)
                return
            }
            val room = wrapper.data
            // Rows are added only when both the data and its infos are non-null.
            room?.getInfos()?.let { items.add(it) }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
