/*
 * Shows a menu of three address-book entries under a search header, inside a pull-to-refresh list,
 * for use within SelectPersonActivity. The "type" argument is read in onCreate and then passed to
 * the menu adapter, the search screen and every child fragment. The view is inflated once and
 * cached, and the list is only set up when onCreateView has just inflated it. Tapping an entry
 * either pushes a child picker fragment onto the host activity or, in "organ" mode, toggles the
 * user's own unit in the host's selection. dataObserver swaps between the list and the empty view
 * whenever the menu adapter reports a change.
 */
package app.contact.pick

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.ui.common.add10dpItemDecoration
import app.base.fragment.TrackedFragment
import app.common.listener.HeaderFooterAdapter
import app.common.listener.OnItemClickListener
import app.pick.adapter.OrganMenuAdapter
import app.pick.convert.SelectItemMapper
import app.user.UserStore
import app.pick.callback.RefreshListener
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.goa.pick.preson.activity.PersonSearchActivity
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R

class ContactHomeFragment : TrackedFragment(), RefreshListener, OnItemClickListener {
    private val tabTitles = listOf("公共通讯录", "个人通讯录", "本单位通讯录")
    /**
     * Default mode; onCreate replaces it only when a "type" argument is present.
     */
    private var type = "crossDepUser"
    private var adapter: OrganMenuAdapter? = null
    private var rootView: View? = null
    /**
     * True only when onCreateView inflated a new view on this pass, so onViewCreated does not set
     * up the cached rootView twice.
     */
    private var isViewInflated: Boolean = false
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            // This reads the adapter attached to the RecyclerView (the header wrapper), not the
            // menu adapter the observer is registered on, so itemCount is the wrapper's count.
            val adapter = view?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.adapter
            if (adapter != null) {
                if (adapter.itemCount == 0) {
                    view?.findViewById<View>(ResourceIds.emptyView)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.visibility = View.GONE
                } else {
                    view?.findViewById<View>(ResourceIds.emptyView)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.visibility = View.VISIBLE
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinding also fires dataObserver.onChanged, so the empty-view state is recomputed on
        // every resume.
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        type = arguments?.getString("type") ?: type
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered in onDestroy rather than onDestroyView because registration happens once
        // per cached view, not once per view creation.
        adapter?.unregisterAdapterDataObserver(dataObserver)
    }

    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        val bundle = Bundle()
        var fragment: Fragment
        // Positions index tabTitles: 0 is public, 1 is personal, 2 is own unit.
        when (position) {
            0 -> {
                fragment = SelectPersonFragment()
                bundle.putString("type", type)
                fragment.arguments = bundle
                // When the host is any other activity, the click does nothing.
                if (activity is SelectPersonActivity) {
                    (activity as SelectPersonActivity).addFragment(fragment, tabTitles[position])
                }
            }
            1 -> {
                fragment = SelectPersonGroupFragment()
                bundle.apply {
                    putString("name", tabTitles[position])
                    putString("type", type)
                    // Only the personal entry opens the group picker, with ContactType.PEOPLE as
                    // its index.
                    putInt("index", ContactType.PEOPLE)
                }
                fragment.arguments = bundle
                if (activity is SelectPersonActivity) {
                    (activity as SelectPersonActivity).addFragment(fragment, tabTitles[position])
                }
            }
            2 -> {
                // In organ mode, tapping position 2 toggles the host's self_organ through
                // addOrRemoveItem instead of opening a list; nothing happens when self_organ is
                // null.
                if (type == "organ") {//单位模式下 选定自己的单位
                    if (activity is SelectPersonActivity) {
                        (activity as SelectPersonActivity).self_organ?.let {
                            (activity as SelectPersonActivity).addOrRemoveItem(it)
                        }
                        // Rebinds the menu after the host's selection has changed.
                        adapter?.notifyDataSetChanged()
                    }
                } else {
                    fragment = SelectPersonFragment()
                    bundle.apply {
                        putString("name", tabTitles[position])
                        putString("type", type)
                        // context!! throws if the fragment is detached; parentId is left out when
                        // no user is stored or its unitId is null.
                        UserStore.loadUser(context!!)?.unitId?.let {
                            bundle.putString("parentId", it)
                        }
                    }
                    fragment.arguments = bundle
                    if (activity is SelectPersonActivity) {
                        (activity as SelectPersonActivity).addFragment(fragment, tabTitles[position])
                    }
                }
            }
            else -> {
                fragment = SelectPersonFragment()
                bundle.putString("type", type)
                fragment.arguments = bundle
                if (activity is SelectPersonActivity) {
                    (activity as SelectPersonActivity).addFragment(fragment, tabTitles[position])
                }
            }
        }
    }


    override fun onRefresh() {
        // No data is loaded: the refresh ends at once, including the one started by autoRefresh in
        // onViewCreated.
        requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).finishRefresh()
    }

    override fun onMoveRefreshView(offset: Int) {}

    override fun onMoveTarget(offset: Int) {}

    /**
     * Only fills in the empty view's image and text; dataObserver controls whether it is visible.
     */
    fun showEmptyView() {
        requireView().findViewById<View>(ResourceIds.emptyView).apply {
            findViewById<ImageView>(R.id.imageView)?.let {
                it.setImageResource(R.drawable.empty)
            }
            findViewById<TextView>(R.id.empty_detail)?.let {
                it.text = "暂无联系人"
            }
        }
    }

    /**
     * Unlike the position-2 click, this calls addItem, so it adds rather than toggles; the notify
     * runs in organ mode even when the host is not SelectPersonActivity.
     */
    fun addSelfOrgan() {//单位模式下 选定自己的单位
        if (type == "organ") {
            if (activity is SelectPersonActivity) {
                (activity as SelectPersonActivity).self_organ?.let {
                    (activity as SelectPersonActivity).addItem(it)
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        isViewInflated = false
        // The first inflated view is kept and returned for every later view creation in this
        // fragment's life.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recyclerview_with_swip, group, false)
            isViewInflated = true
        }
        return rootView
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        if (isViewInflated) {
            //recyclerView
            requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).apply {
                layoutManager = LinearLayoutManager(activity!!)
                val header = LayoutInflater.from(activity!!).inflate(R.layout.layout_contact_home_header, requireView().findViewById<RecyclerView>(ResourceIds.recyclerView), false)
                // The IME search action opens PersonSearchActivity with the mode, the typed
                // keyword and the host's current selection, started from the host activity with
                // request code 1001; the event is consumed only when that launch happens.
                header.findViewById<EditText>(R.id.nav_edit).setOnEditorActionListener { view, actionId, keyEvent ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH && activity is SelectPersonActivity) {
                        val intent = Intent(activity!!, PersonSearchActivity::class.java)
                        intent.putExtra("type", type)
                        intent.putExtra("keyword", view.text.toString())
                        intent.putParcelableArrayListExtra("data", (activity as SelectPersonActivity).selectedList)
                        activity?.startActivityForResult(intent, 1001)
                        true
                    } else false
                }
                header.findViewById<View>(R.id.nav_edit).let {
                    (it as EditText).setHint(if (SelectItemMapper.normalizeType(type) == "person") "姓名/手机号" else "单位名")
                }

                requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).add10dpItemDecoration(activity!!)
                // Qualified: inside apply, a bare "adapter" would be the RecyclerView's own adapter
                this@ContactHomeFragment.adapter = OrganMenuAdapter(activity!!, tabTitles, type)
                this@ContactHomeFragment.adapter?.setListener(this@ContactHomeFragment)
                // The observer goes on the inner menu adapter, so the wrapper's header is not what
                // triggers it.
                this@ContactHomeFragment.adapter?.registerAdapterDataObserver(dataObserver)
                val headerAdapter = HeaderFooterAdapter(this@ContactHomeFragment.adapter!!)
                requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).adapter = headerAdapter
                // The header is added after the wrapper is attached to the RecyclerView.
                headerAdapter.addHeader(header)
            }
            showEmptyView()
            requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).apply {
                setOnPullListener(this@ContactHomeFragment)
                // Together with onRefresh, this only starts a refresh that finishes immediately.
                autoRefresh()
            }
        }
    }
}
