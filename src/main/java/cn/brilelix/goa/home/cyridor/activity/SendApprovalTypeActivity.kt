/*
 * Shows the list of approval types to pick from when starting a new approval. initViews sets up
 * the toolbar and the RecyclerView with an ApprovalTypeGroupAdapter, then calls getData. getData
 * runs requestList inside the block passed to createNewJob and redraws the adapter afterwards.
 * requestList asks for the mobile package list of module "cyriDor" and hands the result to the
 * adapter, or shows a toast. A local "finished" broadcast closes the screen.
 */
package cn.brilelix.goa.home.cyridor.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import approval.adapter.ApprovalTypeGroupAdapter
import app.network2.RetrofitClients
import app.ui.common.addDefaultItemDecoration
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.activity_send_approval_type.*
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

/**
 * 新建审批，选择审批类型页面。
 * */
class SendApprovalTypeActivity : BaseActivity() {
    private var adapter:ApprovalTypeGroupAdapter? = null

    /**
     * Only the action "finished" calls finish(). Other actions and a null intent fall through the
     * when and do nothing.
     */
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "finished" -> finish()
            }
        }
    }

    override fun layoutId() = R.layout.activity_send_approval_type

    override fun initViews() {
        toolbar_title.text = "协同审批"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)
        adapter = ApprovalTypeGroupAdapter(this)
        recyclerView.adapter = adapter
        getData()
        // Registered here and unregistered in onDestroy, so each initViews call must be matched by
        // one onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, IntentFilter("finished"))
    }

    fun getData() {
        createNewJob {
            requestList()
            // Runs even when status is not 1 or an error was caught, because requestList handles
            // those itself. The list then redraws with what the adapter already holds.
            adapter?.notifyDataSetChanged()
        }
    }

    suspend fun requestList() {
        try {
            val data = hashMapOf("moduleCode" to "cyriDor")
            val result = RetrofitClients.createDevService().getMobilePackageList(data).await()
            // Status 1 means success. If data is null, the adapter keeps its current types.
            if (result.status == 1) {
                result.data?.let {
                    adapter?.setApprovalType(it)
                }
            } else {
                ToastUtils.showShort(result.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            // Cancellation is rethrown so a cancelled job ends quietly instead of showing a "load
            // failed" toast.
            if (e is CancellationException) throw e
            e.printStackTrace()
            ToastUtils.showLong("加载失败：${e.message ?: e.javaClass.simpleName}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver)
    }
}
