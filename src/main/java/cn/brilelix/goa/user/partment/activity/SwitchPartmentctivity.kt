/*
 * Shows the departments available to the current user in a pull-to-refresh list and switches to
 * the one tapped. Pulling the list or opening the screen calls onRefresh, which reloads the shared
 * partments list. The adapter displays that same list, so it only needs notifyDataSetChanged. A
 * tap sends the chosen organId to the server, saves the returned user record and closes the screen
 * once the server reports success with data.
 */
package cn.brilelix.goa.user.partment.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.HeaderFooterAdapter
import app.common.listener.OnItemClickListener
import app.department.toggle.DepartmentSwitchAdapter
import app.network2.RetrofitClients
import app.pick.callback.RefreshListener
import app.ui.common.addDefaultItemDecoration
import app.user.UserStore
import cn.brilelix.goa.MyApplication
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.user.home.model.UserLoginInfo
import cn.brilelix.goa.user.partment.model.PartmentItem
import cn.brilelix.oa.R
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.activity_switch_partment.*
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

/**
 * 切换部门
 */
class SwitchPartmentctivity:BaseActivity(),RefreshListener, OnItemClickListener {

    var adapter: DepartmentSwitchAdapter? = null

    val partments = ArrayList<PartmentItem>()

    var userInfo: UserLoginInfo?=null

    override fun layoutId() = R.layout.activity_switch_partment

    override fun initViews() {
        toolbar_title.text = "切换部门"
        nav_search.visibility = View.GONE
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Loaded before initRecyclerView because the refresh it starts compares each item's
        // organName with this user.
        userInfo = UserStore.loadUser(this)
        initRecyclerView()
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)
        //设置头布局
        val headerViewFromResource = LayoutInflater.from(this).inflate(R.layout.item_recyclerview_header, recyclerView, false)
        val title = headerViewFromResource.findViewById<TextView>(R.id.title)
        title.text = "选择部门"
        headerViewFromResource.findViewById<TextView>(R.id.title).setTextColor(resources.getColor(R.color.doc_title))
        // The adapter receives the partments list itself, so the clear and addAll calls in
        // getPartments change what it shows.
        adapter = DepartmentSwitchAdapter(this, partments)
        adapter?.clickListener = this
        val headerAdapter = HeaderFooterAdapter(adapter)
        headerAdapter.addHeader(headerViewFromResource)
        recyclerView.adapter = headerAdapter
        refresh_layout.setOnPullListener(this)
        refresh_layout.autoRefresh()
    }
    /**
     * 重新加载 部门信息
     */
    fun loadData() {
        createNewJob {
            getPartments()
            // Runs only after getPartments returns, so the list redraws with the finished data.
            adapter?.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }

    }

    suspend fun getPartments() {
        try {
            val call = RetrofitClients.createDevService().getAllPersons4CurrentUser()
            val wrapper = call.await()
            // Status 1 counts as success. Any other status shows desc and leaves the old list
            // untouched.
            if (wrapper.status == 1) {
                // The list is cleared only on success. If data is null, the list ends up empty.
                partments.clear()
                wrapper.data?.let {
                    //当前所在部门的
                    val currentPartments = it.filterTo(ArrayList<PartmentItem>()) {
                        it.organName == userInfo?.organName
                    }
                    currentPartments.forEach { it.selected = true }
                    // All items are added, including the matched ones, which keep the selected
                    // flag set on the same objects.
                    partments.addAll(it)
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

    suspend fun switchOrgan(position: Int) {
       try {
           val params =HashMap<String, String>()
           // The position must be a valid index into partments, or the lookup throws and the catch
           // below reports failure.
           params["organId"] = partments[position].organId.toString()
           val call = RetrofitClients.createDevService().switchOrgan(params)
           val wrapper = call.await()
           if (wrapper.status == 1){
               ToastUtils.showShort("切换成功")
               wrapper.data?.let {
                   userInfo = it
                   updateUserInfo(userInfo)
                   //更新部门状态
                   partments.forEach {
                       // For example, with position 2 only the item at index 2 ends up selected.
                       it.selected = partments.indexOf(it) == position
                   }
                   finish()
               }
           }else{
               ToastUtils.showShort(wrapper.desc)
           }
       }catch (e:HttpException){
           ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
       }catch (e: Throwable) {
           // Rethrown so that coroutine cancellation is not reported as a failed switch.
           if (e is CancellationException) throw e
           e.printStackTrace()
           ToastUtils.showShort("切换失败")
       }
    }

    /**
     * 覆盖本地的用户信息
     */
    fun updateUserInfo(info: UserLoginInfo?) {
        info?.let {
            val loginInfo = UserStore.loadUser(this)
            info?.password = loginInfo?.password
        }
        UserStore.saveUser(this, info)
        info?.downLoadIp?.let{
            MyApplication.instance.baseDownloadPath = it
        }
    }

    fun changePartment(position: Int) {
        createNewJob {
            // The dialog wraps the whole network call and is hidden after the list redraws.
            showLoadingDialog()
            switchOrgan(position)
            adapter?.notifyDataSetChanged()
            hideLoadingDialog()
            refresh_layout.finishRefresh()
       }
    }


    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        // The position goes unchanged to changePartment and is used as an index into partments.
        changePartment(position)
    }

    override fun onRefresh() {
        loadData()
    }

    /**
     * Required by RefreshListener. Scroll offsets are ignored here.
     */
    override fun onMoveTarget(offset: Int) {

    }

    override fun onMoveRefreshView(offset: Int) {

    }
}
