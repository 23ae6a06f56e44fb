/*
 * Shows one level of a contact tree in a pull-to-refresh list and lets the user drill down into
 * child levels. onCreate reads the parent id and type from the arguments. The first onViewCreated
 * wires the adapter, empty view and refresh layout, then starts a refresh. Each refresh loads the
 * level in a coroutine into the contacts list the adapter shares, then notifies the adapter so
 * adapterObserver can switch between the empty view and the list. Clicking a parent item pushes a
 * new instance of this fragment for that item onto the back stack.
 */
package app.contact.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.TrackedFragment
import app.common.listener.OnItemClickListener
import app.contact.adapter.ContactTreeAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import app.ui.common.add10dpItemDecoration
import cn.brilelix.goa.contact.activity.ContactCenterWithIndicatorActivity
import cn.brilelix.goa.contact.model.Contact
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R
import com.blankj.utilcode.util.ToastUtils
import java.util.concurrent.CancellationException
import retrofit2.HttpException
import retrofit2.await

class ContactFragment : TrackedFragment(), RefreshListener, OnItemClickListener {
    /**
     * Set to true only by the onCreateView call that inflates rootView, so the wiring in
     * onViewCreated runs once even when the cached view is returned again.
     */
    private var isFirstCreate = false
    /**
     * Kept across view recreation and returned as is, so the list and its adapter survive a trip
     * through the back stack.
     */
    private var rootView: View? = null
    private var parentId: String? = null
    private lateinit var adapter: ContactTreeAdapter
    private var contacts: ArrayList<Contact> = ArrayList()
    private var contactType: Int = ContactType.PUBLIC
    private var showHeaderIcon = true
    private var headerIconRes = R.drawable.icon_1

    /**
     * PUBLIC hides the header icon. The other listed types only choose which icon to show. Any
     * other value keeps the defaults: icon shown, icon_1.
     */
    private fun initContactType() {
        when (contactType) {
            ContactType.PUBLIC -> {
                showHeaderIcon = false
                headerIconRes = R.drawable.icon_3
            }
            ContactType.PEOPLE -> {
                headerIconRes = R.drawable.icon_1
            }
            ContactType.UNIT -> {
                headerIconRes = R.drawable.icon_2
            }
        }
    }

    /**
     * Only sets the empty view's texts; whether it is visible is decided by adapterObserver.
     */
    private fun showEmptyView() {
        requireView().findViewById<TextView>(R.id.empty_detail).text = "暂无联系人"
        requireView().findViewById<TextView>(R.id.empty_text).visibility = View.GONE
    }

    private fun queryData() {
        launchJob {
            requestOrganList()
            // This notification makes adapterObserver toggle between the empty view and the list;
            // it also runs after failures because requestOrganList catches them, except cancellation.
            adapter.notifyDataSetChanged()
            view?.findViewById<LSPullRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isFirstCreate = false
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contact_center, container, false)
            isFirstCreate = true
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isFirstCreate) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            // Throws if the fragment is not attached to an activity.
            val activity = activity!!
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.add10dpItemDecoration(activity)
            adapter = ContactTreeAdapter(activity, contacts)
            if (showHeaderIcon) {
                val drawable = resources.getDrawable(headerIconRes)
                adapter.setIconDrawable(drawable)
            }
            adapter.itemClickListener = this
            recyclerView.adapter = adapter
            showEmptyView()
            // Registered once, guarded by isFirstCreate, and removed in onDestroy rather than when
            // the view is destroyed, because the adapter outlives the view.
            adapter.registerAdapterDataObserver(adapterObserver)
            requireView().findViewById<LSPullRefreshLayout>(R.id.refresh_layout).apply {
                setOnPullListener(this@ContactFragment)
                autoRefresh()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentId = arguments?.getString("parentId")
        // Bundle.getInt returns 0 when the key is absent, so the PUBLIC fallback applies only when
        // there are no arguments at all.
        contactType = arguments?.getInt("type") ?: ContactType.PUBLIC
        initContactType()
    }

    // Shows the empty view instead of the list while the adapter has no items
    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.let {
                if (it.itemCount == 0) {
                    view?.findViewById<View>(R.id.emptyView)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                } else {
                    view?.findViewById<View>(R.id.emptyView)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.unregisterAdapterDataObserver(adapterObserver)
    }

    /**
     * Fills contacts in place, never reassigning the list, because the adapter holds the same
     * instance. Status 1 clears the list and adds data, so a null data leaves it empty. Any other
     * status keeps the old items and shows desc.
     */
    private suspend fun requestOrganList() {
        try {
            val params = mutableMapOf<String, String>().apply {
                this@apply["scope"] = "1"
                this@apply["isContainsExternal"] = "true"
                // The root level sends no parentId; child levels send the organId passed in by
                // onItemClicked.
                if (parentId != null) {
                    this@apply["parentId"] = parentId.toString()
                }
            }
            val response = RetrofitClients.createDevService()
                .getContact(params)
                .await()
            if (response.status == 1) {
                contacts.clear()
                response.data?.let {
                    contacts.addAll(it)
                }
            } else {
                ToastUtils.showShort(response.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (ex: Throwable) {
            // Cancellation is rethrown so the coroutine stops. That also skips the notify and
            // finishRefresh in queryData.
            if (ex is CancellationException) throw ex
            ex.printStackTrace()
            ToastUtils.showLong("加载联系人失败")
        }
    }

    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        // Guards against clicks arriving while the list is empty, which would make the index
        // lookup throw.
        if (contacts.isEmpty()) {
            return
        }
        if (contacts[position].isParent) {
            activity!!.supportFragmentManager.beginTransaction().let { fragmentTransaction ->
                fragmentTransaction.replace(R.id.fragment_container, ContactFragment().apply {
                    arguments = Bundle().apply {
                        // Only parentId is passed, so the child reads its type through getInt's
                        // missing-key result.
                        putString("parentId", this@ContactFragment.contacts[position].organId)
                    }
                })
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                // Names the entry after the current depth, for example "2" when two entries
                // already exist.
                fragmentTransaction.addToBackStack(activity!!.supportFragmentManager.backStackEntryCount.toString())
                fragmentTransaction.commit()

                // Lets the hosting activity add the clicked item's name to its indicator; other
                // hosts get no indicator update.
                if (activity is ContactCenterWithIndicatorActivity) {
                    (activity as ContactCenterWithIndicatorActivity).reDrawIndicator(contacts[position].name)
                }
            }

        }
    }

    override fun onRefresh() {
        queryData()
    }

    /**
     * Pull-offset callbacks are required by RefreshListener but have no effect here.
     */
    override fun onMoveRefreshView(offset: Int) {}

    override fun onMoveTarget(offset: Int) {}
}
