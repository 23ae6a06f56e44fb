/*
 * Shows one level of a person and organization tree as a pull-to-refresh list: it fetches the
 * child nodes of the node named in its arguments and maps them into selectList, which the adapter
 * renders. Clicking an item either pushes a new instance of this fragment for that item's children
 * onto the host SelectPersonActivity, or toggles the item in that activity's selection. The view
 * is inflated once and kept in rootView, so the list setup in onViewCreated runs only on first
 * creation. onCreate must read the arguments before that, because the adapter and the request use
 * type, scope, parentId and organId.
 */
package app.contact.pick

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.TrackedFragment
import app.common.listener.OnItemClickListener
import app.network2.RetrofitClients
import app.pick.adapter.PersonOrganAdapter
import app.pick.callback.RefreshListener
import app.pick.convert.SelectItemMapper
import app.resources.ResourceIds
import app.ui.common.add10dpItemDecoration
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

/**
 * Input param( putted in arguments )
 * "parentId" : check the current node's child
 */
class SelectPersonFragment : TrackedFragment(), RefreshListener,
    OnItemClickListener {

    /**
     * Set true only by the onCreateView call that inflates rootView; onViewCreated uses it to skip
     * setup when the cached view is reused.
     */
    private var firstLoad : Boolean = false
    /**
     * Kept for the fragment's lifetime, so the list and its loaded items survive view recreation.
     */
    private var rootView: View? = null
    private var adapter: PersonOrganAdapter? = null
    private var parentId: String? = null
    private var scope: Int = 0
    private var organId: Int = 0

    /**
     * Shared with the adapter; requestList refills it and click handlers index it by adapter
     * position, so it must match what is displayed.
     */
    private val selectList = ArrayList<SelectItem>()
    private var type : String = "crossDepUser"

    // Shows the empty view instead of the list while the adapter has no items
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            // Reads the adapter through the current view rather than the field, and returns early
            // when the view or adapter is gone.
            val adapter = this@SelectPersonFragment.view?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.adapter?: return
            if (adapter.itemCount == 0) {
                this@SelectPersonFragment.view?.findViewById<View>(ResourceIds.emptyView)?.visibility = View.VISIBLE
                (this@SelectPersonFragment.view?.findViewById<RecyclerView>(ResourceIds.recyclerView))?.visibility = View.GONE
            } else {
                this@SelectPersonFragment.view?.findViewById<View>(ResourceIds.emptyView)?.visibility = View.GONE
                (this@SelectPersonFragment.view?.findViewById<RecyclerView>(ResourceIds.recyclerView))?.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the single registration made on first view creation; the adapter lives as
        // long as the fragment, not the view.
        adapter?.unregisterAdapterDataObserver(dataObserver)
    }

    override fun onResume() {
        super.onResume()
        adapter?.notifyDataSetChanged()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments give organId 0, which requestList treats as no organ filter, and type
        // falls back to "crossDepUser".
        this.organId = arguments?.getInt("organId",0)?:0
        this.parentId = arguments?.getString("parentId")
        this.type = arguments?.getString("type")?:"crossDepUser"
        // scope is derived from type by the mapper and sent as the "scope" request parameter.
        this.scope = SelectItemMapper.isUnitNode(this.type)
    }

    override fun onMoveRefreshView(offset: Int) {
    }

    override fun onMoveTarget(offset: Int) {
    }

    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, v: View, position: Int) {
        // Ignores clicks while the list is empty; otherwise position is assumed valid for
        // selectList.
        if (selectList.isEmpty()){
            return
        }

        // Drill-down wins: an item that is both openable and selectable is opened, never selected.
        if(selectList[position].canToNext == true){ //check self child
            val fragment = SelectPersonFragment()
            val bundle = Bundle()
            selectList[position].id?.let {
                // Strips the "PersonEO" and "OrganEO" markers, so an id of "OrganEO12" becomes
                // parentId "12" for the child request.
                bundle.putString("parentId",it.replace("PersonEO", "").replace("OrganEO", ""))
            }
            try{
                // organId is converted from text; a non-numeric value throws, is printed, and
                // leaves organId out, so the child falls back to 0.
                selectList[position].organId?.let{
                    bundle.putInt("organId",it.toInt())
                }
            }catch (e: Exception){
                e.printStackTrace()
            }

            // The child inherits this level's type, keeping scope and item mapping the same down
            // the tree.
            bundle.putString("type",type)
            fragment.arguments = bundle
            // Outside SelectPersonActivity a drill-down click does nothing.
            if (activity is SelectPersonActivity) {
                (activity as SelectPersonActivity).addFragment(fragment, selectList[position].name)
            }
        }else if(selectList[position].canSelected == true){ //select self
            if (activity is SelectPersonActivity) {
                // Toggles selection: adds the item when the activity does not hold it yet,
                // otherwise removes it.
                if (!(activity as SelectPersonActivity).containsItem(selectList[position])) {
                    (activity as SelectPersonActivity).addItem(selectList[position])
                } else {
                    (activity as SelectPersonActivity).removeItem(selectList[position])
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }



    override fun onRefresh() {
        queryData()
    }


    fun getOrganId(): Int {
        return organId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reset on every call so only the call that actually inflates leaves it true.
        firstLoad = false
        if (rootView == null) {
            rootView = inflater.inflate(cn.brilelix.oa.R.layout.fragment_contact_center, container, false)
            firstLoad = true
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (firstLoad) {
            val recycler = requireView().findViewById<RecyclerView>(ResourceIds.recyclerView)
            recycler?.layoutManager = LinearLayoutManager(this.activity!!)
            recycler?.let { it.add10dpItemDecoration(this.activity!!) }
            this.adapter = PersonOrganAdapter(this.activity!!, selectList,type)
            adapter?.registerAdapterDataObserver(dataObserver)
            adapter?.setListener(this)
            recycler?.adapter = adapter

            val refreshLayout = requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)
            refreshLayout?.setOnPullListener(this)
            // Prepares the empty-state text before the first load, so the empty view reads
            // correctly if no items arrive.
            showEmptyState()
            refreshLayout?.autoRefresh()
        }
    }

    fun showEmptyState() {
        val emptyDetail = requireView().findViewById<TextView>(ResourceIds.empty_detail)
        emptyDetail.text = "暂无联系人"
        val emptyText = requireView().findViewById<TextView>(ResourceIds.empty_text)
        emptyText.visibility = View.GONE
    }

    fun queryData() {
        // Redraws the list and stops the refresh indicator even after a failed request, because
        // requestList handles its own errors.
        this.launchJob{
            requestList()
            adapter?.notifyDataSetChanged()
            // Looked up through view, which is null if the view was destroyed before the request
            // ended.
            val refreshLayout = view?.findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)
            refreshLayout?.finishRefresh()
        }
    }

    fun selectAll() {
        if (activity is SelectPersonActivity) {
            val selecteds = ArrayList<SelectItem>()
            for (selectItem in selectList) {
                // Only items with canSelected true are added; openable items without that flag are
                // skipped.
                if(selectItem.canSelected==true){
                    selecteds.add(selectItem)
                }
            }

            for (selectItem in selecteds) {
                (activity as SelectPersonActivity).addItem(selectItem)
            }
        }
        adapter?.notifyDataSetChanged()
    }


        suspend fun requestList() {
            try {
                // scope and isContainsExternal are always sent; parentId only when set, organIds
                // only when organId is non-zero.
                val params = LinkedHashMap<String, String>()
                params["scope"] = scope.toString()
                params["isContainsExternal"] = "true"
                parentId?.let{
                    params.put("parentId", it)
                }
                if(organId!=0){
                    params["organIds"]=organId.toString()
                }
                val data = RetrofitClients.createDevService().getNodes(params).await()
                // Status 1 means success; any other status shows desc as a toast and leaves
                // selectList unchanged.
                if (data.status == 1) {
                    val items = data.data

                    // A null data list keeps the previous items; a non-null one, even empty,
                    // replaces them entirely.
                    items?.let {
                        selectList.clear()
                        for (item in items) {
                            val selectItem = SelectItemMapper.toSelectItem(item,type)
                            selectList.add(selectItem)
                        }
                    }
                }else{
                    ToastUtils.showShort(data.desc)
                }
            } catch (he : HttpException){
                // HTTP errors show the status code and message in a long toast.
                ToastUtils.showLong( "服务器错误：${he.code()}， ${he.message()}")
            } catch ( e : Throwable){
                e.printStackTrace()
                // Cancellation of the job is only printed, so leaving the screen during a load
                // shows no network-error toast.
                if (e !is CancellationException) {
                    ToastUtils.showShort("加载失败，请检查网络")
                }
            }
        }

}
