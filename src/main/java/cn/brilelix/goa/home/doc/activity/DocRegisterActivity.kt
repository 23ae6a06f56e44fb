/*
 * Lists document packages for the receiveDoc module and opens the detail screen for a chosen
 * process of a package. initViews stores receiveDocumentId and calls setupList, which attaches the
 * adapter over packageItems, a header and the refresh listener, then starts an automatic refresh.
 * Both pull-to-refresh and load-more go through onRefresh to loadData. That call refetches the
 * whole list into packageItems in place and notifies the adapter.
 */
package cn.brilelix.goa.home.doc.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.listener.HeaderFooterAdapter
import app.ui.common.setLoadMoreListener
import app.doc.adapter.PackageListAdapter
import app.doc.detail.BaseDocListFragment
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.doc.model.PackageItem
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_recyclerview_with_refresh.*
import retrofit2.HttpException
import java.util.concurrent.CancellationException
import retrofit2.await

class DocRegisterActivity : BaseActivity(), RefreshListener, PackageListAdapter.OnItemClickListener{

    var adapter: PackageListAdapter? = null
    /**
     * Shared with PackageListAdapter by reference, so it is cleared and refilled rather than
     * replaced.
     */
    var packageItems = arrayListOf<PackageItem>();
    var receiveDocumentId : String? = null

    suspend fun getPackageList() {
        try {
            val args = HashMap<String, String>()
            args["moduleCode"] = "receiveDoc"
            val response : DataWrapper<List<PackageItem>> = RetrofitClients.createDevService().getPackageList(args).await()
            // A status other than 1, or no status at all, shows the server's desc and keeps the
            // previous packageItems.
            if (response.status == null || response.status != 1) {
                ToastUtils.showShort(response.desc)
                return
            }

            val data = response.data
            if (data != null) {
                packageItems.clear()
                packageItems.addAll(data)
            }
        }catch (e : HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        }catch (e : CancellationException) {
            // Rethrown so that cancelling the job stops it, instead of being reported as a load
            // failure.
            throw e
        }catch (e : Throwable) {
            e.printStackTrace()
            ToastUtils.showShort("加载失败：${e.message}")
        }
    }

    fun loadData() {
        // finishRefresh runs even after a failed fetch, since getPackageList catches every error except cancellation.
        createNewJob {
            getPackageList()
            adapter?.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
    }

    /**
     * auto set up recyclerview
     */
    fun setupList() {
        adapter = PackageListAdapter(this, packageItems)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Load-more also calls onRefresh, so reaching the end refetches and replaces the whole
        // list rather than appending a page.
        recyclerView.setLoadMoreListener(this::onRefresh)
        val headerAdapter = HeaderFooterAdapter(adapter)
        recyclerView.adapter = headerAdapter

        var header = LayoutInflater.from(this).inflate(R.layout.doc_register_step1_header, recyclerView, false)
        headerAdapter.addHeader(header);

        adapter?.setOnItemClickListener(this)

        refresh_layout.setOnPullListener(this)
        refresh_layout.autoRefresh()
    }


    override fun initViews() {
        // Kept only to forward to the detail screen on item click.
        receiveDocumentId = intent.getStringExtra("receiveDocumentId")

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "登记"
        nav_search.visibility = View.GONE

        setupList()
    }

    override fun layoutId(): Int {
        return R.layout.activity_recyclerview_with_refresh
    }

    /**
     * position picks the package and childPosition a process in its processList; if that list is
     * null, the processItem extra is null. FLAG_ACTIVITY_CLEAR_TOP closes the activities above an
     * existing DocDetailActivity in the task instead of stacking another one.
     */
    override fun onItemClick(position: Int, childPosition: Int) {
        val intent = Intent(this, DocDetailActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("receiveDocumentId", receiveDocumentId)
        intent.putExtra("type", BaseDocListFragment.TYPE_FOURTH)
        intent.putExtra("processItem", packageItems[position].processList?.get(childPosition))
        startActivity(intent)
    }

    override fun onMoveTarget(currentY: Int) {
    }

    override fun onMoveRefreshView(currentY: Int) {
    }

    override fun onRefresh() {
        loadData()
    }
}
