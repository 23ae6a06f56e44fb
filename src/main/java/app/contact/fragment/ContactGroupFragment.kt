/*
 * Shows a pull-to-refresh list of contact groups and opens a contact list when a group is tapped.
 * Arguments read in onCreate pick the group type, the icon and the endpoint path. The first view
 * creation builds the adapter over the shared groups list and starts an automatic refresh, which
 * runs onRefresh, then queryData, then requestOrganList. After each load the adapter is notified,
 * and an adapter observer switches between the list and the empty view.
 */
package app.contact.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.TrackedFragment
import app.common.listener.OnItemClickListener
import app.contact.adapter.ContactGroupAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import app.ui.common.add10dpItemDecoration
import cn.brilelix.goa.contact.activity.ContactListActivity
import cn.brilelix.goa.contact.model.ContactGroup
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.goa.network.async.ListWrapper
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

/**
 * 通讯录分组列表，根据类型（人员/单位）加载分组，点击分组进入联系人列表
 */
class ContactGroupFragment : TrackedFragment(), RefreshListener, OnItemClickListener {

    /**
     * Built only on the first view creation, over the same groups instance that requestOrganList
     * refills.
     */
    private lateinit var adapter: ContactGroupAdapter

    /**
     * True only when onCreateView inflated a new root, so the setup in onViewCreated runs once
     * even when the cached view is handed back again.
     */
    private var firstCreate = false
    private var rootView: View? = null
    private var parentId: String? = null
    /**
     * Shared by the adapter and onItemClicked, which indexes it by adapter position, so it is
     * refilled in place rather than replaced.
     */
    private val groups = ArrayList<ContactGroup>()
    private var contactType = ContactType.PUBLIC

    //头像图标
    @DrawableRes private var iconRes = R.drawable.icon_1

    //组列表(或人的列表)接口地址
    private var groupListUrl = "/mobile/getAddressBookOrganList"

    //组或人的类型：人员或者单位
    private var groupType = "PERSON"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentId = arguments?.getString("parentId")
        // Bundle.getInt gives 0 for a missing key, so the PUBLIC fallback applies only when there
        // are no arguments at all.
        contactType = arguments?.getInt("type") ?: ContactType.PUBLIC
        // Must run before onViewCreated, because iconRes and groupListUrl are read during the
        // first setup and the first load.
        applyContactType()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reset on every call so a reused rootView does not repeat the list setup.
        firstCreate = false
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_contact_center, container, false)
            firstCreate = true
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (firstCreate) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(activity!!)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .add10dpItemDecoration(activity!!)
            adapter = ContactGroupAdapter(activity!!, groups).apply {
                refreshAll(iconRes)
            }
            adapter.listener = this
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            adapter.registerAdapterDataObserver(adapterObserver)
            showEmptyHint()
            // The listener is set before autoRefresh so the first load goes through onRefresh.
            requireView().findViewById<LSPullRefreshLayout>(R.id.refresh_layout)
                .setOnPullListener(this)
            // autoRefresh calls back into onRefresh, so the first data load takes the same path as
            // a manual pull.
            requireView().findViewById<LSPullRefreshLayout>(R.id.refresh_layout).autoRefresh()
        }
    }

    /**
     * Reacts only to whole-data changes such as notifyDataSetChanged: with zero items the empty
     * view is shown and the list hidden, otherwise the reverse.
     */
    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            val currentAdapter = view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter
            if (null != currentAdapter) {
                if (currentAdapter.itemCount == 0) {
                    view?.findViewById<View>(R.id.emptyView)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                } else {
                    view?.findViewById<View>(R.id.emptyView)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun applyContactType() {
        // Any other type, PUBLIC included, keeps the field defaults: PERSON, icon_1 and the
        // getAddressBookOrganList path.
        when (contactType) {
            ContactType.PEOPLE -> {
                groupType = "PERSON"
                iconRes = R.drawable.icon_1
                groupListUrl = "/mobile/getGroupListByType"
            }
            ContactType.UNIT -> {
                groupType = "UNIT"
                iconRes = R.drawable.icon_2
                groupListUrl = "/mobile/getGroupListByType"
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.unregisterAdapterDataObserver(adapterObserver)
    }

    private fun showEmptyHint() {
        requireView().findViewById<TextView>(R.id.empty_detail).text = "暂无联系人"
        requireView().findViewById<TextView>(R.id.empty_text).visibility = View.GONE
    }

    /**
     * finishRefresh runs after the request on success and on failure, because requestOrganList
     * catches every error except cancellation.
     */
    private fun queryData() {
        launchJob {
            requestOrganList()
            LogUtils.d(groups)
            adapter.notifyDataSetChanged()
            view?.findViewById<LSPullRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        }
    }

    override fun onMoveTarget(offset: Int) {
    }

    override fun onRefresh() {
        queryData()
    }

    override fun onMoveRefreshView(offset: Int) {
    }

    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        // Guards against a tap arriving while groups is empty; position is expected to index the
        // current groups.
        if (groups.isNotEmpty()) {
            activity!!.run {
                startActivity(Intent(this, ContactListActivity::class.java).apply {
                    putExtra("name", groups[position].name)
                    putExtra("groupId", groups[position].id)
                    putExtra("group_type", groupType)
                    putExtra("groupContentType", groups[position].groupContentType)
                })
            }
        }
    }

    suspend fun requestOrganList() {
        try {
            val params = LinkedHashMap<String, String>()
            // The type parameter comes from contactType, not groupType: for PUBLIC it is UNIT,
            // while groupType stays PERSON.
            if (contactType == ContactType.PEOPLE) {
                params["type"] = "PERSON"
            } else {
                params["type"] = "UNIT"
            }
            // parentId is added only when an argument supplied it, which limits the request to one
            // parent's groups.
            parentId?.let { params["parentId"] = it }
            val wrapper = RetrofitClients
                .createDevService()
                .contactGroup(groupListUrl, params)
                .await()
            // Status 1 means success. The list is cleared first, so a null data or list leaves it
            // empty and the observer then shows the empty view. Any other status leaves the old
            // groups in place and shows desc.
            if (wrapper.status == 1) {
                LogUtils.d(wrapper)
                this.groups.clear()
                wrapper.data?.list?.also {
                    groups.addAll(it)
                    LogUtils.d(groups)
                }
            } else {
                ToastUtils.showShort(wrapper.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            e.printStackTrace()
            ToastUtils.showLong("请求失败：" + e.message)
        }
    }
}
