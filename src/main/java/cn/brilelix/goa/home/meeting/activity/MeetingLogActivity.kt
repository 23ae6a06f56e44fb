/*
 * Shows a meeting's handling log as a pull-to-refresh list, with a header that describes the
 * meeting. A refresh clears the held logs and sections, resets paging, then runs one job. That job
 * fetches the meeting detail, fills the header, fetches one page of logs, regroups every held log
 * into sections and redraws. Load-more only advances the page index and runs the same job, so new
 * pages are appended to logs and the sections are rebuilt from all pages. sectionItems is the same
 * list the adapter holds, so it is cleared and refilled in place, never replaced.
 */
package cn.brilelix.goa.home.meeting.activity

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.listener.HeaderFooterAdapter
import app.ui.common.setLoadMoreListener
import app.doc.diff.DocStepStyle
import app.meeting.simpletext.MeetingLogStepAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.meeting.model.MeetingDetail
import cn.brilelix.goa.home.meeting.model.MeetingLog
import cn.brilelix.goa.home.meeting.model.MeetingLogSectionItem
import cn.brilelix.oa.R
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_doc_log.*
import kotlinx.android.synthetic.main.layout_doc_title_layout.view.*
import retrofit2.HttpException
import retrofit2.await

class MeetingLogActivity : BaseActivity(), RefreshListener {

    /**
     * Read from the "meetingId" intent extra, and stays 0 when the extra is absent.
     */
    private var meetingId = 0
    /**
     * Zero-based page sent with each log request; only onRefresh, loadMore and the step-back after
     * a failed request change it.
     */
    private var pageIndex = 0
    private var adapter: MeetingLogStepAdapter? = null
    private var detail: MeetingDetail? = null
    private var headerView: View? = null
    private val sectionItems = ArrayList<MeetingLogSectionItem>()
    /**
     * Holds the logs from every page fetched since the last refresh; sections are regenerated from
     * this whole list each time.
     */
    private val logs = ArrayList<MeetingLog>()

    override fun layoutId(): Int {
        return R.layout.activity_doc_log
    }

    override fun initViews() {
        meetingId = intent.getIntExtra("meetingId", meetingId)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "办理日志"
        title = ""
        nav_search.visibility = View.GONE
        initRecyclerView()
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter keeps a reference to sectionItems, so later changes to that list only need
        // notifyDataSetChanged.
        adapter = MeetingLogStepAdapter(this, sectionItems)
        val hfAdapter = HeaderFooterAdapter(adapter!!)

        recyclerView.adapter = hfAdapter
        recyclerView.setLoadMoreListener {
            loadMore()
        }

        // Inflated against recyclerView without attaching it, so it gets list layout params before
        // the header adapter places it above the sections.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_doc_title_layout, recyclerView, false)
        hfAdapter.addHeader(headerView)

        refresh_layout.setOnPullListener(this)
        refresh_layout.autoRefresh()

    }

    override fun onMoveTarget(distance: Int) {
    }

    override fun onMoveRefreshView(distance: Int) {
    }

    override fun onRefresh() {
        // The adapter is told right after clearing, so it does not keep drawing sections while the
        // new data loads.
        sectionItems.clear()
        adapter?.notifyDataSetChanged()
        logs.clear()
        pageIndex = 0
        loadData()
    }

    fun loadData() {
        // The steps run in sequence inside one job: the header needs detail, and buildSections
        // needs the logs that loadProcessHistLog appends. Both loaders catch their own errors, so
        // the list is still redrawn and the refresh indicator still stopped.
        createNewJob {
            loadDetail()
            bindDetailHeader()
            loadProcessHistLog()
            buildSections()
            adapter?.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
    }

    fun loadMore() {
        // The detail and header are fetched again with every page, not only on refresh.
        pageIndex++
        loadData()
    }

    @SuppressLint("UseSparseArrays")
    fun buildSections() {
        sectionItems.clear()
        // all only records which operations are done; for each new operation, the inner loop
        // collects every log carrying it. Example: operations A, B, A give section A with two
        // logs, then section B with one, in order of first appearance. Logs with a null operation
        // join no section.
        val all = HashMap<String, ArrayList<MeetingLog>>()
        for (log in logs) {
            if (log.operation != null && !all.containsKey(log.operation!!)) {
                val list = ArrayList<MeetingLog>()
                for (l in logs) {
                    if (l.operation == log.operation) {
                        list.add(l)
                    }
                }
                all[log.operation!!] = list
                // The time comes from the updateDate of the operation's first log; resolveLogTime
                // uses the last log in the copied list only when that date is null.
                sectionItems.add(
                    MeetingLogSectionItem(
                        log.operation,
                        0,
                        resolveLogTime(log.updateDate, ArrayList(list)),
                        list
                    )
                )
            }
        }
    }

    // Without a time, the update time of the last log in the section is used
    fun resolveLogTime(time: String?, logs: ArrayList<MeetingLog>): String {
        return when {
            time == null -> when {
                logs.isNotEmpty() -> {
                    val date = formatDate(logs[logs.size - 1].updateDate ?: return "")
                    date ?: ""
                }
                else -> ""
            }
            else -> formatDate(time)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindDetailHeader() {
        headerView?.title?.text = detail?.meetingName
        headerView?.from?.text = detail?.typeName
        headerView?.time?.text = (detail?.startTime ?: "") + "\u3000 会议开始"
        // Maps the server status code to a display label; an unknown or missing status shows an
        // empty label.
        headerView?.step?.text = when (detail?.status) {
            "DRAFT" -> "草稿"
            "AUDITING" -> "未审"
            "PASS" -> "已通过"
            "BACK" -> "已退回"
            "RELEASE" -> "已发布"
            "INVALID" -> "已作废"
            "RELEASE_BACK" -> "取消发布"
            else -> ""
        }
        headerView?.step?.apply {
            DocStepStyle.applyStepColor(-1, this)
        }
    }

    suspend fun loadProcessHistLog() {
        try {
            val params = HashMap<String, String>()
            params["meetingId"] = "$meetingId"
            params["pageIndex"] = "$pageIndex"
            // The page size is fixed at 15, so each loadMore asks for the next 15 logs.
            params["pageSize"] = "15"
            val wrapper = RetrofitClients.createDevService().getMeetingLog(params).await()
            val data = wrapper.data
            // A null data list adds nothing, but pageIndex stays advanced.
            if (data != null) {
                logs.addAll(data)
            }

        } catch (e: HttpException) {
            // Failures are reported and the page index is stepped back, so sections are still
            // rebuilt from the logs already held.
            if (pageIndex > 0) pageIndex--
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            if (pageIndex > 0) pageIndex--
            e.printStackTrace()
        }
    }

    suspend fun loadDetail() {
        try {
            val params = HashMap<String, Any>()
            params["meetingId"] = "$meetingId"
            val wrapper = RetrofitClients.createDevService().getLoad(params).await()
            // Only status 1 replaces detail; otherwise any earlier detail is kept and the header
            // is filled from it.
            if (wrapper.status == 1) {
                detail = wrapper.data
            } else {
                ToastUtils.showShort(wrapper.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun formatDate(rawDate: String): String {
        // The server timestamp is parsed, then printed again as month-day hour:minute, dropping
        // the year and the trailing field.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:SS")
        val date = sdf.parse(rawDate)
        return SimpleDateFormat("MM-dd HH:mm").format(date)
    }

}
