package cn.brilelix.goa.home.meeting.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import c.b.a.a.r
import c.i.a.b
import c.i.a.m
import c.i.a.v.a
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.meeting.model.FeedUserModel
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_metting.*
import retrofit2.await

class UnitFeedUserActivity : BaseActivity(), RefreshListener {

    override fun layoutId(): Int {
        return R.layout.activity_metting
    }

    private var receiveId = 0
    lateinit var itemAdapter: a<m<out RecyclerView.a0>>
    lateinit var adapter: b<m<out RecyclerView.a0>>

    /**
     * Fetches only the first page of up to 15 users. Null data adds nothing, and any failure
     * leaves the list as it was.
     */
    suspend fun loadList() {
        try {
            val params = HashMap<String, String>()
            params["originalId"] = receiveId.toString()
            params["pageIndex"] = "0"
            params["pageSize"] = "15"
            val wrapper =
                RetrofitClients.instance.createDevService().getUserList(params)
                    .await()
            wrapper.data?.let {
                for (user in it) {
                    itemAdapter.a(FeedUserModel(user))
                }
            }
        } catch (e: retrofit2.HttpException) {
            r.a("服务器错误：${e.code()}， ${e.message()}")
        } catch (throwable: Throwable) {
            throwable.printStackTrace()

        }
    }


    override fun initViews() {
        // A missing extra yields 0, which this screen still sends as originalId.
        receiveId = intent.getIntExtra("receiveId", 0)
        toolbar_title.text = "参会名单"
        setSupportActionBar(toolbar)
        supportActionBar?.d(true)
        nav_search.visibility = View.GONE
        refresh_layout.setOnPullListener(this@UnitFeedUserActivity)
        // itemAdapter is lateinit, so it must be assigned before any refresh reaches loadList.
        itemAdapter = a()
        adapter = b.a(itemAdapter)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        refresh_layout.b()
    }

    fun loadData(){
        createNewJob {
            loadList()
            // Runs even after a failed request, because loadList catches every exception.
            refresh_layout.g()

        }
    }

    override fun onRefresh() {
        itemAdapter.d()
        loadData()
    }
}
