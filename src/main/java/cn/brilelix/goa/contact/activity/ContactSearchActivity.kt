/*
 * Searches contacts by keyword and shows the results a page at a time in a pull-to-refresh list,
 * where a tap opens a contact's details and a child tap adds or removes it as a common contact.
 * initViews reads groupId, wires every view through initListeners, and starts a refresh when a
 * keyword is already set. Refresh, the keyboard search action and load-more each set or advance
 * pageIndex and then call search, which runs requestSearch in a job before stopping the spinner
 * and notifying the adapter. contactList is the same list object the adapter was built with, so
 * every clear or add only shows up after a notify call.
 */
package cn.brilelix.goa.contact.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contact.adapter.ContactSearchAdapter
import app.network2.RetrofitClients
import app.ui.common.addDefaultItemDecoration
import app.common.listener.OnItemChildClickListener
import app.common.listener.OnItemClickListener
import app.ui.common.setLoadMoreListener
import app.search.empty.EmptySearchView
import app.pick.callback.RefreshListener
import cn.brilelix.goa.base.activity.BaseSearchActivity
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import cn.brilelix.swiprecyclerview.SwipeMenuLayout
import com.blankj.utilcode.util.ToastUtils
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

class ContactSearchActivity : BaseSearchActivity(), RefreshListener, OnItemChildClickListener,
        OnItemClickListener {
    /**
     * Built in initListeners, so it stays null until then and every use goes through a safe call.
     */
    private var adapter: ContactSearchAdapter? = null
    /**
     * Zero-based page sent to the server; page 0 replaces contactList on success. For example,
     * load-more moves it from 0 to 1, and a failed request moves it back to 0 so the next
     * load-more asks for page 1 again.
     */
    private var pageIndex: Int = 0
    /**
     * Read from the "groupId" intent extra; 0 selects the general search endpoint and any other
     * value selects the group list endpoint.
     */
    private var groupId: Int = 0
    /**
     * Shared by reference with the adapter, which sees changes only after a notify call.
     */
    private var contactList = ArrayList<ContactItem>()


    // Shows the empty view instead of the list while the adapter has no items.
    private inner class AdapterDataObserver : RecyclerView.AdapterDataObserver() {

        // Only onChanged is overridden, so notifyDataSetChanged updates the empty view but
        // notifyItemChanged does not.
        override fun onChanged() {
            super.onChanged()
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            // Does nothing until the recycler view has an adapter attached.
            val listAdapter = recyclerView?.adapter ?: return
            if (listAdapter.itemCount == 0) {
                findViewById<View>(R.id.emptyView)?.visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
            } else {
                findViewById<View>(R.id.emptyView)?.visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Kept in a field so onDestroy can unregister the same instance that initListeners registered.
     */
    private val adapterDataObserver = AdapterDataObserver()

    /**
     * Fetches page pageIndex for keyword and merges it into contactList, clearing the list first
     * on page 0; any failure rolls pageIndex back by one and shows a toast.
     */
    private suspend fun requestSearch() {
        try {
            val params = HashMap<String, String>()
            params["pageIndex"] = pageIndex.toString()
            // Page size is fixed at 10 for both endpoints.
            params["pageSize"] = "10"
            params["name"] = keyword
            if (groupId != 0) {
                params["groupId"] = groupId.toString()
                params["groupContentType"] = "0"
                // Group search posts the same params plus the group fields to a fixed path.
                val result = RetrofitClients.createDevService().getContactList("/mobile/getListPage4List", params).await()
                if (result?.status == 1) {
                    if (pageIndex == 0) {
                        contactList.clear()
                    }
                    val list = result.data
                    // A null or empty page leaves the list unchanged.
                    if (list?.isEmpty() == false) {
                        contactList.addAll(list)
                    }
                } else {
                    pageIndex--
                    ToastUtils.showShort(result?.desc)
                }
            } else {
                val result = RetrofitClients.createDevService().searchContact(params).await()
                if (result?.status == 1) {
                    if (pageIndex == 0) {
                        contactList.clear()
                    }
                    val list = ArrayList<ContactItem>()
                    // The general search nests its items under data.data, and contacts whose
                    // contactType is "OUT_SYSTEM" are dropped.
                    result.data?.data?.forEach { item ->
                        if (item.contactType != "OUT_SYSTEM") {
                            list.add(item)
                        }
                    }
                    list.forEach {
                        contactList.add(it)
                    }
                } else {
                    pageIndex--
                    ToastUtils.showShort(result?.desc)
                }
            }
        } catch (e: HttpException) {
            pageIndex--
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            // Cancellation is rethrown instead of being treated as a failed page, so pageIndex
            // keeps its value.
            if (e is CancellationException) throw e
            e.printStackTrace()
            pageIndex--
            ToastUtils.showShort("请求失败")
        }
    }

    override fun onMoveRefreshView(distance: Int) {

    }

    /**
     * Pull-to-refresh restarts from the first page; requestSearch clears the old rows only once
     * that page succeeds.
     */
    override fun onRefresh() {
        pageIndex = 0
        search()
    }

    override fun onMoveTarget(distance: Int) {

    }

    override fun layoutId(): Int {
        return R.layout.activity_contact_search
    }

    /**
     * With no keyword the cancel button closes the screen; otherwise it clears the keyword, the
     * edit box and the results and stays open.
     */
    private fun resetSearch() {
        if (TextUtils.isEmpty(keyword)) {
            finish()
        } else {
            keyword = ""
            findViewById<EditText>(R.id.nav_edit).setText("")
            contactList.clear()
            adapter?.notifyDataSetChanged()
        }
    }

    private fun updateEmptyView() {
        val emptyView = findViewById<View>(R.id.emptyView)
        // Bound once during setup with whatever keyword is current at that moment.
        EmptySearchView.bindView(keyword, emptyView)
    }

    private fun initListeners() {
        val bottomLayout = findViewById<RelativeLayout>(R.id.bottom_layout)
        bottomLayout.visibility = View.GONE
        findViewById<ImageButton>(R.id.nav_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.nav_cancel).setOnClickListener { resetSearch() }
        // The keyboard search action clears the old rows at once and then loads page 0 for the
        // typed text.
        findViewById<EditText>(R.id.nav_edit).setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = textView.text.toString()
                hideKeyboard(findViewById<ImageButton>(R.id.nav_back).windowToken)
                pageIndex = 0
                contactList.clear()
                adapter?.notifyDataSetChanged()
                search()
                true
            } else {
                false
            }
        }
        findViewById<LSPullRefreshLayout>(R.id.refresh_layout).setOnPullListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addDefaultItemDecoration(this)
        // The page is advanced before search, which undoes the step if the request fails.
        findViewById<RecyclerView>(R.id.recyclerView).setLoadMoreListener {
            pageIndex += 1
            search()
        }
        adapter = ContactSearchAdapter(this, contactList)
        // Registered before the adapter is attached, so the first notifyDataSetChanged already
        // toggles the empty view.
        adapter?.registerAdapterDataObserver(adapterDataObserver)
        adapter?.childListener = this
        adapter?.itemListener = this
        updateEmptyView()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initViews() {
        groupId = intent.getIntExtra("groupId", 0)
        setSupportActionBar(findViewById<TintToolbar>(R.id.toolbar))
        initListeners()
        // A keyword set in advance is shown in the edit box with the cursor at its end, and a
        // refresh is then started.
        if (keyword.isNotEmpty()) {
            findViewById<EditText>(R.id.nav_edit).setText(keyword)
            findViewById<EditText>(R.id.nav_edit).setSelection(keyword.length)
            findViewById<LSPullRefreshLayout>(R.id.refresh_layout).autoRefresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.unregisterAdapterDataObserver(adapterDataObserver)
    }

    override fun onItemChildClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        // Only the changed row is notified once the toggle finishes; the swipe menu below closes
        // right away without waiting for the job.
        createNewJob {
            deleteOrAdd(position)
            adapter?.notifyItemChanged(position)
            findViewById<LSPullRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }
        val itemView = viewHolder.itemView
        if (itemView is SwipeMenuLayout) {
            itemView.closeMenu()
        }
    }

    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        // The clicked position indexes contactList, and that contact's personId is passed as the
        // "id" extra.
        if (contactList.isNotEmpty()) {
            val intent = Intent(this, ContactInfoActivity::class.java)
            intent.putExtra("id", contactList[position].personId)
            startActivity(intent)
        }
    }

    override fun search() {
        // Notifying first makes any rows the caller just cleared disappear even when the keyword
        // check fails.
        adapter?.notifyDataSetChanged()
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showShort("关键字不能为空")
        } else {
            createNewJob {
                requestSearch()
                // requestSearch catches every error except cancellation, so the refresh spinner
                // is stopped here unless the job was cancelled.
                findViewById<LSPullRefreshLayout>(R.id.refresh_layout).finishRefresh()
                adapter?.notifyDataSetChanged()
                adapter?.setKeyword(keyword)
            }
        }
    }

    // Adds the contact to the common contacts, or removes it when it is already there.
    private suspend fun deleteOrAdd(position: Int) {
        // When isCommon is 1, the contact's id is posted to delContact; otherwise its userId is
        // posted to addInSystemContact, with groupId "1" in both cases. On status 1 the local flag
        // is flipped, for example 1 becomes 0 after a removal, so the caller's notifyItemChanged
        // redraws the row.
        try {
            val map = LinkedHashMap<String, String>()
            map["groupId"] = "1"
            var url = "/addressbook/addInSystemContact"
            if (contactList[position].isCommon == 1) {
                url = "/addressbook/delContact"
                map["ids"] = contactList[position].id.toString()
            } else {
                map["ids"] = contactList[position].userId.toString()
            }
            val result = RetrofitClients.createDevService().addorDeleteContact(url, map).await()
            if (result?.status == 1) {
                if (contactList[position].isCommon == 1) {
                    ToastUtils.showShort("已移出")
                    contactList[position].isCommon = 0
                } else {
                    ToastUtils.showShort("已添加")
                    contactList[position].isCommon = 1
                }
            } else {
                ToastUtils.showShort(result?.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            // Errors other than HttpException are only printed and give no toast, so the item
            // keeps its old isCommon value.
            e.printStackTrace()
        }
    }
}
