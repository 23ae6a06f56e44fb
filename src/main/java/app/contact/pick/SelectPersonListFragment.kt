/*
 * Shows a pull-to-refresh list of contacts fetched from a server, from which the user picks people
 * for the hosting SelectPersonActivity. Arguments read in onCreate feed both the request and the
 * mapping of each contact into a SelectItem. The fragment owns the items list that
 * PersonOrganAdapter displays, and onRefresh reloads that list in place and then redraws it.
 * Selection state lives in the activity: taps and syncSelectedToActivity push items there, then
 * notify the adapter so it redraws. An adapter observer swaps between the list and an empty view
 * each time the data is reported changed.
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
import app.ui.common.addDefaultItemDecoration
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 *  选人列表
 */
class SelectPersonListFragment : TrackedFragment(), RefreshListener, OnItemClickListener {
    private lateinit var adapter: PersonOrganAdapter
    private var groupId: String? = null // 联系人组别id
    private var type: String? = null
    private var pageIndex: Int = 0
    private var groupContentType: Int = 0

    private val items = ArrayList<SelectItem>()

    /**
     * Runs on every notifyDataSetChanged call made in this class, so the choice between list and
     * empty view always follows the current item count; for example, a refresh that keeps zero
     * contacts hides the RecyclerView and shows the empty view.
     */
    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            // 无适配器时不切换空视图
            val currentAdapter = view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter ?: return
            if (currentAdapter.itemCount != 0) {
                view?.findViewById<View>(R.id.emptyView)?.visibility =
                    (View.GONE)
                view?.findViewById<RecyclerView>(
                    R.id.recyclerView
                )?.visibility = (View.VISIBLE)
            } else {
                view?.findViewById<View>(R.id.emptyView)?.visibility =
                    (View.VISIBLE)
                view?.findViewById<RecyclerView>(
                    R.id.recyclerView
                )?.visibility = (View.GONE)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws on return, so selection changes made in the activity while this fragment was in
        // the background show up.
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupId = arguments?.getString("groupId")
        type = arguments?.getString("type")
        // Falls back to 0 when there are no arguments or no such key.
        groupContentType = arguments?.getInt("groupContentType", 0) ?: 0
    }

    override fun onItemClicked(holder: RecyclerView.ViewHolder, v: View, position: Int) {
        if (items.isEmpty()) {
            return
        }
        // Items whose canSelected is false ignore taps; any other item is toggled in or out of the
        // activity's selection, and the adapter is then redrawn to reflect it.
        if (items[position].canSelected) {
            (activity as? SelectPersonActivity)?.let {
                if (!it.containsItem(items[position])) {
                    it.addItem(items[position])
                } else {
                    it.removeItem(items[position])
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun onRefresh() {
        // Each refresh requests page 0 again.
        pageIndex = 0
        // requestUsedList finishes filling items before the list is redrawn and the spinner
        // stopped; the spinner still stops on failure, because requestUsedList catches every
        // Throwable.
        launchJob {
            requestUsedList()
            adapter.notifyDataSetChanged()
            view?.findViewById<LSPullRefreshLayout>(R.id.refresh_layout)
                ?.finishRefresh()
        }
    }

    override fun onMoveTarget(offset: Int) {}

    override fun onMoveRefreshView(offset: Int) {}

    private fun showEmptyView() {
        // Sets the empty view's text once; afterwards the observer only toggles visibility.
        requireView().findViewById<TextView>(R.id.empty_text).text = "暂无联系人"
        requireView().findViewById<TextView>(R.id.empty_detail).visibility = View.GONE
    }

    /**
     * Adds every loaded item to the activity's selection in one call, whatever its canSelected
     * value.
     */
    fun syncSelectedToActivity() {
        (activity as? SelectPersonActivity)?.let {
            it.addAllItem(items)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_contact_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity!!)
        // The adapter gets this same items list instance, so the in-place clear and adds in
        // requestUsedList reach it without reassigning data.
        adapter = PersonOrganAdapter(activity!!, items, type)
        // Registered before any load, so the first notify already decides between the list and the
        // empty view.
        adapter.registerAdapterDataObserver(adapterObserver)
        adapter.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addDefaultItemDecoration(
            activity!!
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<LSPullRefreshLayout>(R.id.refresh_layout).setOnPullListener(this)
        showEmptyView()
        // Called last, once the adapter, the pull listener and the empty text are in place.
        requireView().findViewById<LSPullRefreshLayout>(R.id.refresh_layout).autoRefresh()
    }

    /**
     * 执行查询联系人列表
     */
    suspend fun requestUsedList() {
        try {
            val params = LinkedHashMap<String, String>()
            // A null groupId is sent as the text "null", because toString is called on the
            // nullable value.
            params["groupId"] = groupId.toString()
            // The content type sent is fixed at "0"; the groupContentType argument is used only
            // when mapping items below.
            params["groupContentType"] = "0"
            params["pageIndex"] = pageIndex.toString()
            params["pageSize"] = "10"
            val resultData = RetrofitClients.createDevService().contactUsedList(params).await()
            // Any status other than 1 shows the server's desc and returns before the clear, so the
            // previous items stay on screen.
            if (resultData.status != 1) {
                ToastUtils.showShort(resultData.desc)
                return
            }
            // Cleared only after a successful status; if data is null, the list ends up empty.
            items.clear()
            val list = ArrayList<ContactItem>()
            resultData.data?.let { contacts ->
                contacts.forEach {
                    // Contacts of type OUT_SYSTEM are dropped; for example, 10 returned contacts
                    // with 2 of that type yield 8 items.
                    if (it.contactType != "OUT_SYSTEM") {
                        list.add(it)
                    }
                }
                list.forEach {
                    items.add(
                        SelectItemMapper.contactToSelectItem(it, type, groupContentType)
                    )
                }
            }
        } catch (e: HttpException) {
            // HTTP error responses show their code and message in a toast; any other failure is
            // only printed.
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewCreated.
        adapter.unregisterAdapterDataObserver(adapterObserver)
    }
}
