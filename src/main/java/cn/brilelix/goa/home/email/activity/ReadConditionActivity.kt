/*
 * Shows, for the email passed in the intent, a header with its title and send time above a list of
 * read-status groups fetched from the server. initViews checks the email, then setupRecyclerView
 * wires the header, adapter and pull-to-refresh. Each refresh clears the shared items list, and
 * loadData runs requestList before redrawing. Tapping a group opens ReadConditionMoreActivity with
 * the row position and the email's sendId.
 */
package cn.brilelix.goa.home.email.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.HeaderFooterAdapter
import app.common.listener.OnItemClickListener
import app.email.adapter.ReadConditionGroupAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.email.model.EmailItem
import cn.brilelix.goa.home.email.model.ReadConditionList
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_email_read_condition.*
import retrofit2.HttpException
import retrofit2.await

class ReadConditionActivity : BaseActivity(), RefreshListener,
    OnItemClickListener {
    /**
     * Set from the "data" extra in initViews, which finishes the activity when it is null. Later
     * code therefore runs only with an email present.
     */
    private var emailItem: EmailItem? = null
    /**
     * The adapter holds this same list instance, so requestList changes its contents in place
     * rather than replacing it.
     */
    private val items = ArrayList<ReadConditionList>()
    private var adapter: ReadConditionGroupAdapter? = null

    override fun layoutId(): Int = R.layout.activity_email_read_condition

    override fun initViews() {
        emailItem = intent.getParcelableExtra<EmailItem>("data")
        if (emailItem == null) {
            ToastUtils.showShort("邮件不存在")
            finish()
            return
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "阅读情况"
        nav_search.visibility = View.GONE
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        val header =
            LayoutInflater.from(this)
                .inflate(R.layout.layout_email_condition_header_nomargin, recyclerView, false)
        bindHeader(header)
        adapter = ReadConditionGroupAdapter(this, items)
        val headerFooterAdapter =
            HeaderFooterAdapter(adapter)
        headerFooterAdapter.addHeader(header)
        adapter?.itemClickListener = this
        recyclerView.setAdapter(headerFooterAdapter)
        refresh_layout.setOnPullListener(this)
        refresh_layout.autoRefresh()
    }

    private fun bindHeader(header: View) {
        // Returns early when there is no email, leaving the header's default texts.
        val item: EmailItem? = emailItem ?: return
        val title = header.findViewById<TextView>(R.id.header_title)
        if (item?.fileTitle.isNullOrEmpty()) {
            title.text = "无标题"
        } else {
            title.text = emailItem?.fileTitle
        }
        val sendTime = header.findViewById<TextView>(R.id.send_time)
        sendTime.text = emailItem?.createDate + " 发送"
    }

    private fun loadData() {
        // The redraw and finishRefresh come after requestList returns. requestList catches its own
        // errors, so the refresh indicator is finished even when the request fails.
        createNewJob {
            requestList()
            adapter?.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
    }

    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        val intent =
            Intent(this@ReadConditionActivity, ReadConditionMoreActivity::class.java)
        // The detail screen reads this as its read status: 0 lists unread recipients, and any
        // other value lists read ones.
        intent.putExtra("position", position)
        // Read back under "id" as a Long. A missing value arrives as 0, which makes that screen
        // close itself.
        intent.putExtra("id", emailItem?.sendId)
        startActivity(intent)
    }

    override fun onRefresh() {
        // Clears old rows and redraws at once, so stale groups don't show while the request is
        // running.
        items.clear()
        adapter?.notifyDataSetChanged()
        loadData()
    }

    override fun onMoveRefreshView(distance: Int) {}
    override fun onMoveTarget(distance: Int) {}

    private suspend fun requestList() {
        try {
            val params =
                HashMap<String, String>()
            // Because of the safe call, a null sendId would be sent as the text "null".
            params["sendId"] = emailItem?.sendId.toString()
            val response = RetrofitClients.createDevService().getReadConditionList(
                params
            ).await()
            // Only status 1 counts as success. Null or any other status shows desc and leaves
            // items empty after the clear in onRefresh.
            if (response.status == null || response.status != 1) {
                ToastUtils.showShort(response.desc)
                return
            }
            val data = response.data
            data?.let {
                items.clear()
                items.addAll(data)
            }
        } catch (e: HttpException) {
            // Non-success HTTP responses report their code and message. All other failures are
            // only logged, and the list stays as it was.
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
