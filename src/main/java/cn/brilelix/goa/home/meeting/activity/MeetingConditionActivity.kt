/*
 * Shows a refreshable list of how a meeting has been handled, in one of two modes chosen from the
 * launch extras. With an "item" condition it lists that condition's receivers through a
 * ConditionReceiverAdapter; without one it shows the meeting's pending and done conditions through
 * MeetingConditionAdapter. initViews reads the extras, then setupRecycler picks the adapter and
 * header, registers this activity as pull listener and calls autoRefresh. onRefresh runs getList,
 * which calls requestList for isReply 0 and then 1. Clicks open ContactInfoActivity for
 * receiveType 0, or otherwise a new instance of this activity.
 */
package cn.brilelix.goa.home.meeting.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.HeaderFooterAdapter
import app.common.listener.OnItemClickListener
import app.meeting.simpletext.MeetingConditionAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.contact.activity.ContactInfoActivity
import cn.brilelix.goa.home.meeting.model.MeetingCondition
import cn.brilelix.goa.home.meeting.model.MeetingItem
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_recyclerview_with_refresh.*
import retrofit2.HttpException
import retrofit2.await

class MeetingConditionActivity : BaseActivity(), RefreshListener, OnItemClickListener {

    /**
     * Used only in meeting mode, where requestList replaces its pendingConditions and
     * doneConditions.
     */
    private var adapter: MeetingConditionAdapter? = null
    /**
     * Created only when condition is set, wrapping items, so rows appended to items appear after
     * notifyDataSetChanged.
     */
    private var unitAdapter: MeetingConditionAdapter.ConditionReceiverAdapter? = null
    private var detail: MeetingItem? = null
    /**
     * A non-null condition selects receiver mode in requestList, setupRecycler, updateHeader and
     * onItemClicked.
     */
    private var condition: MeetingCondition? = null
    private var headerView: View? = null
    /**
     * Handed to ConditionReceiverAdapter in setupRecycler; in receiver mode requestList appends
     * both replies' rows to this list.
     */
    private var items = mutableListOf<MeetingCondition>()

    // isReply is sent as-is and decides which list of the adapter gets the result
    private suspend fun requestList(isReply: Int) {
        try {
            val map = hashMapOf<String, String>()
            when {
                // condition takes precedence over detail; if neither is set, no originalId is
                // sent.
                condition != null -> map["originalId"] = condition?.meetingId.toString()
                detail != null -> {
                    val meetingId = detail?.meetingId
                    if (meetingId != null) {
                        // For example, meetingId 12 is sent as originalId "12".
                        map["originalId"] = "$meetingId"
                    }
                }
            }
            map["isReply"] = "$isReply"
            val result = RetrofitClients.createDevService().getMeetHandleList(map).await()
            // Any status other than 1 shows desc and returns without changing any list, so in
            // receiver mode items stays empty from the clear in getList.
            if (result.status != 1) {
                ToastUtils.showShort(result.desc)
                return
            }
            when {
                // In receiver mode both calls append, so items holds the isReply 0 rows followed
                // by the isReply 1 rows; a null data leaves everything unchanged.
                condition != null -> result.data?.let { items.addAll(it) }
                // In meeting mode isReply 0 replaces the pending list and any other value replaces
                // the done list.
                isReply == 0 -> result.data?.let { adapter?.pendingConditions = it }
                else -> result.data?.let { adapter?.doneConditions = it }
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun getList() {
        // The requests run one after the other. items is emptied first, and the receiver adapter is
        // told again only after both have filled items.
        createNewJob {
            items.clear()
            // Notifying right after the clear keeps the receiver list from showing stale rows
            // while the requests run.
            unitAdapter?.notifyDataSetChanged()
            requestList(0)
            requestList(1)
            unitAdapter?.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
    }

    private fun setupRecycler() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = MeetingConditionAdapter(this)
        adapter?.itemClickListener = this
        adapter?.listener = object : MeetingConditionAdapter.ConditionClickListener {
            override fun onConditionClicked(condition: MeetingCondition?) {
                when {
                    // receiveType 0 opens the contact; ids that are null or not numeric, such as
                    // "abc", are sent as 0.
                    condition?.receiveType == 0 -> {
                        val intent = Intent(this@MeetingConditionActivity,
                                ContactInfoActivity::class.java)
                        intent.putExtra("userId", condition.receiveUserId?.toIntOrNull() ?: 0)
                        intent.putExtra("organId", condition.receiveOrganId?.toIntOrNull() ?: 0)
                        startActivity(intent)
                    }
                    else -> {
                        // Any other type reopens this activity with the clicked condition as
                        // "item", so the new instance runs in receiver mode for it.
                        val intent = Intent(this@MeetingConditionActivity,
                                MeetingConditionActivity::class.java)
                        intent.putExtra("data", detail)
                        intent.putExtra("item", condition)
                        startActivity(intent)
                    }
                }
            }

        }
        // The header layout depends on the mode; updateHeader must run after this inflation
        // because it looks up views inside headerView.
        if (condition != null) {
            headerView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_notice_condition_header,
                            recyclerView, false)
        } else {
            headerView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_doc_notice_layout,
                            recyclerView, false)
        }
        updateHeader()
        val headerFooterAdapter: HeaderFooterAdapter
        if (condition != null) {
            // In receiver mode only receiveType 0 rows react to clicks; other types do nothing.
            unitAdapter = MeetingConditionAdapter.ConditionReceiverAdapter(this, items,
                    object : MeetingConditionAdapter.ConditionClickListener {
                        override fun onConditionClicked(condition: MeetingCondition?) {
                            if (condition?.receiveType == 0) {
                                val intent = Intent(this@MeetingConditionActivity,
                                        ContactInfoActivity::class.java)
                                intent.putExtra("userId", condition.receiveUserId?.toIntOrNull() ?: 0)
                                intent.putExtra("organId", condition.receiveOrganId?.toIntOrNull() ?: 0)
                                startActivity(intent)
                            }
                        }
                    })
            headerFooterAdapter = HeaderFooterAdapter(unitAdapter!!)
            recyclerView.adapter = headerFooterAdapter
        } else {
            headerFooterAdapter = HeaderFooterAdapter(adapter!!)
            recyclerView.adapter = headerFooterAdapter
        }
        // Both modes show the header above the list.
        headerFooterAdapter.addHeader(headerView!!)
        refresh_layout.setOnPullListener(this)
        refresh_layout.autoRefresh()
    }

    @SuppressLint("SetTextI18n")
    private fun updateHeader() {
        // Receiver mode titles the header with the organisation name; meeting mode shows meeting
        // name and unit and hides the step and time fields.
        when {
            condition != null -> headerView?.findViewById<TextView>(R.id.title)?.text = condition?.receiveOrganName
            else -> {
                headerView?.findViewById<TextView>(R.id.title)?.text = detail?.meetingName
                headerView?.findViewById<TextView>(R.id.from)?.text = detail?.unitName
                headerView?.findViewById<TextView>(R.id.step)?.visibility = View.GONE
                headerView?.findViewById<TextView>(R.id.time)?.visibility = View.GONE
            }
        }
    }

    override fun initViews() {
        // Extras are read before setupRecycler because it decides the mode from them.
        this.detail = intent.getParcelableExtra("data")
        this.condition = intent.getParcelableExtra("item")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "办理情况"
        nav_search.visibility = View.GONE
        setupRecycler()
    }

    override fun layoutId(): Int {
        return R.layout.activity_recyclerview_with_refresh
    }

    override fun onMoveTarget(offset: Int) {
    }

    override fun onMoveRefreshView(offset: Int) {
    }

    override fun onRefresh() {
        getList()
    }

    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        val intent = Intent(this, MeetingConditionActivity::class.java)
        intent.putExtra("position", position)
        // The new instance gets condition when one is set, otherwise detail, so it opens in the
        // same mode as this one.
        if (condition != null) {
            intent.putExtra("item", condition)
        } else {
            intent.putExtra("data", detail)
        }
        startActivity(intent)
    }
}
