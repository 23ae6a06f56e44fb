/*
 * Shows a document's handling log as a timeline: a header with details from the launching intent,
 * then one section per assignee. initViews reads recordId and procInstId, then setupList wires the
 * adapter and starts an automatic refresh. Each refresh runs loadData in a job, which fetches
 * entries into logItems, regroups them with buildSections, notifies the adapter and ends the
 * refresh animation. The adapter holds sectionItems itself, so that list is cleared and refilled
 * in place rather than replaced.
 */
package cn.brilelix.goa.home.doc.activity

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.listener.HeaderFooterAdapter
import app.doc.adapter.LogTimelineAdapter
import app.doc.diff.DocStepStyle
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.doc.model.LogItem
import cn.brilelix.goa.home.doc.model.LogSectionItem
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_doc_log.*
import retrofit2.HttpException
import retrofit2.await
import java.text.SimpleDateFormat

class DocLogActivity : BaseActivity(), RefreshListener {

    var adapter: LogTimelineAdapter? = null
    var recordId: String? = null
    var procInstId: String? = null
    /**
     * Entries are kept in fetch order; buildSections reads them in reverse without changing them.
     */
    var logItems = arrayListOf<LogItem>();
    /**
     * Shared with LogTimelineAdapter by reference in setupList; assigning a new list here would
     * leave the adapter showing the old one.
     */
    var sectionItems: ArrayList<LogSectionItem> = arrayListOf()

    override fun layoutId(): Int {
        return R.layout.activity_doc_log
    }

    fun bindHeader(header: View) {
        header.findViewById<TextView>(R.id.title).text = intent.getStringExtra("title")
        header.findViewById<TextView>(R.id.from).text = intent.getStringExtra("unitname")
        header.findViewById<TextView>(R.id.time).text=intent.getStringExtra("timeDesc")
        val tvStep = header.findViewById<TextView>(R.id.step)
        tvStep.text = intent.getStringExtra("curStep")
        DocStepStyle.applyStepColor(-1, tvStep)
    }

    fun loadData() {
        // The steps run in order inside one job, so sections are rebuilt only after the fetch
        // finishes. If the fetch fails, logItems keeps its earlier entries, the previous sections
        // are rebuilt and the refresh still ends.
        createNewJob {
            getProcessHistLog()
            buildSections()
            adapter?.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
    }


    /**
     * auto set up recyclerview
     */
    fun setupList() {

        recyclerView.layoutManager = LinearLayoutManager(this)

        val adapter = LogTimelineAdapter(this, sectionItems)
        this.adapter = adapter;
        val headerAdapter = HeaderFooterAdapter(adapter)
        recyclerView.adapter = headerAdapter

        var header = LayoutInflater.from(this).inflate(R.layout.layout_doc_title_layout, recyclerView, false)
        headerAdapter.addHeader(header);
        bindHeader(header)


        // Registered before autoRefresh so the refresh it starts reaches onRefresh, which loads
        // the data.
        refresh_layout.setOnPullListener(this)
        refresh_layout.autoRefresh()
    }


    /**
     * Reads the log entries in reverse order and builds one section per assignee.
     */
    @SuppressLint("UseSparseArrays")
    fun buildSections() {
        sectionItems.clear();
        val templates : MutableMap<String, MutableList<LogItem>> = hashMapOf()

        // This reverses a copy, so logItems keeps its fetch order across calls.
        val ordered = logItems.reversed()
        // Sections come out in order of each assignee's last appearance in fetch order. For
        // example, fetched [A1, B1, A2] is walked as [A2, B1, A1], giving section A with items
        // [A2, A1], then section B.
        for (s in ordered) {
            // Entries without an assignee belong to no section.
            if (s.assigneeName == null)
                continue
            if (!templates.containsKey(s.assigneeName)) {
                val items = arrayListOf<LogItem>()
                for (other in ordered) {
                    if (other.assigneeName == s.assigneeName) {
                        items.add(other)
                    }
                }
                templates[s.assigneeName] = items

                // The section title and date come from the assignee's latest entry.
                // formatDateOrLast gets a copy, so reversing it leaves the section's items
                // untouched.
                sectionItems.add(LogSectionItem(s.activityName ,
                        0,
                        formatDateOrLast(s.taskEndDate, ArrayList(items)),
                        items))
            }
        }

    }
    /**
     * Formats the given end date, or, if it is null, the end date of the last element of items.
     * With items [A2, A1] and A2 lacking a date, A1's date is used. An empty list, or a missing
     * date there, gives an empty string.
     */
    fun formatDateOrLast (taskEndDate: String?, items : ArrayList<LogItem>): String {

        if (taskEndDate == null) {
            if (items.isNotEmpty()) {
                // After reversing, the first element is the original last item.
                items.reverse()
                return items[0].taskEndDate?.let { formatDate(it) } ?: ""
            } else {
                return ""
            }
        } else {
            return formatDate(taskEndDate)
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun formatDate(taskEndDate: String): String {
        var inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:SS")
        var date = inputFormat.parse(taskEndDate)

        var outputFormat = SimpleDateFormat("MM-dd HH:mm")
        return outputFormat.format(date)
    }


    suspend fun getProcessHistLog() {
        try {
            val args = HashMap<String, String>()
            if (recordId != null) {
                args["recordId"] = recordId!!
            }

            if (procInstId != null) {
                args["procInstId"] = procInstId!!
            }
            val response : DataWrapper<List<LogItem>> = RetrofitClients.createDevService().getProcessHistLog(args).await()
            // A status other than 1, or no status at all, counts as failure: the server's desc is
            // shown and logItems is left unchanged.
            if (response.status == null || response.status != 1) {
                ToastUtils.showShort(response.desc)
                return
            }

            val data = response.data
            if (data != null) {
                logItems.clear()
                logItems.addAll(data)
            }
        }catch (e : HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        }catch (e : Throwable) {
            e.printStackTrace()
        }
    }

    override fun initViews() {
        // The ids are read before setupList, because its automatic refresh leads to the fetch that
        // sends them.
        recordId = intent.getStringExtra("recordId")
        procInstId = intent.getStringExtra("procInstId")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "办理日志"
        title = ""
        nav_search.visibility = View.GONE

        setupList()
    }

    override fun onRefresh() {
        loadData()
    }

    override fun onMoveTarget(currentY: Int) {
    }

    override fun onMoveRefreshView(currentY: Int) {

    }


}
