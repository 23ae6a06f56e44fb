/*
 * Shows the list of users that the getUserList service returns for the receiveId passed in the
 * intent, with one FastAdapter item per user. initViews reads the id, sets up the toolbar,
 * registers this activity as the pull listener, builds the adapter chain and then asks the refresh
 * layout to refresh. onRefresh clears the items and starts a job that runs loadList and then ends
 * the refresh animation.
 */
package cn.brilelix.goa.home.meeting.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import com.blankj.utilcode.util.ToastUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.meeting.model.FeedUserModel
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_metting.*
import retrofit2.await

class UnitFeedUserActivity : BaseActivity(), RefreshListener {

    override fun layoutId(): Int {
        return R.layout.activity_metting
    }

    /**
     * Stays 0 when the intent has no "receiveId" extra, and is sent to the service as
     * "originalId".
     */
    private var receiveId = 0
    lateinit var itemAdapter: ItemAdapter<IItem<out RecyclerView.ViewHolder>>
    lateinit var adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>

    /**
     * Always asks for the first page of 15 users, and null data adds nothing. HTTP errors show a
     * toast with the code and message, while any other failure only prints its stack trace, so the
     * list stays empty.
     */
    suspend fun loadList() {
        try {
            val params = HashMap<String, String>()
            params["originalId"] = receiveId.toString()
            params["pageIndex"] = "0"
            params["pageSize"] = "15"
            val wrapper =
                RetrofitClients.createDevService().getUserList(params)
                    .await()
            wrapper.data?.let {
                for (user in it) {
                    itemAdapter.add(FeedUserModel(user))
                }
            }
        } catch (e: retrofit2.HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()

        }
    }


    override fun initViews() {
        receiveId = intent.getIntExtra("receiveId", 0)
        toolbar_title.text = "参会名单"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE
        refresh_layout.setOnPullListener(this@UnitFeedUserActivity)
        itemAdapter = ItemAdapter()
        adapter = FastAdapter.with(itemAdapter)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Comes after itemAdapter is assigned, because onRefresh clears that adapter.
        refresh_layout.autoRefresh()
    }

    fun loadData(){
        createNewJob {
            loadList()
            // Runs whether or not loading succeeded, since loadList catches every Throwable.
            refresh_layout.finishRefresh()

        }
    }

    override fun onRefresh() {
        // Clearing first keeps repeated pulls from adding the same users twice.
        itemAdapter.clear()
        loadData()
    }
}
