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

import c.b.a.a.r
import c.i.a.b_2
import c.i.a.m
import c.i.a.v.a_2

import cn.brilelix.goa.home.meeting.model.MeetingInfoMore
import cn.brilelix.lsrefresh.LSPullRefreshLayout

import retrofit2.HttpException
import retrofit2.await

class MeetingInfoFragment : BaseFragment(), RefreshListener {

    companion object FACTORY {
        fun newInstance(type: Int?, code: String?): MeetingInfoFragment {
            val fragment = MeetingInfoFragment()
            // code is stored only when type is non-null, so a null type also drops code, and
            // loadData then goes down the loadDetail path.
            type?.let {
                val bundle = Bundle()
                bundle.putInt("meetingId", it)
                bundle.putString("code", code)
                fragment.m(bundle)
            }
            return fragment
        }
    }

    override fun onRefresh() {
        items.d()
        loadData()
    }

    private fun loadData() {
        launch {
            if (code == "hysxx") {
                loadRoomInfo()
            } else {
                loadDetail()
            }
            // Both loaders catch their own errors and return normally, so this line still runs
            // after a failed request or a status other than 1.
            updateEmptyView()
            view?.findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)?.g()
        }
    }

    fun scrollToTop() {
        view?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.h(0)
    }

    /**
     * A null adapter counts as zero rows. The list and the empty view always get opposite
     * visibility.
     */
    private fun updateEmptyView() {
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).visibility =
                if ((adapter?.b() ?: 0) == 0) View.GONE else View.VISIBLE
        requireView().findViewById<View>(ResourceIds.empty_view).visibility =
                if ((adapter?.b() ?: 0) != 0) View.GONE else View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(cn.brilelix.oa.R.layout.fragment_meeting_info, container, false)
    }

    private var meetingId: Int? = null
    private var code: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        meetingId = h()?.getInt("meetingId")
        code = h()?.getString("code")
    }
    /**
     * This stays null until onViewCreated runs.
     */
    private var adapter: b_2<m<out RecyclerView.ViewHolder>>? = null
    private val items: a_2<m<out RecyclerView.ViewHolder>> = a_2<m<out RecyclerView.ViewHolder>>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)?.setOnPullListener(this)
        adapter = b_2.v.a(items)
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager =
                LinearLayoutManager(g0())
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).adapter = adapter
        requireView().findViewById<TextView>(ResourceIds.empty_text).text = "暂无数据"
        requireView().findViewById<TextView>(ResourceIds.empty_detail).visibility = View.GONE
        requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)?.b()
    }

    private suspend fun loadDetail() {
        try {
            val params = HashMap<String, Any>()
            // meetingId is sent as a string. When it is null, the request goes out without it.
            meetingId?.let { params["meetingId"] = "$it" }
            val wrapper = RetrofitClients.createDevService().getLoad(params)
                    .await()
            // Any status other than 1 is treated as a failure, and no rows are added.
            if (wrapper.status != 1) {
                r.b(wrapper.desc)
                return
            }

            // A code that matches none of these branches adds nothing, and the empty view is shown
            // if the list has no rows.
            when (code) {
                "jbxx" -> {
                    wrapper.data?.basicInfos?.let { items.a(it) }
                    // This row is added even when basicInfos is null.
                    items.a(MeetingInfoMore(object : MeetingInfoMore.OnClickedListener {
                        // This captures the wrapper from the load that built this row, so
                        // expanding it uses that response's data.
                        override fun onClicked(view: View, open: Boolean) {
                            if (open) {
                                wrapper.data?.basicInfosMore?.let { items.b(items.b() - 1, it) }
                            } else {
                                try {
                                    items.a_7(8, 3)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }))
                }
                "hytz" -> {
                    wrapper.data?.noticeInfos?.let { items.a(it) }
                }
                "hycl" -> {
                    wrapper.data?.fileInfos?.let { items.a(it) }
                }
            }
        } catch (e: HttpException) {
            r.a("服务器错误：${e.code()}， ${e.message()}")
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
                r.b(wrapper.desc)
                return
            }
            val room = wrapper.data
            room?.infos?.let { items.a(it) }
        } catch (e: HttpException) {
            r.a("服务器错误：${e.code()}， ${e.message()}")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
