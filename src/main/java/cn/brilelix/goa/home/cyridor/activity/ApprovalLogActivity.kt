/*
 * Shows the handling log of one approval as a timeline under a header filled from intent extras,
 * and reloads it on pull. initViews reads recordId and procInstId, then setupRecyclerView wraps
 * LogTimelineAdapter in a HeaderFooterAdapter, adds the header and starts a refresh. Each refresh
 * runs loadData, which fetches the log into logItems, rebuilds sectionItems from it and redraws
 * the list. sectionItems is the list handed to the adapter, so it is refilled in place rather than
 * replaced.
 */
package cn.brilelix.goa.home.cyridor.activity

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import app.common.listener.HeaderFooterAdapter
import app.doc.adapter.LogTimelineAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.doc.model.LogItem
import cn.brilelix.goa.home.doc.model.LogSectionItem
import cn.brilelix.oa.R
import com.blankj.utilcode.util.ToastUtils

import kotlinx.android.synthetic.main.activity_doc_log.*

import retrofit2.HttpException
import retrofit2.await

import java.text.SimpleDateFormat

class ApprovalLogActivity : BaseActivity(), RefreshListener {

    private var logAdapter: LogTimelineAdapter? = null
    /**
     * Raw log entries as the server returned them; they are replaced only when a fetch succeeds
     * with data, and otherwise the previous entries stay.
     */
    private val logItems = ArrayList<LogItem>()
    private val sectionItems = ArrayList<LogSectionItem>()

    private var recordId: String? = null
    private var procInstId: String? = null

    private fun bindHeader(headerView: View) {
        headerView.findViewById<TextView>(R.id.title).setText(intent.getStringExtra("title"))
        headerView.findViewById<TextView>(R.id.from).setText(intent.getStringExtra("createDate"))
        headerView.findViewById<TextView>(R.id.time).setText(intent.getStringExtra("timeDesc"))
        headerView.findViewById<TextView>(R.id.step).setText(intent.getStringExtra("curStep"))
    }

    /**
     * The steps run in order inside one job, so the fetch finishes before the sections are rebuilt
     * and the list is redrawn. Because getProcessHistLog catches every Throwable, finishRefresh is
     * still reached after a failed fetch, and the old entries are shown again.
     */
    private fun loadData() {
        createNewJob {
            getProcessHistLog()
            buildSections()
            logAdapter?.notifyDataSetChanged()
            refresh_layout.finishRefresh()

        }
    }

    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        logAdapter = LogTimelineAdapter(this, sectionItems)
        val adapter = HeaderFooterAdapter(logAdapter)
        recyclerView.adapter = adapter

        val headerView = LayoutInflater.from(this).inflate(R.layout.layout_doc_title_layout, recyclerView, false)
        adapter.addHeader(headerView)

        bindHeader(headerView)

        refresh_layout.setOnPullListener(this)
        // The activity was set as the pull listener just before this call, so the refresh started
        // here reaches onRefresh and loads the first data.
        refresh_layout.autoRefresh()

    }

    private fun buildSections() {
        // Cleared first so that repeated refreshes do not stack sections on top of each other.
        sectionItems.clear()
        // Walks the entries in reverse of the server's order and makes one section per entry,
        // titled by activityName, keyed by actinstId and holding just that entry.
        logItems.reversed().forEach { item ->
            sectionItems.add(
                LogSectionItem(
                    item.activityName,
                    item.actinstId,
                    formatDateOrEmpty(
                        item.taskEndDate,
                        ArrayList(listOf(item))
                    ),
                    listOf(item)
                )
            )

        }
    }

    override fun initViews() {
        // Read before setupRecyclerView, because that call starts the first refresh, which sends
        // these ids.
        recordId = intent.getStringExtra("recordId")
        procInstId = intent.getStringExtra("procInstId")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "办理日志"

        title = ""
        nav_search.visibility = View.GONE

        setupRecyclerView()
    }

    override fun layoutId() = R.layout.activity_doc_log

    override fun onRefresh() {
        loadData()
    }

    override fun onMoveRefreshView(distance: Int) {
    }

    override fun onMoveTarget(distance: Int) {
    }

    private fun formatDateOrEmpty(date: String?, items: ArrayList<LogItem>): String {
        // Fallback when no date is given: after the reverse, the last element is the list's
        // original first entry, and its taskEndDate is formatted; any missing value gives an empty
        // string. From buildSections the list holds only the same entry, so a null taskEndDate
        // ends as "".
        if (date == null) {
            if (items.isNotEmpty()) {
                items.reverse()
                val item = items[items.size - 1]
                val taskEndDate = item.taskEndDate
                if (taskEndDate != null) {
                    val formatDate = formatDate(taskEndDate)

                    return formatDate ?: ""
                } else {
                    return ""
                }

            } else {
                return ""
            }
        }

        return formatDate(date)
    }


    @SuppressLint("SimpleDateFormat")
    private fun formatDate(date: String): String {
        val src = SimpleDateFormat("yyyy-MM-dd HH:mm:SS")
        val d = src.parse(date)
        return SimpleDateFormat("MM-dd HH:mm").format(d)
    }

    private suspend fun getProcessHistLog() {
        try {
            // Only the ids that are present go into the query, so a missing recordId or procInstId
            // is left out of the request rather than sent empty.
            val map = HashMap<String, String>().apply {
                recordId?.let { put("recordId", it) }
                procInstId?.let { put("procInstId", it) }
            }

            val apiService = RetrofitClients.createDevService()
            val dataWrapper = apiService.getApprovalLog(map).await()

            val status = dataWrapper.status
            // Only status 1 counts as success; any other status, including null, passes the
            // server's desc to ToastUtils.showShort.
            if (status != null && status == 1) {
                val logs = dataWrapper.data
                if (logs != null) {
                    logItems.clear()
                    logItems.addAll(logs)
                }
            } else {
                ToastUtils.showShort(dataWrapper.desc)
            }
        } catch (e: HttpException) {
            // HTTP errors show the status code and message; any other failure is only printed and
            // leaves logItems unchanged.
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }
}
