/*
 * Shows a contact home screen where one RecyclerView lists a menu section and a list of frequently
 * used contacts, both loaded from the network. The fragment owns both lists and passes them by
 * reference to the adapter, so the request methods fill them in place and the caller then calls
 * notifyDataSetChanged. loadData runs on every resume and on pull-to-refresh. It fetches menus
 * first and contacts second inside one job, then ends the refresh animation. Tapping a row's
 * delete or add button sends a removal request for that contact and closes the row's swipe menu.
 */
package app.contact.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.ui.common.add10dpItemDecoration
import app.base.fragment.TrackedFragment
import app.common.listener.OnItemChildClickListener
import app.contact.adapter.ContactHomeAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import cn.brilelix.goa.contact.activity.ContactSearchActivity
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.goa.contact.model.ContactMenu
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R
import cn.brilelix.swiprecyclerview.SwipeMenuLayout
import com.blankj.utilcode.util.ToastUtils
import retrofit2.HttpException
import retrofit2.await

class ContactHomeFragment : TrackedFragment(),
    RefreshListener, OnItemChildClickListener {

    /**
     * Built in onViewCreated. Every method that calls notifyDataSetChanged relies on it being set
     * by then.
     */
    lateinit var adapter: ContactHomeAdapter
    /**
     * Shared by reference with the adapter, so it is cleared and refilled rather than reassigned.
     * Assigning a new list object would leave the adapter holding the old one.
     */
    var menuList = ArrayList<ContactMenu>()
    var contactList = ArrayList<ContactItem>()

    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Fetches the first page (index 0, size 10) of group 1's contacts. On status 1 the list is
     * cleared before adding, so null data leaves it empty. On any other status the old entries
     * stay and the server's desc is toasted. HTTP errors show their code and message, and other
     * failures are only printed, leaving the list unchanged.
     */
    suspend fun requestUsedList() {
        try {

            val params = mutableMapOf<String, String>()
            params["groupId"] = "1"
            params["groupContentType"] = "0"
            params["pageIndex"] = "0"
            params["pageSize"] = "10"
            val wrapper = RetrofitClients.createDevService()
                .contactUsedList(params).await()
            if (wrapper.status == 1) {
                contactList.clear()
                wrapper.data?.let {
                    contactList.addAll(it)
                }
            } else {
                ToastUtils.showShort(wrapper.desc)
            }

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The delete and add children take the same path through deleteOrAdd. The adapter is redrawn
     * after the request ends, whether it succeeded or not. The swipe menu is closed on every child
     * click, not only these two.
     */
    override fun onItemChildClicked(viewHolder: RecyclerView.ViewHolder, child: View, position: Int) {
        if (child.id == R.id.delete || child.id == R.id.add) {
            launchJob {
                deleteOrAdd(position)
                adapter.notifyDataSetChanged()
            }
        }
        viewHolder.itemView.let {
            if (it is SwipeMenuLayout) {
                it.closeMenu()
            }
        }
    }

    override fun onRefresh() {
        loadData()
    }

    /**
     * The two requests run one after another in the same job, so menus are shown before contacts
     * are requested. Both requests catch their own errors, so finishRefresh is reached even when
     * one fails. The safe call on view covers the fragment having lost its view in the meantime.
     */
    fun loadData() {
        launchJob {
            requestMenuList()
            adapter.notifyDataSetChanged()
            requestUsedList()
            adapter.notifyDataSetChanged()
            view?.findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)?.finishRefresh()
        }
    }

    /**
     * At scrollY 0 the tap starts a refresh. Otherwise it only animates back to the top: for
     * example, scrollY 300 scrolls to 0 without reloading.
     */
    fun scrollToTopOrRefresh() {
        if (view?.findViewById<NestedScrollView>(ResourceIds.scrollView)?.scrollY == 0) {
            requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).autoRefresh()
        } else {
            view?.findViewById<NestedScrollView>(ResourceIds.scrollView)?.smoothScrollTo(0, 0)
        }
    }

    /**
     * RefreshListener requires the pull-offset callbacks, but this screen does nothing with them.
     */
    override fun onMoveTarget(offset: Int) {

    }

    override fun onMoveRefreshView(offset: Int) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragmnet_contact_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast relies on the root of the inflated layout being a ViewGroup.
        addLoadingView(view as ViewGroup)

        requireView().findViewById<ImageButton>(ResourceIds.nav_search).setImageResource(R.drawable.nav_search)
        requireView().findViewById<ImageButton>(ResourceIds.nav_search).setOnClickListener {
            startActivity(Intent(activity!!, ContactSearchActivity::class.java))
        }
        // The click listener stays attached while the button is hidden, so search is reached
        // through the edit field below.
        requireView().findViewById<ImageButton>(ResourceIds.nav_search).visibility = View.GONE
        requireView().findViewById<TextView>(ResourceIds.toolbar_title).text = "通讯录"

        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager = LinearLayoutManager(activity!!)
        adapter = ContactHomeAdapter(activity!!, menuList, contactList)
        adapter.setListener(this)
        // Only the IME search action is consumed and sends the typed text as the keyword extra.
        // Returning false for other actions leaves them to the default handling.
        requireView().findViewById<EditText>(ResourceIds.nav_edit).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val intent = Intent(activity!!, ContactSearchActivity::class.java)
                intent.putExtra("keyword", v.text.toString())
                startActivity(intent)
                true
            } else {
                false
            }
        }

        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).add10dpItemDecoration(activity!!)
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerView).adapter = adapter

        requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).setOnPullListener(this)
        requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).autoRefresh()
    }

    /**
     * Uses the same status, clear and toast handling as requestUsedList, applied to the menu list.
     */
    suspend fun requestMenuList() {
        try {

            val params = mutableMapOf<String, String>()
            params["indicatorId"] = "434266"
            val wrapper = RetrofitClients.createDevService()
                .contactMenuList(params).await()
            if (wrapper.status == 1) {
                menuList.clear()
                wrapper.data?.let {
                    menuList.addAll(it)
                }
            } else {
                ToastUtils.showShort(wrapper.desc)
            }

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the contact at position as ids for group 1 to the delete path. The local row is
     * removed only on status 1, so after a failed request the list still holds the entry.
     */
    suspend fun deleteOrAdd(position: Int) {
        try {
            val params = mutableMapOf<String, String>()
            params["groupId"] = "1"
            params["ids"] = contactList[position].id.toString()
            val wrapper = RetrofitClients.createDevService()
                .addorDeleteContact("/addressbook/delContact", params).await()
            if (wrapper.status == 1) {
                ToastUtils.showShort("已移出")
                contactList.removeAt(position)
            } else {
                ToastUtils.showShort(wrapper.desc)
            }

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Depends on the adapter having been assigned in onViewCreated.
        adapter.refreshCommonSection()
    }
}
