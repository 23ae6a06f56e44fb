/*
 * Shows a meeting's issues as a pull-to-refresh list of expandable sections, one per issue.
 * onViewCreated wraps sectionAdapter in a FastAdapter and starts a refresh. Each refresh clears
 * sectionAdapter and runs loadDetail inside launchJob, which fetches the issue list and appends
 * one section per issue, with sub items from getInfos. Afterwards updateEmptyView switches between
 * the list and the empty view by item count, and the refresh indicator is stopped.
 */
package app.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.BaseFragment
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.ToastUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.ISubItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.expandable.getExpandableExtension
import cn.brilelix.goa.home.meeting.model.SimpleSubExpandableItem
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.fragment_meeting_info.*
import retrofit2.HttpException
import retrofit2.await
import java.util.LinkedList
import java.util.concurrent.CancellationException

class MeetingIssueFragment : BaseFragment(), RefreshListener {

    /**
     * Null until onViewCreated wraps sectionAdapter; updateEmptyView treats null as zero items.
     */
    private var adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>? = null
    private val sectionAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private var meetingId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        meetingId = arguments?.getInt("meetingId")
        arguments?.getString("code")
    }

    override fun onMoveRefreshView(distance: Int) {
        super.onMoveRefreshView(distance)
    }

    override fun onMoveTarget(offset: Int) {
        super.onMoveTarget(offset)
    }

    /**
     * Clearing first stops a repeated pull from appending a second copy of every section, since
     * loadDetail only adds.
     */
    override fun onRefresh() {
        sectionAdapter.clear()
        loadData()
    }

    private fun loadData() {
        // loadDetail catches every Throwable itself, so the empty-view update and finishRefresh
        // run after both successful and failed loads.
        launchJob {
            loadDetail()
            updateEmptyView()
            refresh_layout?.finishRefresh()
        }
    }

    private fun updateEmptyView() {
        // Exactly one of the two views is visible: with 0 items the list is hidden and the empty
        // view shown, with 1 or more the reverse.
        recyclerView.visibility = if ((adapter?.itemCount ?: 0) == 0) View.GONE else View.VISIBLE
        empty_view.visibility = if ((adapter?.itemCount ?: 0) != 0) View.GONE else View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_meeting_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh_layout?.setOnPullListener(this)
        adapter = FastAdapter.with(sectionAdapter)
        // Installs the expandable extension so SimpleSubExpandableItem sections can open to show
        // their sub items.
        adapter!!.getExpandableExtension()
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        empty_text.text = "暂无数据"
        empty_detail.visibility = View.GONE

        // The first fetch relies on this auto refresh, because onRefresh is the only caller of
        // loadData.
        refresh_layout?.autoRefresh()
    }

    suspend fun loadDetail() {
        try {
            val params = hashMapOf<String, String>()
            // Without a meeting id the request is sent with no meetingId parameter.
            meetingId?.let {
                params["meetingId"] = it.toString()
            }

            val wrapper = RetrofitClients.createDevService().getMeetingIssueList(params).await()
            // Status 1 marks success; any other value shows the server's desc text and adds no
            // sections.
            if (wrapper.status == 1) {
                wrapper.data?.data?.forEach { issueItem ->
                    sectionAdapter.add(SimpleSubExpandableItem().apply {
                        // Issues are numbered from 1 by their position in the returned list, so
                        // the third issue's header ends in 3.
                        header = "议题" + ((wrapper.data?.data?.indexOf(issueItem) ?: 0) + 1)
                        subItems = LinkedList<ISubItem<*>>().apply {
                            addAll(issueItem.getInfos())
                        }
                    })
                }
            } else {
                ToastUtils.showShort(wrapper.desc)
            }

        } catch (httpEx: HttpException) {
            ToastUtils.showLong("服务器错误：${httpEx.code()}， ${httpEx.message()}")
        } catch (throwable: Throwable) {
            // Other failures are logged and, unless the job was cancelled, shown to the user as a
            // toast.
            throwable.printStackTrace()
            if (throwable !is CancellationException) {
                ToastUtils.showShort("加载失败：${throwable.message ?: ""}")
            }
        }
    }

    companion object {

        fun newInstance(meetingId: Int?, code: String?): MeetingIssueFragment {
            return MeetingIssueFragment().apply {
                // Arguments are set only for a non-null meetingId, so a null id also drops code
                // and onCreate leaves meetingId null.
                meetingId?.let {
                    arguments = Bundle().apply {
                        putInt("meetingId", it)
                        putString("code", code)
                    }
                }
            }
        }
    }
}
