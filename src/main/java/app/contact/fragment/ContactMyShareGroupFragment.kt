/*
 * Shows a list of share groups fetched from a server path chosen by the fragment's "type"
 * argument, and opens ContactListActivity for a tapped group. onCreate picks the icon and path
 * before the view exists. The first onViewCreated wires the adapter to the shared shareGroups list
 * and registers itself as the pull listener; onRefresh then starts the request. requestList
 * refills that list in place, and notifyDataSetChanged lets the data observer swap between the
 * empty view and the list.
 */
package app.contact.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.fragment.TrackedFragment
import app.common.listener.OnItemClickListener
import app.contact.adapter.ShareGroupAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import app.ui.common.addDefaultItemDecoration

import com.blankj.utilcode.util.ToastUtils

import cn.brilelix.goa.contact.activity.ContactListActivity
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.goa.contact.model.MyShareGroup
import cn.brilelix.oa.R

import kotlinx.android.synthetic.main.fragment_contact_center.*

import retrofit2.HttpException
import retrofit2.await

import java.util.concurrent.CancellationException

class ContactMyShareGroupFragment : TrackedFragment(), RefreshListener, OnItemClickListener {

    private lateinit var adapter: ShareGroupAdapter
    /**
     * True only on the onCreateView call that inflated rootView, so setup in onViewCreated runs
     * once per fragment instance even when its view is recreated.
     */
    private var viewInflated = false

    private var rootView: View? = null
    /**
     * The adapter holds this same instance, so it must be changed in place and never reassigned,
     * or the adapter would keep showing the old list.
     */
    private var shareGroups: ArrayList<MyShareGroup> = ArrayList()

    private var contactType = ContactType.PUBLIC
    private var iconResId = R.drawable.icon_1
    /**
     * These are the defaults for PUBLIC; configureByType overrides them for the two share types.
     */
    private var requestPath = "/mobile/getAddressBookOrganList"

    // Toggles between the empty view and the list whenever the adapter's data changes
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            recyclerView?.adapter?.let { adapter ->
                if (adapter.itemCount == 0) {
                    emptyView?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                } else {
                    emptyView?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.unregisterAdapterDataObserver(adapterDataObserver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments this falls back to PUBLIC, but if arguments exist without "type",
        // Bundle.getInt yields 0.
        contactType = arguments?.getInt("type") ?: ContactType.PUBLIC
        configureByType()
    }

    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        // position indexes shareGroups directly, so it must match the adapter's rows. The opened
        // list is always given MY_SHARE, whatever this fragment's own type is.
        if (shareGroups.isNotEmpty()) {
            val intent = Intent(activity!!, ContactListActivity::class.java)
            intent.putExtra("name", shareGroups[position].groupName)
            intent.putExtra("groupId", shareGroups[position].groupId)
            intent.putExtra("groupContentType", shareGroups[position].groupContentType)
            intent.putExtra("type", ContactType.MY_SHARE)
            activity!!.startActivity(intent)
        }
    }

    override fun onMoveTarget(offset: Int) {

    }

    override fun onMoveRefreshView(offset: Int) {

    }

    override fun onRefresh() {
        refreshData()
    }

    /**
     * For example, OTHER_SHARE gives icon_4 and "/addressbook/getShareList", while PUBLIC or any
     * unmatched value keeps icon_1 and the organ-list path.
     */
    private fun configureByType() {
        if (contactType == ContactType.OTHER_SHARE) {
            iconResId = R.drawable.icon_4
            requestPath = "/addressbook/getShareList"
        } else if (contactType == ContactType.MY_SHARE) {
            iconResId = R.drawable.icon_4
            requestPath = "/addressbook/getSelShareListItem"
        }
    }

    /**
     * Only sets the empty view's text; when it is shown is decided by adapterDataObserver.
     */
    private fun showEmptyView() {
        empty_detail.text = "暂无联系人"
        empty_text.visibility = View.GONE
    }

    private fun refreshData() {
        requestOrganList()
    }

    private fun requestOrganList() {
        launchJob {
            requestList()
            // Runs even when requestList failed, because it catches every exception except
            // cancellation, so the refresh indicator is finished unless the job was cancelled.
            adapter.notifyDataSetChanged()
            refresh_layout?.finishRefresh()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reset on every call so that returning the cached rootView makes onViewCreated skip its
        // one-time setup.
        viewInflated = false
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contact_center, container, false)
            viewInflated = true
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (viewInflated) {
            recyclerView.layoutManager = LinearLayoutManager(activity!!)
            recyclerView.addDefaultItemDecoration(activity!!)
            adapter = ShareGroupAdapter(activity!!, shareGroups).also {
                val placeholder = resources.getDrawable(iconResId)
                it.setPlaceholder(placeholder)
            }.also { it.listener = this }
            recyclerView.adapter = adapter

            // The observer reacts only to later notifications, so visibility stays as laid out
            // until the first refresh completes.
            adapter.registerAdapterDataObserver(adapterDataObserver)

            showEmptyView()

            refresh_layout.setOnPullListener(this)
            refresh_layout.autoRefresh()
        }
    }

    /**
     * On a status other than 1, a toast shows desc and the list keeps its old items. On status 1
     * with null data, the list ends up empty. Only cancellation escapes this method.
     */
    suspend fun requestList() {
        try {
            val response =
                RetrofitClients.createDevService().getShareGroup(requestPath).await()

            if (response.status != 1) {
                ToastUtils.showShort(response.desc)
                return
            }

            // Cleared before adding so that repeated refreshes replace the items instead of
            // appending duplicates.
            shareGroups.clear()
            response.data?.let { shareGroups.addAll(it) }

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (exceptions: Throwable) {
            // Rethrown so coroutine cancellation still propagates instead of being shown as a
            // failed request.
            if (exceptions is CancellationException) throw exceptions
            exceptions.printStackTrace()
            ToastUtils.showLong("请求失败：${exceptions.message}")
        }

    }
}
