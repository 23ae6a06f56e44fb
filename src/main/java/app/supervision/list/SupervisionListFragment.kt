/*
 * Shows a pull-to-refresh, load-more list of supervision records for one task step, taken from the
 * fragment arguments. onCreate reads the step, and onViewCreated then builds the adapter around
 * the shared dataList. Refresh, load-more and onResume set pageIndex and start a coroutine that
 * calls requestListByPageSize. That method fills dataList, diffs it against a snapshot for the
 * adapter, and steps pageIndex back when a load fails.
 */
package app.supervision.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.fragment.SearchFragment
import app.network2.RetrofitClients
import app.attach.list.SupervisionListAdapter
import approval.diff.ApprovalDiffCallback
import approval.model.ApprovalRecord
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.views.LSRecyclerViewContainer
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.layout_recyclerview_container.*
import retrofit2.HttpException
import retrofit2.await

class SupervisionListFragment : SearchFragment(),SupervisionListAdapter.SupervisionListMarker, LSRecyclerViewContainer.RefreshListener {
    /**
     * Zero-based index of the page most recently requested; 0 means the list is replaced rather
     * than appended.
     */
    private var pageIndex = 0
    private var adapter: SupervisionListAdapter? = null
    private var taskStep: String?=null
    /**
     * The adapter receives this same list, so changes made here show up once the adapter is
     * notified.
     */
    private val dataList=ArrayList<ApprovalRecord>()

    override fun onResume() {
        super.onResume()
        pageIndex=0
        refreshListBySize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before onViewCreated, which passes the step to the adapter and the empty view.
        taskStep=arguments?.getString("id1")
        super.onCreate(savedInstanceState)
    }

    override fun onLoadMore() {
        pageIndex +=1
        getList()
    }
    override fun onRefresh() {
        pageIndex=0
        getList()
    }

    private fun getList(){
        // With no activity, or a search that has no keyword, nothing is requested, but
        // finishRefresh still runs so the refresh indicator stops.
        if (activity == null || (keyword.isEmpty()&&isFromSearch)) {
            recycler_container?.finishRefresh()
            return
        }
        launchJob {
            requestListByPageSize(10)
            adapter?.notifyDataSetChanged()
            recycler_container?.finishRefresh()
        }
    }

    /**未进入搜索时设置默认空视图，否则设置搜索结果视图*/
    private fun initEmptyView() {

        if (!isFromSearch) {
            recycler_container?.setEmptyViewId(R.layout.layout_contact_home_empty)
            val tv = recycler_container?.emptyView?.findViewById<TextView>(R.id.empty_detail)
            // Any step other than db or jb, including null, gets the third label.
            when(taskStep){
                "db"->tv?.text="督办"
                "jb"->tv?.text="交办"
                else->tv?.text="分办"
            }
            recycler_container?.emptyView?.findViewById<TextView>(R.id.empty_text)?.visibility=View.GONE
        } else {

            val emptyView=createResultView()
            recycler_container?.setEmptyView(emptyView)
        }
    }
    private fun refreshListBySize() {
        if (activity == null || (keyword.isEmpty()&&isFromSearch)) {
            recycler_container?.finishRefresh()
            return
        }
        launchJob {
            // The size grows with pageIndex, e.g. pageIndex 2 asks for 30 items from page 2;
            // onResume resets pageIndex to 0 first, so it asks for 10.
            requestListByPageSize((pageIndex+1)*10)
            adapter?.notifyDataSetChanged()
            recycler_container?.finishRefresh()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_recyclerview_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler_container?.setLayoutManager(LinearLayoutManager(activity))
        adapter=activity?.let {
            SupervisionListAdapter(
                it,
                dataList,taskStep
            )
        }
        adapter?.let {
            recycler_container?.setAdapter(it)
        }
        recycler_container?.setRefreshListener(this)

         initEmptyView()
    }

    private suspend fun requestListByPageSize(size:Int){
        val hashMap = LinkedHashMap<String, String>()
        hashMap["pageSize"] = size.toString()//pageSize
        hashMap["pageIndex"] = pageIndex.toString()//pageIndex
        //taskStep : jb-交办  db-督办  fb-分办
        hashMap["taskStep"] = taskStep + ""

        try {
            // All three steps make the same call and differ only in the query map; any other step
            // returns before a request, leaving the list and pageIndex unchanged.
            val data = when (taskStep) {

                "jb" -> RetrofitClients.createDevService().getSupervisionList(hashMap)
                    .await()

                "db" -> RetrofitClients.createDevService().getSupervisionList(hashMap)
                    .await()

                "fb" -> RetrofitClients.createDevService().getSupervisionList(hashMap)
                    .await()
                else -> return
            }


            if (data?.status == 1) {
                // The snapshot is copied before clearing, so DiffUtil compares against what the
                // adapter last showed.
                val oldList = ArrayList(dataList)
                if (pageIndex == 0) {
                    dataList.clear()
                }

                data?.data?.data?.let {
                    dataList.addAll(it)
                    val diffResult =
                        DiffUtil.calculateDiff(ApprovalDiffCallback(oldList, dataList))
                    adapter?.let {
                        diffResult.dispatchUpdatesTo(it)
                    }
                }
            } else {
                // Rolling back lets the next load-more ask for the same page again; page 0 never
                // goes below 0.
                if (pageIndex != 0) {
                    pageIndex -= 1
                }
                ToastUtils.showShort(data?.desc)
            }
        } catch (e: HttpException) {
            if (pageIndex != 0) {
                pageIndex -= 1
            }
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            if (pageIndex != 0) {
                pageIndex -= 1
            }
            e.printStackTrace()
            // A cancelled coroutine, e.g. after the fragment's job is stopped, is logged but shows
            // no toast.
            if (e !is java.util.concurrent.CancellationException) {
                ToastUtils.showShort("网络错误：${e.message}")
            }
        }
    }

}
