/*
 * Shows a list of contact groups, either people or units depending on the "index" argument, loaded
 * from the server with pull to refresh. The view is inflated once and cached, and the list setup
 * in onViewCreated runs only on that first inflation before calling autoRefresh. The refresh
 * listener's onRefresh calls queryData, which runs requestOrganList inside launchJob to fill items
 * and groups and then notifies the adapter. The adapter observer swaps between the empty view and
 * the list. Tapping a row opens a SelectPersonListFragment for that group through the host
 * SelectPersonActivity.
 */
package app.contact.pick

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.TrackedFragment
import app.common.listener.OnItemClickListener
import app.network2.RetrofitClients
import app.pick.adapter.PersonOrganAdapter
import app.pick.callback.RefreshListener
import app.pick.convert.SelectItemMapper
import app.ui.common.add10dpItemDecoration
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.contact.model.ContactGroup
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.fragment_contact_center.*
import retrofit2.HttpException
import retrofit2.await
import java.util.concurrent.CancellationException

class SelectPersonGroupFragment : TrackedFragment(), RefreshListener,
    OnItemClickListener {
    /**
     * Passed unchanged to the adapter, the mapper and the child fragment's arguments.
     */
    private var type: String? = null
    private var rootView: View? = null
    /**
     * True only when onCreateView inflated a new view, so a cached rootView never gets a second
     * adapter or a second observer registration.
     */
    private var needsInit = false
    /**
     * Filled from the same response list in the same order as groups, so one click position
     * indexes both.
     */
    private var items: ArrayList<SelectItem> = arrayListOf()
    private var groups: ArrayList<ContactGroup> = arrayListOf()
    private lateinit var adapter: PersonOrganAdapter

    // 人 或 单位
    private var contactType = ContactType.PEOPLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        type = arguments?.getString("type")
        // A missing "index" or missing arguments keep the default ContactType.PEOPLE.
        contactType = arguments?.getInt("index", contactType) ?: contactType
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        needsInit = false
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contact_center, container, false)
            needsInit = true
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (needsInit) {
            // activity!! throws if the fragment is not attached at this point.
            recyclerView.layoutManager = LinearLayoutManager(activity!!)
            recyclerView.add10dpItemDecoration(activity!!)
            adapter = PersonOrganAdapter(activity!!, items, type)
            adapter.registerAdapterDataObserver(adapterObserver)
            adapter.setListener(this)
            recyclerView.adapter = adapter
            showEmptyText()

            // 触发刷新
            refresh_layout.setOnPullListener(this)
            // This fragment is registered as the pull listener above, so its onRefresh starts the
            // first load.
            refresh_layout.autoRefresh()
        }
    }

    override fun onResume() {
        super.onResume()

        // Relies on onViewCreated having set the lateinit adapter; the cached view keeps it set on
        // later resumes.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Matches the registration made during first view setup.
        adapter.unregisterAdapterDataObserver(adapterObserver)
    }

    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        if (items.isNotEmpty()) {
            val fragment = SelectPersonListFragment()
            val bundle = Bundle()
            bundle.putString("name", items[position].name)
            bundle.putString("type", type)
            bundle.putString("groupId", items[position].id)
            // groupContentType is optional and is only put into the bundle when it is present.
            groups[position].groupContentType?.let {
                bundle.putInt("groupContentType", it.toInt())
            }
            fragment.arguments = bundle

            if (activity is SelectPersonActivity) {
                // The child fragment is built either way, but it is pushed only for items flagged
                // canToNext.
                if (items[position].canToNext) {
                    (activity as SelectPersonActivity).addFragment(fragment, items[position].name)
                }
            }
        }
    }

    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        // Only onChanged is overridden, which covers the notifyDataSetChanged calls this class
        // makes. For example, an empty response gives itemCount 0 and shows emptyView.
        override fun onChanged() {
            super.onChanged()

            recyclerView?.adapter?.apply {
                if (itemCount == 0) {
                    emptyView?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                } else {
                    emptyView?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onRefresh() {
        queryData()
    }

    override fun onMoveRefreshView(offset: Int) {

    }

    override fun onMoveTarget(offset: Int) {

    }

    private fun showEmptyText() {
        empty_detail.text = "暂无联系人"
        empty_text.visibility = View.GONE
    }

    private fun queryData() {
        // requestOrganList catches its own errors, so the notify and finishRefresh calls still run
        // after a failure. The null-safe call tolerates a destroyed view.
        launchJob {
            requestOrganList()
            adapter.notifyDataSetChanged()
            refresh_layout?.finishRefresh()
        }
    }

    fun addUnitItems() {
        // Acts only in unit mode, as mapped from type, and hands every currently loaded item to
        // the activity.
        if (SelectItemMapper.toContactType(type) == ContactType.UNIT) {
            if (activity is SelectPersonActivity) {
                (activity as SelectPersonActivity).addAllItem(items)
            }

            adapter.notifyDataSetChanged()
        }
    }

    // 请求服务器获取联系人数据
    suspend fun requestOrganList() {
        try {
            val params: MutableMap<String, String> = mutableMapOf()
            // Any contactType other than PEOPLE is sent as "UNIT".
            when (contactType) {
                ContactType.PEOPLE -> {
                    params["type"] = "PERSON"
                }

                else -> {
                    params["type"] = "UNIT"
                }
            }

            val response =
                RetrofitClients.createDevService()
                    .getUnitList(params)
                    .await()

            // Lists are cleared only when status is 1, so a failed refresh keeps the previous rows
            // on screen.
            if (response.status == 1) {
                items.clear()
                groups.clear()
                response.data?.list?.apply {
                    groups.addAll(this)
                }
                response.data?.list?.forEach {
                    items.add(SelectItemMapper.groupToSelectItem(it, type))
                }
            } else {
                ToastUtils.showShort(response.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (t: Throwable) {
            t.printStackTrace()
            // Cancellation is printed but not shown as a toast.
            if (t !is CancellationException) {
                ToastUtils.showLong("加载失败：" + (t.message ?: t.javaClass.simpleName))
            }
        }
    }
}
