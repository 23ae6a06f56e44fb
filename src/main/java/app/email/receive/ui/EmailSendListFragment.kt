/*
 * Shows the user's sent mail as a paged, swipeable list and lets them open, resend, recall or
 * delete each entry. Refresh, resume, search and load-more all go through loadData, which runs
 * getMailOutboxList inside launchJob, then notifies the adapter and ends the refresh animation.
 * The page number and the emails list are shared state: a refresh resets the page to 0, load-more
 * advances it, and a failed fetch steps it back. Delete and recall remove a single row locally,
 * and the adapter observer toggles the empty view. initViews runs from onViewCreated and must come
 * before any load, because the adapter and refresh layout are null until then.
 */
package app.email.receive.ui

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.fragment.SearchFragment
import app.common.listener.OnItemChildClickListener
import app.common.listener.OnItemClickListener
import app.email.adapter.SentEmailAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import app.search.empty.EmptySearchView
import app.ui.common.addDefaultItemDecoration
import app.ui.common.setLoadMoreListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.home.email.activity.EmailDetailActivity
import cn.brilelix.goa.home.email.activity.SendEmailActivity
import cn.brilelix.goa.home.email.model.EmailItem
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R
import cn.brilelix.swiprecyclerview.SwipeMenuLayout
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

class EmailSendListFragment : SearchFragment(), RefreshListener, OnItemChildClickListener, OnItemClickListener {

    private var refreshLayout: LSPullRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SentEmailAdapter? = null
    /**
     * Handed to SentEmailAdapter in initViews. Every change made here is followed by an adapter
     * notification, and positions from click callbacks index straight into it.
     */
    private val emails = ArrayList<EmailItem>()
    /**
     * Zero-based page sent to the server. Page 0 replaces the list, and any later page appends to
     * it.
     */
    private var pageIndex = 0
    private var cache: HashMap<*, *>? = null

    // Shows the empty view while the adapter has no items
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        // Reached through notifyDataSetChanged in loadData. With 0 items the result view replaces
        // the list, otherwise the list is shown.
        override fun onChanged() {
            super.onChanged()
            recyclerView?.adapter?.let {
                if (it.itemCount == 0) {
                    getResultView()?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                } else {
                    getResultView()?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                }
            }
        }

        // Row removals from delete or recall do not call onChanged on their own, so they are
        // forwarded here. Removing the last email therefore brings up the empty view.
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            onChanged()
        }
    }

    override fun onMoveTarget(offset: Int) {

    }

    override fun onMoveRefreshView(offset: Int) {

    }

    /**
     * Reloads every time the fragment resumes, so changes made in the send or detail screens show
     * up on return.
     */
    override fun onResume() {
        super.onResume()
        refreshLayout?.autoRefresh()
        loadData()
    }

    /**
     * Any child click closes the swipe menu afterwards, even when the view id matches none of the
     * cases.
     */
    override fun onItemChildClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        when (view.id) {
            R.id.recall -> {
                showRecallDialog(position)
            }
            R.id.send -> {
                // Resending opens the composer in MODE_NEW with the whole sent item as its data.
                val intent = Intent(activity!!, SendEmailActivity::class.java)
                intent.putExtra("type", SendEmailActivity.MODE_NEW)
                intent.putExtra("data", emails[position])
                startActivity(intent)
            }
            R.id.delete -> {
                showDeleteDialog(position)
            }
        }

        (viewHolder.itemView as? SwipeMenuLayout)?.closeMenu()
    }

    /**
     * The detail screen is told it shows an outgoing mail and receives only the sendId.
     */
    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        val intent = Intent(activity, EmailDetailActivity::class.java)
        intent.putExtra("type", EmailDetailActivity.TYPE_OUT)
        intent.putExtra("id", emails[position].sendId)
        startActivity(intent)
    }

    /**
     * Resetting to page 0 makes getMailOutboxList clear the list before adding results, instead of
     * appending.
     */
    override fun onRefresh() {
        pageIndex = 0
        loadData()
    }

    /**
     * Outside search mode the empty view shows a fixed "no sent mail" text. In search mode it is
     * bound to the current keyword.
     */
    fun updateEmptyView12() {
        if (!isFromSearch) {
            getResultView()?.findViewById<TextView>(R.id.empty_detail)?.text = "暂无发件"
            getResultView()?.findViewById<TextView>(R.id.empty_text)?.visibility = View.GONE
        } else {
            getResultView()?.let { EmptySearchView.bindView(keyword, it) }
        }
    }

    private fun loadData() {
        // In search mode with an empty keyword no request is made, but the refresh is still
        // finished so the spinner stops.
        if (activity != null && (keyword.isNotEmpty() || !isFromSearch)) {
            launchJob {
                getMailOutboxList()
                // Runs after a failed fetch too. In that case it only redraws the unchanged list.
                adapter?.notifyDataSetChanged()
                adapter?.keyword = keyword
                refreshLayout?.finishRefresh()
            }
        } else {
            refreshLayout?.finishRefresh()
        }
    }

    fun showDeleteDialog(position: Int) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("确认删除")
        builder.setMessage("确定删除该邮件吗？")
        builder.setPositiveButton("确定") { dialog, _ ->
            dialog.dismiss()
            // deleteEmail catches every failure except cancellation, so dismissDialog is reached unless the job is cancelled.
            launchJob {
                showDialog()
                deleteEmail(position)
                dismissDialog()
            }
        }

        builder.setNegativeButton("取消") { dialog, _ ->
            dialog.dismiss()
        }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    fun showRecallDialog(position: Int) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("确认撤回")
        builder.setMessage("确定撤回该邮件吗？")
        builder.setPositiveButton("确定") { dialog, _ ->
            dialog.dismiss()
            // recallEmail catches every failure except cancellation, so dismissDialog is reached unless the job is cancelled.
            launchJob {
                showDialog()
                recallEmail(position)
                dismissDialog()
            }
        }

        builder.setNegativeButton("取消") { dialog, _ ->
            dialog.dismiss()
        }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Status 1 means the server deleted the mail. The row is then removed locally instead of
     * reloading the page. Any other status shows the server's desc text.
     */
    suspend fun deleteEmail(position: Int) {
        try {
            val params = HashMap<String, String>()
            // The server key is "sendIds" and holds a single id here.
            params["sendIds"] = emails[position].sendId.toString()

            val response = RetrofitClients.createDevService().deleteOutEmail(params).await()

            when (response.status) {
                1 -> {
                    ToastUtils.showShort("已删除")
                    emails.removeAt(position)
                    adapter?.notifyItemRemoved(position)
                }
                else -> {
                    ToastUtils.showShort(response.desc)
                }
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine stops. This skips the dismissDialog call
            // in showDeleteDialog.
            if (e is CancellationException) throw e
            e.printStackTrace()
            ToastUtils.showLong("网络错误，请稍后重试")
        }

    }

    /**
     * Same flow as deleteEmail, but it calls revokeSendFile with the key "sendId". A recalled mail
     * also leaves the list.
     */
    suspend fun recallEmail(position: Int) {
        try {
            val params = HashMap<String, String>()
            params["sendId"] = emails[position].sendId.toString()

            val response = RetrofitClients.createDevService().revokeSendFile(params).await()

            when (response.status) {
                1 -> {
                    ToastUtils.showShort("已撤回")
                    emails.removeAt(position)
                    adapter?.notifyItemRemoved(position)
                }
                else -> {
                    ToastUtils.showShort(response.desc)
                }
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            // Rethrowing cancellation lets the job end. It skips the toast and the dismissDialog
            // that follows in showRecallDialog.
            if (e is CancellationException) throw e
            e.printStackTrace()
            ToastUtils.showLong("网络错误，请稍后重试")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString("type")
    }

    fun initViews(contentView: View) {
        // The result view must be set before updateEmptyView12 and the data observer use
        // getResultView.
        setResultView(contentView.findViewById(R.id.emptyView))
        refreshLayout = contentView.findViewById(R.id.refresh_layout)
        recyclerView = contentView.findViewById(R.id.recyclerView)

        refreshLayout?.setOnPullListener(this)
        recyclerView?.apply {
            // Advances the page before loading. If the fetch fails, getMailOutboxList steps it
            // back, so the next scroll retries the same page.
            setLoadMoreListener {
                pageIndex++
                loadData()
            }
        }
        recyclerView?.layoutManager = LinearLayoutManager(activity)

        recyclerView?.addDefaultItemDecoration(activity!!)

        // The observer is registered before the first notify, so the empty view is right from the
        // first load on.
        adapter = SentEmailAdapter(activity!!, emails).apply {
            registerAdapterDataObserver(dataObserver)
            itemClickListener = this@EmailSendListFragment
            itemChildClickListener = this@EmailSendListFragment
        }

        recyclerView?.adapter = adapter

        updateEmptyView12()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_recyclerview_with_swip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    /**
     * Requests 10 items per page, filtered by the search keyword as fileTitle. For example, a
     * page-0 success with 7 items replaces the list with those 7. A failure on page 2 sets
     * pageIndex back to 1. A success whose data is null leaves both the list and the page
     * unchanged.
     */
    suspend fun getMailOutboxList() {
        try {
            val params = HashMap<String, String>()
            params["pageIndex"] = pageIndex.toString()
            params["pageCount"] = "10"
            params["fileTitle"] = keyword

            val response = RetrofitClients.createDevService().getMailOutboxList(params).await()

            when (response.status) {
                1 -> {
                    response.data?.data?.let {
                        // Clearing only after a successful response keeps the old rows visible
                        // when a refresh fails.
                        if (pageIndex == 0) emails.clear()
                        emails.addAll(it)

                    }
                }
                else -> {
                    // Undoes the load-more increment, so a rejected page is not skipped. Page 0 is
                    // never decremented.
                    if (pageIndex > 0) pageIndex--
                    ToastUtils.showShort(response.desc)
                }
            }
        } catch (e: HttpException) {
            if (pageIndex > 0) pageIndex--
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")

        } catch (e: Throwable) {
            e.printStackTrace()
            // The page is stepped back before checking for cancellation, so a cancelled load-more
            // also restores the previous page.
            if (pageIndex > 0) pageIndex--
            if (e is CancellationException) throw e
            ToastUtils.showLong("网络错误，请稍后重试")
        }

    }

    override fun search(keyWord: String) {
        super.search(keyWord)
        // Starts the refresh animation for the new keyword set by the superclass.
        refreshLayout?.autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache is tied to view destruction, not to the fragment itself.
        clearData()
    }

    override fun clearData() {
        cache?.clear()
    }

}
