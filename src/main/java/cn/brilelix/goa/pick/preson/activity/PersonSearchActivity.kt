/*
 * Searches people or units by keyword through a paged network request and lets the user pick
 * results into a selection list, which is returned to the caller as the activity result. initViews
 * reads the organ, type, mode, earlier selection and limit from the launching intent, wires the
 * views, and starts a refresh if the intent carries a keyword. Each search runs inside
 * createNewJob: requestSearch replaces searchResults on page 0, appends to it on later pages, and
 * rolls pageIndex back on failure, after which the adapter is redrawn. Selection is matched by
 * item id, and every finish hands selectedList back with RESULT_OK.
 */
package cn.brilelix.goa.pick.preson.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import app.network2.RetrofitClients
import app.pick.adapter.PersonOrganAdapter
import app.pick.callback.RefreshListener
import app.pick.convert.SelectItemMapper
import app.ui.common.addDefaultItemDecoration
import app.ui.common.setLoadMoreListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_contact_search.*
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

class PersonSearchActivity : BaseActivity(), RefreshListener, OnItemClickListener {


    private var adapter: PersonOrganAdapter? = null
    private val emptyViewObserver = EmptyViewObserver()

    /**
     * The empty view starts hidden while no keyword is set; after that, EmptyViewObserver switches
     * it by item count.
     */
    fun updateEmptyView() {

        empty_detail.text = "暂无联系人"
        empty_text.visibility = View.GONE

        emptyView.visibility = if (keyword.isEmpty())
            View.GONE
        else
            View.VISIBLE

    }

    /**
     * Reacts only to onChanged, which each notifyDataSetChanged here fires: an empty adapter shows
     * the empty view and hides the list, and a non-empty one does the reverse. It is registered in
     * setupViews and unregistered in onDestroy.
     */
    private inner class EmptyViewObserver : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            val recyclerAdapter = recyclerView?.adapter
            if (recyclerAdapter != null) {
                if (recyclerAdapter.itemCount == 0) {
                    emptyView?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                } else {
                    emptyView?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 0 means no organ filter, because requestSearch sends organId only when it is nonzero.
     */
    private var organId: Int = 0
    /**
     * Read only by updateConfirmButton for the label; 0 means the label shows no limit.
     */
    private var maxSelectCount = 0
    /**
     * Zero-based page. Load-more raises it before the request, and any failed request lowers it
     * again.
     */
    private var pageIndex = 0
    private var searchResults = ArrayList<SelectItem>()
    private var keyword = ""
    /**
     * Normalized by SelectItemMapper both for the request type and to choose the input hint.
     */
    private var searchType = "crossDepUser"

    private var mode = SelectPersonActivity.MODE_MULT
    private var selectedList = ArrayList<SelectItem>()

    override fun onDestroy() {
        super.onDestroy()
        adapter?.unregisterAdapterDataObserver(emptyViewObserver)
    }

    override fun layoutId(): Int {
        return R.layout.activity_contact_search
    }

    /**
     * Every exit path goes through here (back, confirm, and clearSearch with no keyword), so the
     * caller always receives the current selection under "data".
     */
    override fun finish() {
        val data = Intent()
        data.putParcelableArrayListExtra("data", selectedList)
        setResult(Activity.RESULT_OK, data)
        super.finish()
    }

    override fun initViews() {
        organId = intent.getIntExtra("organId", 0)
        searchType = intent.getStringExtra("type") ?: searchType
        mode = intent.getIntExtra("mode", mode)
        // Earlier picks are copied in so their rows show as selected and they stay in the returned
        // list.
        val selectDataList = intent.getParcelableArrayListExtra<SelectItem>("data")
        if (selectDataList != null && !selectDataList.isEmpty()) {
            selectedList.addAll(selectDataList)
        }
        maxSelectCount = intent.getIntExtra(SelectPersonActivity.MAX_KEY, 0)

        // Single mode overrides any passed limit, so the label reads n/1.
        if (mode == SelectPersonActivity.MODE_SIGNLE) {
            maxSelectCount = 1
        }


        setSupportActionBar(toolbar)
        setupViews()
        // setupViews must run first so the edit box, adapter and pull listener exist before an
        // intent keyword triggers autoRefresh.
        val keyword = intent.getStringExtra("keyword") ?: ""
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = intent.getStringExtra("keyword") ?: ""
            nav_edit.setText(this.keyword)
            nav_edit.setSelection(this.keyword.length)

            refresh_layout.autoRefresh()
        }
    }

    fun setupViews() {
        nav_edit.hint = if (SelectItemMapper.normalizeType(searchType) == "person")
            "姓名/手机号"
        else
            "单位名"
        nav_back.setOnClickListener {
            finish()
        }
        nav_cancel.setOnClickListener { clearSearch() }
        // Only the IME search action restarts at page 0 with the typed text. Other actions return
        // false so their default handling still runs.
        nav_edit.setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = v.text.toString()
                pageIndex = 0
                hideKeyboard(nav_back.windowToken)
                search()
                true
            } else {
                false
            }
        }
        refresh_layout.setOnPullListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Advances the page, and requestSearch appends the result; on failure requestSearch steps
        // the page back so the next scroll retries it.
        recyclerView.setLoadMoreListener {
            pageIndex += 1
            search()
        }
        recyclerView.addDefaultItemDecoration(this)
        adapter = PersonOrganAdapter(this, searchResults, searchType)
        adapter?.setListener(this)
        // Runs before the observer is registered, so the initial state depends only on whether a
        // keyword is set.
        updateEmptyView()
        adapter?.registerAdapterDataObserver(emptyViewObserver)
        adapter?.setShowUnitName(true)
        recyclerView.adapter = adapter

        updateConfirmButton()
        // Each selectable result goes through addItem. In single mode every add clears the list
        // first, so only the last result stays selected.
        selectAll.setOnClickListener {
            addAllItem(ArrayList(searchResults.filter { it.canSelected }))
            adapter?.notifyDataSetChanged()
        }
        confirm.setOnClickListener {
            if (selectedList.isEmpty()) {
                ToastUtils.showShort("至少选择一个")
            } else {
                finish()
            }
        }

    }

    /**
     * With no keyword this acts as back and finishes. Otherwise it empties the text and results,
     * and the redraw lets the observer show the empty view.
     */
    fun clearSearch() {
        if (TextUtils.isEmpty(keyword)) {
            finish()
        } else {
            keyword = ""
            nav_edit.setText("")
            searchResults.clear()
            adapter?.notifyDataSetChanged()
        }
    }

    fun containsItem(item: SelectItem): Boolean {
        val filterItems = selectedList.filter { it.id == item.id }
        return !filterItems.isEmpty()
    }

    /**
     * Any entry with the same id is dropped first, so ids stay unique. In single mode the list is
     * then cleared, so picking A and then B leaves [B].
     */
    fun addItem(item: SelectItem) {
        val filterItems = selectedList.filter { it.id == item.id }
        if (!filterItems.isEmpty()) {
            selectedList.remove(filterItems[0])
        }
        if (mode == SelectPersonActivity.MODE_SIGNLE) {
            selectedList.clear()

        }
        selectedList.add(item)
        updateConfirmButton()

    }

    /**
     * Removing the first id match is enough, because addItem keeps ids unique.
     */
    fun removeItem(item: SelectItem) {
        if (containsItem(item)) {
            val filterItems = selectedList.filter { it.id == item.id }
            selectedList.remove(filterItems[0])
        }
        updateConfirmButton()
    }


    fun addOrRemoveItem(item: SelectItem) {
        if (containsItem(item)) {
            removeItem(item)

        } else {
            addItem(item)
        }
    }

    fun addAllItem(list: ArrayList<SelectItem>) {
        for (item in list) {
            addItem(item)
        }
    }

    /**
     * For example, 3 selected with a limit of 5 shows 确定(3/5), and 3 selected with a limit of 0
     * shows 确定(3).
     */
    @SuppressLint("SetTextI18n")
    fun updateConfirmButton() {
        if (maxSelectCount == 0) {
            confirm.text = "确定(${selectedList.size})"
        } else {
            confirm.text = "确定(${selectedList.size}/$maxSelectCount)"
        }

    }

    /**
     * Toggles selection only for rows marked canSelected. The whole adapter is redrawn so the
     * checked state of every row updates.
     */
    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        if (searchResults.isEmpty()) return
        if (searchResults[position].canSelected) {

            if (!containsItem(searchResults[position])) {
                addItem(searchResults[position])

            } else {
                removeItem(searchResults[position])
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onRefresh() {
        pageIndex = 0;
        search()
    }

    override fun onMoveRefreshView(offset: Int) {

    }

    override fun onMoveTarget(offset: Int) {

    }

    /**
     * With an empty keyword no request is made, and the refresh indicator is still stopped so it
     * doesn't spin forever. Inside the job, the adapter is notified only after requestSearch has
     * updated searchResults.
     */
    fun search() {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showShort("关键字不能为空")
            refresh_layout.finishRefresh()
            return
        }
        createNewJob {
            showLoadingDialog();
            requestSearch();
            hideLoadingDialog();
            refresh_layout.finishRefresh();
            adapter?.notifyDataSetChanged()
            adapter?.setKeyword(keyword)
        }

    }


    /**
     * Sends page size 10, and status 1 means success. A null data page or a null item list leaves
     * searchResults unchanged. For example, load-more from page 2 requests page 3, and a non-1
     * status or exception sets pageIndex back to 2.
     */
    suspend fun requestSearch() {
        try {
            val params = HashMap<String, String>()
            if (organId != 0) {
                params["organId"] = organId.toString()
            }
            params["type"] = SelectItemMapper.normalizeType(searchType)

            params["name"] = keyword
            params["pageIndex"] = pageIndex.toString()
            params["pageSize"] = 10.toString()
            val response = RetrofitClients
                    .createDevService()
                    .searchPerson(params)
                    .await()
            if (response.status == 1) {
                val pageParam = response.data
                pageParam?.let {
                    val items = pageParam.data
                    items?.let {
                        if (pageIndex == 0) {
                            searchResults.clear()
                        }
                        if (!items.isEmpty()) {
                            items.forEach {
                                val selectItem =SelectItemMapper.toSelectItem(it,searchType)
                                searchResults.add(selectItem)
                            }

                        }

                    }
                }

            } else {
                pageIndex -= 1;
                ToastUtils.showShort(response.desc)
            }
        } catch (e: HttpException) {
            pageIndex -= 1;
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            // Cancellation is rethrown so a cancelled job is neither reported as a failed request
            // nor allowed to change pageIndex.
            if (e is CancellationException) throw e
            pageIndex -= 1;
            e.printStackTrace()
            ToastUtils.showLong("请求失败：${e.message}")
        }
    }


}
