/*
 * Shows a pull-to-refresh list of contact share groups and opens ContactListActivity for the
 * tapped group. onCreate reads the contact type from the arguments, and that type picks the row
 * icon and the request path. onViewCreated wires the RecyclerView, adapter and refresh layout
 * once, then starts a refresh. Each refresh fetches the list into shareGroups, the same list the
 * adapter holds, and then notifies the adapter. An adapter observer swaps between the empty view
 * and the list depending on the item count.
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
import app.contact.adapter.OtherShareGroupAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import app.ui.common.add10dpItemDecoration
import cn.brilelix.goa.contact.activity.ContactListActivity
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.goa.contact.model.OtherShareGroup
import cn.brilelix.oa.R
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_contact_center.*
import retrofit2.HttpException
import retrofit2.await

class ContactOtherShareGroupFragment : TrackedFragment(), RefreshListener, OnItemClickListener {
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    private val shareGroups = ArrayList<OtherShareGroup>()

    private lateinit var adapter: OtherShareGroupAdapter

    private var rootView: View? = null
    /**
     * This is true only after the first inflation, so a view recreated from the cached rootView is
     * not wired a second time.
     */
    private var needsSetup = false
    /**
     * These defaults stay in effect unless applyContactType matches OTHER_SHARE or MY_SHARE.
     */
    private var contactType = ContactType.PUBLIC
    private var placeholderIcon = R.drawable.icon_1
    private var listUrl = "/mobile/getAddressBookOrganList"

    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        // This runs after each notifyDataSetChanged. Zero items shows emptyView and hides the
        // list; any other count does the reverse.
        override fun onChanged() {
            super.onChanged()

            val adapter = recyclerView?.adapter
            if (adapter != null) {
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
        adapter.unregisterAdapterDataObserver(this.adapterDataObserver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing "type" key makes getInt return 0.
            contactType = it.getInt("type")
        }
        applyContactType()
    }

    /**
     * Both share types use the same icon and differ only in the request path.
     */
    fun applyContactType() {
        when (contactType) {
            ContactType.OTHER_SHARE -> {
                placeholderIcon = R.drawable.icon_4
                listUrl = "/addressbook/getShareList"
            }
            ContactType.MY_SHARE -> {
                placeholderIcon = R.drawable.icon_4
                listUrl = "/addressbook/getSelShareListItem"
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        needsSetup = false
        // The view is inflated once and reused, so its widgets keep their state when the
        // fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contact_center, container, false)
            needsSetup = true
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (needsSetup) {
            recyclerView.layoutManager = LinearLayoutManager(activity!!)
            recyclerView.add10dpItemDecoration(activity!!)
            adapter = OtherShareGroupAdapter(activity!!, shareGroups)
            adapter.setIconResource(placeholderIcon)
            adapter.listener = this
            recyclerView.adapter = adapter
            // The observer is removed again in onDestroy.
            adapter.registerAdapterDataObserver(this.adapterDataObserver)

            // This only sets the empty-state texts. Visibility is left to the observer.
            showEmptyView()

            val refreshLayout = refresh_layout
            refreshLayout.setOnPullListener(this)
            refreshLayout.autoRefresh()
        }
    }

    fun showEmptyView() {
        empty_detail.text = "暂无联系人"
        empty_text.visibility = View.GONE
    }

    override fun onItemClicked(holder: RecyclerView.ViewHolder, view: View, position: Int) {
        // The position indexes shareGroups directly, so it must match the adapter's current rows.
        if (shareGroups.isNotEmpty()) {
            activity!!.run {
                val intent = Intent(this, ContactListActivity::class.java)
                intent.putExtra("name", shareGroups[position].groupName)
                intent.putExtra("groupId", shareGroups[position].groupId)
                intent.putExtra("groupContentType", shareGroups[position].groupContentType)
                activity!!.startActivity(intent)
            }
        }
    }

    override fun onMoveRefreshView(y: Int) {

    }

    override fun onMoveTarget(y: Int) {

    }

    /**
     * This is called by the refresh layout, including the autoRefresh triggered in onViewCreated.
     */
    override fun onRefresh() {
        loadData()
    }

    fun loadData() {
        launchJob {
            requestOrganList()

            // This runs after the request has finished, whether it succeeded or failed, because
            // requestOrganList handles its own errors. It also fires the empty-view observer.
            adapter.notifyDataSetChanged()

            refresh_layout?.finishRefresh()
        }
    }

    suspend fun requestOrganList() {
        try {
            val resultWrapper = RetrofitClients.createDevService()
                    .getOtherShareGroup(listUrl).await()
            // status 1 marks a successful response
            if (resultWrapper.status == 1) {
                // The list is cleared only on success. Even a null data or list then leaves it
                // empty.
                this@ContactOtherShareGroupFragment.shareGroups.clear()
                resultWrapper.data?.list?.let {
                    this@ContactOtherShareGroupFragment.shareGroups.addAll(it)
                }
            } else {
                // On a failing status the previous items stay shown.
                ToastUtils.showShort(resultWrapper.desc)
            }
        } catch (se: HttpException) {
            // HTTP errors show the status code and message. Any other error is only printed.
            ToastUtils.showLong("服务器错误：${se.code()}， ${se.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
