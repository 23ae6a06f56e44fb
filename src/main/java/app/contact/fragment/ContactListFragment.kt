/*
 * Shows a paged contact list in a pull-to-refresh RecyclerView and lets the user add a person to,
 * or remove them from, the frequent-contacts group. onCreate reads the fragment arguments that
 * pick the endpoint and query fields. onViewCreated then builds the adapter over contactItems.
 * Each pull refresh or load-more runs requestUsedList in a job, notifies the adapter and ends the
 * refresh animation. pageIndex decides whether requestUsedList replaces contactItems or appends to
 * it: refresh sets it to 0 and load-more increments it.
 */
package app.contact.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.ui.common.addDefaultItemDecoration
import app.base.fragment.TrackedFragment
import app.common.listener.OnItemChildClickListener
import app.common.listener.OnItemClickListener
import app.ui.common.setLoadMoreListener
import app.contact.adapter.ContactItemAdapter
import app.network2.RetrofitClients
import cn.brilelix.goa.contact.activity.ContactInfoActivity
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R
import cn.brilelix.swiprecyclerview.SwipeMenuLayout
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.ToastUtils
import retrofit2.HttpException
import retrofit2.await

class ContactListFragment : TrackedFragment(), RefreshListener,
    OnItemClickListener, OnItemChildClickListener {
    private lateinit var adapter: ContactItemAdapter
    /**
     * Zero-based page sent to the server; requestUsedList steps it back when a later page fails to
     * load.
     */
    private var pageIndex = 0
    var unitId: String? = null
    var dn: String? = null
    var groupContentType = 0
    var type = 0

    /**
     * Group 1 drives the empty-view text, the flag passed to adapter.refresh, and whether removing
     * a contact drops its row.
     */
    var groupId = 1
    var groupType = "PERSON"
    /**
     * Loads and toggles change this list in place, and each change is followed by an adapter
     * notification.
     */
    val contactItems = arrayListOf<ContactItem>()

    private val dataObserver = EmptyStateObserver()

    /** 列表为空时显示空视图，否则显示列表 */
    private inner class EmptyStateObserver : RecyclerView.AdapterDataObserver() {
        // Only onChanged is overridden, so notifyItemRemoved and notifyItemChanged leave the empty
        // view as it is; only notifyDataSetChanged after a load switches it.
        override fun onChanged() {
            super.onChanged()
            val recyclerAdapter = view?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.adapter
            // The view can be null once the fragment's view is gone, so every lookup uses a safe
            // call.
            if (recyclerAdapter != null) {
                if (recyclerAdapter.itemCount == 0) {
                    view?.findViewById<View>(ResourceIds.emptyView)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.visibility =
                        View.GONE
                } else {
                    view?.findViewById<View>(ResourceIds.emptyView)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.visibility =
                        View.VISIBLE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts the layout's automatic refresh on every resume as well as at view creation.
        requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).autoRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, the field defaults stay: "PERSON", 0, 1 and null.
        groupType = arguments?.getString("group_type") ?: groupType
        groupContentType = arguments?.getInt("groupContentType") ?: 0
        // Bundle.getInt returns 0 for an absent key, so groupId falls back to 1 only when
        // arguments itself is null; a bundle without "groupId" gives 0.
        groupId = arguments?.getInt("groupId")?:1
        unitId = arguments?.getString("unitId")
        dn = arguments?.getString("dn")
        type = arguments?.getInt("type") ?: 0
    }

    override fun onItemChildClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        // The delete and add buttons share one handler, and deleteOrAdd picks the direction from
        // the item's isCommon flag.
        if (view.id == R.id.delete || view.id == R.id.add) {
            launchJob {
                deleteOrAdd(position)
            }
        }
        // The swipe menu closes whichever child was tapped.
        if (viewHolder.itemView is SwipeMenuLayout) (viewHolder.itemView as SwipeMenuLayout).closeMenu()
    }

    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        // The detail screen opens only for groupContentType 0, with the person id passed as the
        // "id" extra.
        if (contactItems.isNotEmpty() && groupContentType == 0) {
            val intent = Intent(context, ContactInfoActivity::class.java)
            intent.putExtra("id", contactItems[position].personId)
            startActivity(intent)
        }
    }

    /**
     * RefreshListener requires these pull-distance callbacks; nothing tracks the distance here.
     */
    override fun onMoveRefreshView(distance: Int) {}

    override fun onMoveTarget(distance: Int) {}

    override fun onRefresh() {
        // Page 0 makes requestUsedList clear contactItems before it adds the fresh results.
        pageIndex = 0
        launchJob {
            requestUsedList()
            // A full data-set change is what makes EmptyStateObserver recheck the empty state.
            adapter.notifyDataSetChanged()
            requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).finishRefresh()
        }
    }

    /** 设置空视图状态 */
    fun updateEmptyView() {
        // Only non-frequent groups get the custom detail text, while empty_text shows only for
        // group 1.
        if (groupId != 1) {
            val emptyDetail = requireView().findViewById<TextView>(ResourceIds.empty_detail)
            emptyDetail.text = "暂无联系人"
        }

        requireView().findViewById<TextView>(ResourceIds.empty_text).visibility =
            if (groupId == 1) View.VISIBLE else View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(ResourceIds.recyclerView)
        val ctx = requireActivity()
        recyclerView.layoutManager = LinearLayoutManager(ctx)
        adapter = ContactItemAdapter(ctx, contactItems, groupContentType)
        adapter.itemChildClickListener = this
        adapter.itemClickListener = this

        recyclerView.setLoadMoreListener {
            // The increment comes before the request; on failure requestUsedList decrements it.
            // For example, page 2 fails, pageIndex returns to 1, and the next scroll asks for page
            // 2 again.
            pageIndex++
            launchJob {
                requestUsedList()
                adapter.notifyDataSetChanged()
                requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).finishRefresh()
            }
        }
        recyclerView.addDefaultItemDecoration(ctx)
        recyclerView.adapter = adapter

        adapter.registerAdapterDataObserver(dataObserver)
        updateEmptyView()
        // Tells the adapter whether this list is the frequent group.
        adapter.refresh(groupId == 1)
        requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)
            .setOnPullListener(this)
        requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).autoRefresh()
    }

    /** 加载"常用联系人"数据 */
    suspend fun requestUsedList() {
        val map = mutableMapOf<String, String>()
        // Without unitId, type ContactType.MY_SHARE selects the share list and any other type the
        // general page list. With unitId, the unit directory is queried with unitId and dn.
        val path = if (unitId == null) {
            if (type == ContactType.MY_SHARE) "/addressbook/getSelShareList" else "/mobile/getListPage4List"
        } else {
            map["unitId"] = unitId!!
            map["dn"] = dn!!
            "/mobile/getListPage3Ggtxb"
        }
        // Set only on a status-1 response, so HTTP errors, other exceptions and non-1 statuses all
        // count as failures for the rollback below.
        var loaded = false
        try {
            val services = RetrofitClients.createDevService()

            // The two services return different shapes: searchContact nests the items under
            // data.data, while getContactList puts them directly in data.
            if (path == "/mobile/getListPage3Ggtxb") {
                map["pageIndex"] = pageIndex.toString()
                map["pageSize"] = "10"
                services.searchContact(map).await().let {
                    // Status 1 means success; any other status shows the server's desc and keeps
                    // the current list.
                    if (it.status == 1) {
                        loaded = true
                        if (pageIndex == 0) {
                            contactItems.clear()
                        }
                        // OUT_SYSTEM entries are dropped after paging, so a full page of 10 can
                        // add fewer rows.
                        val filterList = it.data?.data?.filter {
                            it.contactType != "OUT_SYSTEM"
                        }
                        filterList?.let {
                            contactItems.addAll(it)
                        }
                    } else {
                        ToastUtils.showShort(it.desc)
                    }
                }
            } else {
                // This branch also sends the group type, id and content type taken from the
                // arguments.
                map["type"] = groupType
                map["groupId"] = "$groupId"
                map["groupContentType"] = groupContentType.toString()
                map["pageIndex"] = pageIndex.toString()
                map["pageSize"] = "10"
                services.getContactList(path, map).await().let {
                    if (it.status == 1) {
                        loaded = true
                        if (pageIndex == 0) {
                            contactItems.clear()
                        }
                        val filterList =
                            it.data?.filter {
                                it.contactType != "OUT_SYSTEM"
                            }
                        filterList?.let {
                            contactItems.addAll(it)
                        }
                    } else {
                        ToastUtils.showShort(it.desc)
                    }
                }
            }
        } catch (e: HttpException) {
            // HTTP failures show the status code and message, while any other throwable is only
            // logged.
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (th: Throwable) {
            th.printStackTrace()
        }
        // Page 0 is never rolled back, so pageIndex cannot go negative.
        if (!loaded && pageIndex > 0) pageIndex--
    }

    suspend fun deleteOrAdd(position: Int) {
        try {
            val services = RetrofitClients.createDevService()
            val map = mutableMapOf<String, String>()
            // By default the call adds the person by userId. If isCommon is 1, it removes them by
            // contact id instead, and the group id is always "1".
            var path = "/addressbook/addInSystemContact"
            map["groupId"] = "1"
            // A null isCommon counts as not yet added.
            if (contactItems[position].isCommon != null && contactItems[position].isCommon == 1) {
                path = "/addressbook/delContact"
                map["ids"] = contactItems[position].id.toString()
            } else {
                map["ids"] = contactItems[position].userId.toString()
            }

            services.addorDeleteContact(path, map).await().let {
                if (it.status == 1) {
                    // The same flag, read after the response, chooses the message and is then
                    // flipped to the new state.
                    if (contactItems[position].isCommon == null || contactItems[position].isCommon != 1) {
                        ToastUtils.showShort("已添加")
                        contactItems[position].isCommon = 1
                        adapter.notifyItemChanged(position)
                    } else {
                        ToastUtils.showShort("已移出")
                        contactItems[position].isCommon = 0
                        // Only the frequent list (group 1) loses the row; other lists keep the
                        // person and just hide the delete button. Later rows are rebound so their
                        // click positions follow the removal.
                        if (groupId == 1) {
                            contactItems.removeAt(position)
                            adapter.notifyItemRemoved(position)
                            // For example, removing position 2 from 5 rows leaves 4, so 4 - 2 = 2
                            // rows from position 2 onward are rebound.
                            adapter.notifyItemRangeChanged(position, contactItems.size - position)
                        } else {
                            adapter.notifyItemChanged(position)
                        }
                    }
                } else {
                    ToastUtils.showShort(it.desc)
                }
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onViewCreated.
        adapter.unregisterAdapterDataObserver(dataObserver)
    }
}
