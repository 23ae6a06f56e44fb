/*
 * Shows a notice's handling status in a pull-to-refresh list, in one of two modes chosen by
 * whether an "item" extra was passed: notice mode built from the NoticeDetail, or unit mode for a
 * single DataItem. initViews reads the extras and calls setupRecyclerView, which picks the header
 * layout and adapter and then starts a refresh. Refreshes run getList, which awaits requestList
 * and feeds its result to the adapters. Taps open a contact page, another copy of this screen for
 * a unit, or NoticeConditionMoreActivity. dataList is shared between requestList and unitAdapter.
 */
package cn.brilelix.goa.home.notice.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.notice.adapter.ReadConditionAdapter
import app.network2.RetrofitClients
import app.common.listener.HeaderFooterAdapter
import app.common.listener.OnItemClickListener
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.contact.activity.ContactInfoActivity
import cn.brilelix.goa.home.notice.model.ConditionList
import cn.brilelix.goa.home.notice.model.DataItem
import cn.brilelix.goa.home.notice.model.NoticeDetail
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_recyclerview_with_refresh.*
import retrofit2.HttpException
import retrofit2.await

/**
 * 办理情况Activity
 */
class NoticeConditionActivity : BaseActivity(), RefreshListener,
    OnItemClickListener {

    private var noticeDetail: NoticeDetail? = null
    private var dataItem: DataItem? = null
    private var headerView: View? = null
    private var adapter: ReadConditionAdapter? = null
    private var unitAdapter: ReadConditionAdapter.ItemAdapter? = null
    /**
     * The same list object is handed to unitAdapter, so requestList clears and refills it in place
     * and getList only has to notify unitAdapter.
     */
    private val dataList: MutableList<DataItem> = mutableListOf()

    override fun layoutId(): Int = R.layout.activity_recyclerview_with_refresh

    override fun initViews() {
        // Whether "item" is present decides the mode everywhere else: the request parameters, the
        // header layout, the adapter and what the click callback passes on.
        noticeDetail = intent.getParcelableExtra("data")
        dataItem = intent.getParcelableExtra("item")
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        toolbar_title.text = "办理情况"
        nav_search.visibility = View.GONE
        setupRecyclerView()
    }

    override fun onRefresh() {
        getList()
    }

    override fun onMoveTarget(offset: Int) {}
    override fun onMoveRefreshView(offset: Int) {}

    fun getList() {
        createNewJob {
            requestList()
            // requestList returns null on any failure, and that null is passed straight to
            // setConditionList. unitAdapter is notified because dataList may have been refilled.
            // finishRefresh runs last to end the pull indicator.
            adapter?.setConditionList(works = requestList())
            unitAdapter?.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
    }

    suspend fun requestList(): ConditionList? {
        return try {
            val param: HashMap<String, String> = hashMapOf()
            // Unit mode sends only receivedId. Notice mode sends infoId, noticeType and receivedId
            // when each is non-null, plus pageSize 5. For example, infoId 12, noticeType 0 and a
            // null receivedId give {infoId=12, noticeType=0, pageSize=5}.
            dataItem?.let {
                param["receivedId"] = it.receivedId.toString()
            } ?: let {
                noticeDetail?.let {
                    it.infoId?.let { id ->
                        param["infoId"] = id.toString()
                    }
                }
                noticeDetail?.let {
                    it.noticeType?.let { id ->
                        param["noticeType"] = id.toString()
                    }
                }
                noticeDetail?.let {
                    it.receivedId?.let { id ->
                        param["receivedId"] = id.toString()
                    }
                }
                param["pageSize"] = "5"
            }
            val wrapper =
                RetrofitClients.createDevService().dealSituation(param).await()
            // Any status other than 1 is treated as failure: the server's desc is shown as a toast
            // and null is returned.
            if (wrapper.status != 1) {
                ToastUtils.showShort(wrapper.desc)
                return null
            }
            val data = wrapper.data
            data?.let { list ->
                dataItem?.let {
                    list.doing?.let {
                        it.data?.forEach {
                            it.isUnitPerson = true
                            it.type = "person"
                        }
                    }
                    list.done?.let {
                        it.data?.forEach {
                            it.isUnitPerson = true
                            it.type = "person"
                        }
                    }
                    // Only meeting notices (noticeType 0) refill dataList, with doing entries
                    // first and then done entries. This list is what unitAdapter shows.
                    if (noticeDetail?.noticeType == 0) {
                        dataList.clear()
                        list.doing?.let {
                            it.data?.let {
                                dataList.addAll(it)
                            }
                        }
                        list.done?.let {
                            it.data?.let {
                                dataList.addAll(it)
                            }
                        }
                    }
                }
            }
            data
        } catch (e: HttpException) {
            // HTTP errors show the status code and message. Any other Throwable is only printed.
            // Both paths return null.
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
            return null
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    fun setupRecyclerView() {
        recyclerView.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(this)
        adapter = ReadConditionAdapter(this)
        adapter?.setClickCallback(this)
        adapter?.setItemClickListener(object : ReadConditionAdapter.OnItemClickListener {
            override fun onItemClicked(item: DataItem?) {
                // Person rows choose their id pair by isUnitPerson, which requestList sets in unit
                // mode. Rows without it use receiveUserId and userDepartmentId.
                if (item?.type == "person") {
                    var intent = Intent(
                        this@NoticeConditionActivity,
                        ContactInfoActivity::class.java
                    )
                    if (item.isUnitPerson) {
                        intent.putExtra("userId", item.userId)
                        intent.putExtra("organId", item.organId)
                    } else {
                        intent.putExtra("userId", item.receiveUserId)
                        intent.putExtra("organId", item.userDepartmentId)
                    }
                    startActivity(intent)
                } else if (item?.type == "unit") {
                    val intent = Intent(
                        this@NoticeConditionActivity,
                        NoticeConditionActivity::class.java
                    )
                    intent.putExtra("data", noticeDetail)
                    intent.putExtra("item", item)
                    startActivity(intent)
                }
            }
        })

        // Unit mode uses a header that shows only the unit name. Notice mode uses a header with
        // title, sender, type and time.
        headerView = if (dataItem != null) {
            LayoutInflater.from(this).inflate(
                R.layout.layout_notice_condition_header,
                recyclerView,
                false
            )
        } else {
            LayoutInflater.from(this).inflate(
                R.layout.layout_doc_notice_layout,
                recyclerView,
                false
            )
        }

        updateHeaderView()

        // Unit mode for a meeting notice shows dataList through ItemAdapter. Its listener handles
        // only person rows. The return skips the default adapter setup below.
        if (dataItem != null && noticeDetail?.noticeType == 0) {
            unitAdapter = ReadConditionAdapter.ItemAdapter(this, dataList, object :
                ReadConditionAdapter.OnItemClickListener {
                override fun onItemClicked(item: DataItem?) {
                    if (item?.type == "person") {
                        val intent = Intent(
                            this@NoticeConditionActivity,
                            ContactInfoActivity::class.java
                        )
                        if (item.isUnitPerson) {
                            intent.putExtra("userId", item.userId)
                            intent.putExtra("organId", item.organId)
                        } else {
                            intent.putExtra("userId", item.receiveUserId)
                            intent.putExtra("organId", item.userDepartmentId)
                        }
                        startActivity(intent)
                    }
                }

            })
            // The header is added as a header item of the wrapping adapter, so it scrolls with the
            // list rather than sitting above it.
            val headerAdapter = HeaderFooterAdapter(unitAdapter).apply {
                recyclerView.adapter = this
                addHeader(headerView)
            }
            refresh_layout.setOnPullListener(this)
            refresh_layout.autoRefresh()
            return
        }

        // In every other case the main adapter, whose data comes from setConditionList, is wrapped
        // with the header.
        val headerAdapter = HeaderFooterAdapter(adapter).apply {
            recyclerView.adapter = this
            addHeader(headerView)
        }
        refresh_layout.setOnPullListener(this)
        refresh_layout.autoRefresh()
    }

    /**
     * Fills the header once, from the intent extras only; refreshes never update it. In notice
     * mode the type label depends only on noticeType: 0 shows the meeting-notice label, and any
     * other value, such as 3 or null, shows the other-notice label.
     */
    fun updateHeaderView() {
        dataItem?.let {
            headerView?.findViewById<TextView?>(R.id.title)?.text = it.createUnitName
        } ?: let {
            headerView?.findViewById<TextView?>(R.id.title)?.text = noticeDetail?.title
            headerView?.findViewById<TextView?>(R.id.from)?.text =
                noticeDetail?.createUnitName
            headerView?.findViewById<TextView?>(R.id.step)?.text =
                when (noticeDetail?.noticeType) {
                    0 -> "会议通知"
                    else -> "其他通知"
                }
            headerView?.findViewById<TextView?>(R.id.time)?.text =
                "${noticeDetail?.createDate} 发送"
        }
    }

    /**
     * Handles the click callback registered on the main adapter with setClickCallback. The clicked
     * position is forwarded together with either the current item (unit mode) or the notice detail
     * (notice mode), matching the extras this screen was opened with.
     */
    override fun onItemClicked(
        viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
        view: View,
        position: Int
    ) {
        val intent = Intent(this, NoticeConditionMoreActivity::class.java)
        intent.putExtra("position", position)
        dataItem?.let {
            intent.putExtra("item", it)
        } ?: let {
            intent.putExtra("data", noticeDetail)
        }
        startActivity(intent)
    }
}
