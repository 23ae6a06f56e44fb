/*
 * Shows a pull-to-refresh list of handling-status entries for a notice and lets a row open either
 * a contact page or a further status screen. initViews reads the "item", "data" and "position"
 * extras, then setupRecyclerView binds an adapter over the shared dataItems list and starts a
 * refresh. onRefresh calls getList, which awaits requestList, then notifies the adapter and ends
 * the refresh. requestList rebuilds dataItems in place from the server reply, and
 * emptyStateObserver switches between the empty view and the list after each whole-set change.
 */
package cn.brilelix.goa.home.notice.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.notice.adapter.ReadConditionAdapter
import app.network2.RetrofitClients
import app.ui.common.addDefaultItemDecoration
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.contact.activity.ContactInfoActivity
import cn.brilelix.goa.home.notice.model.DataItem
import cn.brilelix.goa.home.notice.model.NoticeDetail
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_email_read_condition.*
import retrofit2.HttpException
import retrofit2.await

/**
 * 办理情况
 */
class NoticeConditionMoreActivity : BaseActivity(), RefreshListener, ReadConditionAdapter.OnItemClickListener {
    /**
     * Built over dataItems itself, so the in-place clear and add in requestList are what it shows
     * after notifyDataSetChanged.
     */
    private var adapter: ReadConditionAdapter.ItemAdapter? = null
    private var noticeDetail: NoticeDetail? = null
    /**
     * When set, the request is keyed on this entry's receivedId alone, and every returned row is
     * marked as a unit person.
     */
    private var dataItem: DataItem? = null
    private var dataItems: MutableList<DataItem> = mutableListOf()
    /**
     * 0 selects the not-done list, and any other value selects the done list, including the -1
     * default when the extra is missing. It is also sent as isReply.
     */
    private var position = -1

    override fun layoutId() = R.layout.activity_email_read_condition
    override fun onMoveRefreshView(distance: Int) {}
    override fun onMoveTarget(distance: Int) {}

    override fun initViews() {
        dataItem = intent.getParcelableExtra("item")
        noticeDetail = intent.getParcelableExtra("data")
        position = intent.getIntExtra("position", -1)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = if (position == 0) "未办情况" else "已办情况"
        setTitle("")
        nav_search.visibility = View.GONE

        setupRecyclerView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the observer registered in setupRecyclerView.
        adapter?.unregisterAdapterDataObserver(emptyStateObserver)
    }

    private fun setupRecyclerView() {
        // Only sets the empty view's texts; whether it is shown is decided by emptyStateObserver.
        showEmptyView()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)
        adapter = ReadConditionAdapter.ItemAdapter(this, dataItems, this)
        // Registered before the first refresh, so the first notifyDataSetChanged already updates
        // the empty state.
        adapter?.registerAdapterDataObserver(emptyStateObserver)
        recyclerView.adapter = adapter
        refresh_layout.setOnPullListener(this)
        refresh_layout.autoRefresh()
    }

    private fun showEmptyView() {
        emptyView?.findViewById<TextView>(R.id.empty_detail)?.text = "暂无办理情况"
        emptyView?.findViewById<TextView>(R.id.empty_text)?.visibility = View.GONE
    }

    /**
     * Only onChanged is overridden, so only whole-set notifications change visibility; item-range
     * notifications leave it as it was.
     */
    private val emptyStateObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            recyclerView?.adapter?.let {
                if (it.itemCount == 0) {
                    emptyView?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                } else {
                    emptyView?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 获取列表
     */
    private fun getList() {
        // The notify and finishRefresh run after requestList returns even on failure, because
        // requestList catches every Throwable. On failure the previous rows stay visible.
        createNewJob {
            requestList()
            adapter?.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
    }

    private suspend fun requestList() {
        try {
            val data = hashMapOf<String, String>()
            // There are two request shapes. With dataItem, only its receivedId is sent, and a null
            // receivedId becomes the text "null". Otherwise, each present detail field goes
            // through toInt(), null fields are omitted, and isReply is added.
            if (this@NoticeConditionMoreActivity.dataItem != null) {
                data["receivedId"] = this@NoticeConditionMoreActivity.dataItem?.receivedId.toString()
            } else {
                noticeDetail?.infoId?.let { data["infoId"] = it.toInt().toString() }
                noticeDetail?.noticeType?.let { data["noticeType"] = it.toInt().toString() }
                noticeDetail?.receivedId?.let { data["receivedId"] = it.toInt().toString() }
                data["isReply"] = position.toString()
            }

            val noticeService = RetrofitClients.createDevService()
            val res = noticeService.dealSituation(data).await()
            // Any status other than 1 shows the server's desc and leaves dataItems untouched.
            if (res.status == 1) {
                res.data?.let {
                    // Cleared only when data is present, so a successful reply with null data
                    // keeps the old rows.
                    dataItems.clear()
                    when {
                        position == 0 -> {  //未办理
                            // If doing or its data is null, the list stays empty after the clear.
                            it.doing?.data?.let { items ->
                                if (dataItem == null) {
                                    dataItems.addAll(items)
                                } else {
                                    for (item in items) {
                                        // Marking rows as unit persons makes onItemClicked open
                                        // the contact page with userId and organId.
                                        item.type = "person"
                                        item.isUnitPerson = true
                                        dataItems.add(item)
                                    }

                                }
                            }
                        }
                        else -> {   //已办理
                            it.done?.data?.let { items ->
                                if (dataItem == null) {
                                    dataItems.addAll(items)
                                } else {
                                    for (item in items) {
                                        item.type = "person"
                                        item.isUnitPerson = true
                                        dataItems.add(item)
                                    }

                                }
                            }
                        }
                    }
                }
            } else {
                ToastUtils.showShort(res.desc)
            }
        } catch (e: HttpException) {
            // Placed before the Throwable catch so HTTP failures report their status code.
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
            ToastUtils.showShort("获取数据失败，请检查网络后重试")
        }
    }

    override fun onItemClicked(item: DataItem?) {
        // For person rows, isUnitPerson picks userId/organId, otherwise
        // receiveUserId/userDepartmentId is used.
        if (item != null && item.type == "person") {
            val intent = Intent(this, ContactInfoActivity::class.java)
            if (item.isUnitPerson) {
                intent.putExtra("userId", item.userId)
                intent.putExtra("organId", item.organId)
            } else {
                intent.putExtra("userId", item.receiveUserId)
                intent.putExtra("organId", item.userDepartmentId)
            }

            startActivity(intent)

        } else if (item?.type == "unit") {
            val intent = Intent(this, NoticeConditionActivity::class.java)
            intent.putExtra("data", noticeDetail)
            intent.putExtra("item", item)
            startActivity(intent)
        }
    }

    /**
     * Reloads the list whenever the refresh layout reports a pull.
     */
    override fun onRefresh() {
        getList()
    }
}
