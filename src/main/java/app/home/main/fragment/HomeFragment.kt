/*
 * Builds a home screen made of three parts: a grid of app shortcuts with count badges, five short
 * preview lists (pending and done documents, notices, inbox mail, approvals), and an announcement
 * banner that can be closed. Pending and done documents are two separate lists, so there are five
 * lists in all, and each one has its own empty placeholder. onViewCreated wires the click handlers
 * and calls initRecyclerViews. That method creates the adapters over this fragment's lists and
 * registers one observer per list, which switches between the list and its placeholder. Every
 * onResume and every pull-to-refresh calls loadData, which runs the fetches one after another in a
 * single job; each fetch replaces its list on success and calls notifyDataSetChanged, which fires
 * the matching observer. The badge fetch runs only after the app fetch succeeds, because its
 * request is built from the grid's codes; its result also sets the launcher icon count.
 */
package app.home.main.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.resources.ResourceIds
import app.ui.common.addDefaultItemDecoration
import app.ui.file.buildPreviewUrl
import app.base.fragment.TrackedFragment
import app.common.listener.OnItemClickListener
import approval.adapter.ApprovalListAdapter
import app.doc.adapter.UnReceivedDocAdapter
import app.doc.adapter.UnSentDocAdapter
import app.email.adapter.EmailListAdapter
import app.home.adapter.HomeGridAdapter
import app.home.adapter.MenuAdapter
import app.home.menu.MenuHelper
import app.notice.adapter.NoticeListAdapter
import app.network2.RetrofitClients

import com.blankj.utilcode.util.ToastUtils

import cn.brilelix.goa.home.cyridor.activity.ApprovalCenterActivity
import cn.brilelix.goa.home.cyridor.activity.SendApprovalTypeActivity
import cn.brilelix.goa.home.cyridor.model.ApprovalListItem
import cn.brilelix.goa.home.doc.activity.DocCenterActivity
import cn.brilelix.goa.home.doc.model.DocUnReceItem
import cn.brilelix.goa.home.doc.model.DocUnSendItem
import cn.brilelix.goa.home.email.activity.EmailDetailActivity
import cn.brilelix.goa.home.email.activity.EmailHomeActivity
import cn.brilelix.goa.home.email.activity.SendEmailActivity
import cn.brilelix.goa.home.email.model.EmailItem
import cn.brilelix.goa.home.main.model.HomeGridItem
import cn.brilelix.goa.home.message.activity.MessageCenterActivity
import cn.brilelix.goa.home.notice.activity.NoticeCenterActivity
import cn.brilelix.goa.home.notice.activity.NoticeDetailActivity
import cn.brilelix.goa.home.notice.activity.SendNoticeActivity
import cn.brilelix.goa.home.notice.model.NoticeItem
import cn.brilelix.goa.home.notice.model.NoticeMenu
import cn.brilelix.goa.home.search.activity.HomeSearchActivity
import cn.brilelix.goa.x5.BrowserActivity
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.magicasakura.widgets.TintRelativeLayout
import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R

import me.leolin.shortcutbadger.ShortcutBadger

import org.json.JSONObject

import popup.GridPopupWindow

import app.pick.callback.RefreshListener

import retrofit2.HttpException
import retrofit2.await

/**
 * Fragment that is also the pull-to-refresh listener for its own refresh layout. Its adapters are
 * lateinit and are usable only after initRecyclerViews has run.
 */
class HomeFragment : TrackedFragment(), RefreshListener {

    /**
     * All adapters below are assigned in initRecyclerViews. onViewCreated runs before onResume, so
     * they exist by the time loadData first updates them.
     */
    private lateinit var gridAdapter: HomeGridAdapter
    private lateinit var unfinishedDocAdapter: UnSentDocAdapter
    private lateinit var finishDocAdapter: UnReceivedDocAdapter
    private lateinit var noticeAdapter: NoticeListAdapter
    private lateinit var emailAdapter: EmailListAdapter
    private lateinit var approvalAdapter: ApprovalListAdapter
    /**
     * First menu from the last successful getNoticeMenu. openNoticeDetail checks its code, and
     * while it is null that check counts as not "send".
     */
    private var noticeMenu: NoticeMenu? = null
    /**
     * Overwritten by both document fetches with the page total, or 0 when the total is absent. In
     * loadData getUnReceDocs runs second, so its value stands when both succeed.
     */
    private var totalCount: Int = 0

    /**
     * Banner text, set by getPublishedNew; infoId below is the id appended to the banner link.
     */
    private var title: String? = null
    private var infoId: String? = null
    /**
     * Sum of four counters from the last badge result, pushed to the launcher icon by
     * updateBadgeCount.
     */
    private var badgeCount = 0
    /**
     * Lists handed to the adapters in initRecyclerViews. Each fetch clears and refills its list
     * and then notifies the adapter, so a failed fetch leaves the previous contents on screen.
     */
    private val gridItems = mutableListOf<HomeGridItem>()
    private val unfinishedDocs = mutableListOf<DocUnSendItem>()
    private val finishDocs = mutableListOf<DocUnReceItem>()
    private val notices = mutableListOf<NoticeItem>()
    private val emails = mutableListOf<EmailItem>()
    private val approvals = mutableListOf<ApprovalListItem>()

    /**
     * Shows finish_empty when the adapter has no items and the finishdoc list otherwise. Only
     * onChanged is overridden, so only notifyDataSetChanged updates this; per-item calls such as
     * notifyItemChanged do not. Views are looked up through view?, so once the view is gone this
     * does nothing.
     */
    private val finishObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            val recyclerView = view?.findViewById<RecyclerView>(ResourceIds.finishdoc_recyclerView)
            val adapter = recyclerView?.adapter
            if (adapter != null) {
                // Example: a fetch that returns an empty page clears the list, itemCount becomes
                // 0, and the placeholder takes the list's place.
                if (adapter.itemCount == 0) {
                    view?.findViewById<View>(ResourceIds.finish_empty)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(ResourceIds.finishdoc_recyclerView)?.setVisibility(View.GONE)
                } else {
                    view?.findViewById<View>(ResourceIds.finish_empty)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(ResourceIds.finishdoc_recyclerView)?.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Same switch as finishObserver, for the unfinishdoc list and unfinish_empty.
     */
    private val unfinishObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            val recyclerView = view?.findViewById<RecyclerView>(ResourceIds.unfinishdoc_recyclerView)
            val adapter = recyclerView?.adapter
            if (adapter != null) {
                if (adapter.itemCount == 0) {
                    view?.findViewById<View>(ResourceIds.unfinish_empty)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(ResourceIds.unfinishdoc_recyclerView)?.setVisibility(View.GONE)
                } else {
                    view?.findViewById<View>(ResourceIds.unfinish_empty)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(ResourceIds.unfinishdoc_recyclerView)?.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Same switch for the notice list and its placeholder.
     */
    private val noticeObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            val recyclerView = view?.findViewById<RecyclerView>(ResourceIds.rv_notice)
            val adapter = recyclerView?.adapter
            if (adapter != null) {
                if (adapter.itemCount == 0) {
                    view?.findViewById<View>(ResourceIds.ic_notice_empty)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(ResourceIds.rv_notice)?.setVisibility(View.GONE)
                } else {
                    view?.findViewById<View>(ResourceIds.ic_notice_empty)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(ResourceIds.rv_notice)?.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Same switch for rv_file, which holds the inbox mail rows, and ic_file_empty.
     */
    private val emailObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            val rv_file = view?.findViewById<RecyclerView>(ResourceIds.rv_file)
            val adapter = rv_file?.adapter
            if (adapter != null) {
                if (adapter.itemCount == 0) {
                    view?.findViewById<View>(ResourceIds.ic_file_empty)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(ResourceIds.rv_file)?.setVisibility(View.GONE)
                } else {
                    view?.findViewById<View>(ResourceIds.ic_file_empty)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(ResourceIds.rv_file)?.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Same switch for the approval list and its placeholder.
     */
    private val approvalObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            val rv_approval = view?.findViewById<RecyclerView>(ResourceIds.rv_approval)
            val adapter = rv_approval?.adapter
            if (adapter != null) {
                if (adapter.itemCount == 0) {
                    view?.findViewById<View>(ResourceIds.ic_approval_empty)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(ResourceIds.rv_approval)?.setVisibility(View.GONE)
                } else {
                    view?.findViewById<View>(ResourceIds.ic_approval_empty)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(ResourceIds.rv_approval)?.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast requires the inflated root of fragment_home to be a ViewGroup; any other root
        // throws ClassCastException here.
        this.addLoadingView(view as ViewGroup)

        requireView().findViewById<ImageButton>(ResourceIds.nav_search).setVisibility(View.GONE)
        requireView().findViewById<TextView>(ResourceIds.toolbar_title).setText("移动办公")
        // The banner starts hidden and is shown by getPublishedNew only when a title arrives.
        requireView().findViewById<TintRelativeLayout>(ResourceIds.top_tips).setVisibility(View.GONE);
        requireView().findViewById<RelativeLayout>(ResourceIds.nav_message_layout).setVisibility(View.GONE);
        requireView().findViewById<TintTextView>(ResourceIds.top_tips_tv).setText("");
        // A tap on the banner opens the in-app browser on the announcement page for the current
        // infoId.
        requireView().findViewById<TintRelativeLayout>(ResourceIds.top_tips).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(context, BrowserActivity::class.java)
                // infoId comes from getPublishedNew. Before that has run it is null, and the URL
                // ends in "null". The banner is hidden until then.
                val uri: Uri = Uri.parse(RetrofitClients.url("http://203.0.113.10:8008/mobile/loadAmInfo?infoId=") + infoId)
                val url = uri.toString()
                intent.putExtra("title", "通知公告")
                intent.putExtra("url", url)
                intent.putExtra("previewUrl", buildPreviewUrl(url.substringAfter("://").substringAfter("/")))
                context?.startActivity(intent)
            }

        });
        // Close only hides the banner. The next loadData, on resume or refresh, shows it again
        // through getPublishedNew if a non-empty title comes back.
        requireView().findViewById<ImageView>(ResourceIds.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<TintRelativeLayout>(ResourceIds.top_tips).setVisibility(View.GONE)
            }
        })
        // Registers this fragment as the RefreshListener, so a pull calls onRefresh and so
        // loadData.
        requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).setOnPullListener(this)
        // Must run before setEmptyTexts and before any loadData, since it assigns the lateinit
        // adapters and registers the observers.
        initRecyclerViews()
        requireView().findViewById<ImageButton>(ResourceIds.nav_increase).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showMenuPopup()
            }

        })
        requireView().findViewById<ImageButton>(ResourceIds.nav_message).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent: Intent = Intent(activity!!, MessageCenterActivity::class.java)
                intent.putExtra("messageStatus", "0,1,2")
                startActivity(intent)
            }

        });
        requireView().findViewById<EditText>(ResourceIds.nav_edit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent: Intent = Intent(activity!!, HomeSearchActivity::class.java)
                startActivity(intent)
            }

        });
        requireView().findViewById<TextView>(ResourceIds.finish_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent: Intent = Intent(activity!!, DocCenterActivity::class.java)
                startActivity(intent)
            }

        });
        requireView().findViewById<TextView>(ResourceIds.unfinish_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent: Intent = Intent(activity!!, DocCenterActivity::class.java)
                // Same target as finish_more, but passes tab_item 1, where finish_more passes no
                // tab.
                intent.putExtra("tab_item", 1)
                startActivity(intent)
            }

        });
        requireView().findViewById<TextView>(ResourceIds.tv_notice_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val context = activity!!
                val intent: Intent = Intent(context, NoticeCenterActivity::class.java)
                startActivity(intent)
            }

        });
        requireView().findViewById<TextView>(ResourceIds.tv_file_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent: Intent = Intent(activity!!, EmailHomeActivity::class.java)
                startActivity(intent)
            }

        });

        requireView().findViewById<TextView>(ResourceIds.tv_approval_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent: Intent = Intent(activity!!, ApprovalCenterActivity::class.java)
                startActivity(intent)
            }

        });
        setEmptyTexts()
    }

    /**
     * Each placeholder contains its own TextView with id empty_text. The lookup is therefore
     * scoped to each placeholder, so every section gets its own message.
     */
    fun setEmptyTexts() {
        requireView().findViewById<View>(ResourceIds.unfinish_empty).findViewById<TextView>(R.id.empty_text).setText("暂无待办事项，去看看其他的吧~")
        requireView().findViewById<View>(ResourceIds.finish_empty).findViewById<TextView>(R.id.empty_text).setText("暂无已办事项，去看看其他的吧~")
        requireView().findViewById<View>(ResourceIds.ic_notice_empty).findViewById<TextView>(R.id.empty_text).setText("暂无待阅通知，去看看其他的吧~")
        requireView().findViewById<View>(ResourceIds.ic_file_empty).findViewById<TextView>(R.id.empty_text).setText("暂无待办文件，去看看其他的吧~")
        requireView().findViewById<View>(ResourceIds.ic_approval_empty).findViewById<TextView>(R.id.empty_text).setText("暂无协同审批，去看看其他的吧~")
    }

    /**
     * Reloads every time the fragment resumes. That includes the first time after onViewCreated
     * and each return from an activity started here, so lists and counts reflect changes made
     * elsewhere.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Unregisters the five observers registered in initRecyclerViews; the grid adapter has none.
     */
    override fun onDestroy() {
        unfinishedDocAdapter.unregisterAdapterDataObserver(unfinishObserver)
        finishDocAdapter.unregisterAdapterDataObserver(finishObserver)
        noticeAdapter.unregisterAdapterDataObserver(noticeObserver)
        emailAdapter.unregisterAdapterDataObserver(emailObserver)
        approvalAdapter.unregisterAdapterDataObserver(approvalObserver)
        super.onDestroy()
    }

    private fun initRecyclerViews() {
        // Home Grid
        requireView().findViewById<RecyclerView>(ResourceIds.home_recyclerView).layoutManager = GridLayoutManager(activity!!, 4)
        // The grid above lays out four columns per row. Its adapter gets no observer because the
        // grid has no placeholder.
        gridAdapter = HomeGridAdapter(activity!!, gridItems)
        requireView().findViewById<RecyclerView>(ResourceIds.home_recyclerView).adapter = gridAdapter
        // Unfinished Docs

        requireView().findViewById<RecyclerView>(ResourceIds.unfinishdoc_recyclerView).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(ResourceIds.unfinishdoc_recyclerView).addDefaultItemDecoration(activity!!)
        unfinishedDocAdapter = UnSentDocAdapter(requireActivity(), unfinishedDocs)
        // Registered before the adapter is set on the RecyclerView. Until the next line attaches
        // it, the observer's adapter lookup finds nothing and onChanged does nothing.
        unfinishedDocAdapter.registerAdapterDataObserver(unfinishObserver)
        requireView().findViewById<RecyclerView>(ResourceIds.unfinishdoc_recyclerView).adapter = unfinishedDocAdapter

        // Finish Docs
        requireView().findViewById<RecyclerView>(ResourceIds.finishdoc_recyclerView).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(ResourceIds.finishdoc_recyclerView).addDefaultItemDecoration(activity!!)
        finishDocAdapter = UnReceivedDocAdapter(requireActivity(), finishDocs)
        finishDocAdapter.registerAdapterDataObserver(finishObserver)
        requireView().findViewById<RecyclerView>(ResourceIds.finishdoc_recyclerView).adapter = finishDocAdapter

        // Notices
        requireView().findViewById<RecyclerView>(ResourceIds.rv_notice).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(ResourceIds.rv_notice).addDefaultItemDecoration(activity!!)
        noticeAdapter = NoticeListAdapter(activity!!, notices, "personal")
        noticeAdapter.registerAdapterDataObserver(noticeObserver)
        requireView().findViewById<RecyclerView>(ResourceIds.rv_notice).adapter = noticeAdapter

        // Emails
        requireView().findViewById<RecyclerView>(ResourceIds.rv_file).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(ResourceIds.rv_file).addDefaultItemDecoration(activity!!)
        emailAdapter = EmailListAdapter(activity!!, emails)
        emailAdapter.registerAdapterDataObserver(emailObserver)
        requireView().findViewById<RecyclerView>(ResourceIds.rv_file).adapter = emailAdapter

        // Approvals
        requireView().findViewById<RecyclerView>(ResourceIds.rv_approval).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(ResourceIds.rv_approval).addDefaultItemDecoration(activity!!)
        approvalAdapter = ApprovalListAdapter(activity!!, approvals, "undo")
        approvalAdapter.registerAdapterDataObserver(approvalObserver)
        requireView().findViewById<RecyclerView>(ResourceIds.rv_approval).adapter = approvalAdapter
    }

    /**
     * Runs every fetch inside one job from launchJob. Each suspend call is awaited before the next
     * starts, and each catches its own errors. So one failure does not stop the others, and
     * finishRefresh runs only after the last one has returned or failed.
     */
    private fun loadData() {
        launchJob {
            // badge counts are only fetched once the grid items are loaded
            if (getApps()) {
                getAppEdges()
            }
            getUnSendDocs()
            getUnReceDocs()
            getNoticeMenu()
            getFilesList()
            getApprovalList()
            getPublishedNew()
            // Uses view? rather than requireView, so if the view was destroyed while the fetches
            // ran, this does nothing instead of throwing.
            view?.findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout)?.finishRefresh()
        }
    }


    /**
     * Returns true only when the status is 1 and data is non-null; the grid is then rebuilt from
     * that data. A bad status shows the server's desc, null data fails silently, an HTTP error
     * shows its code and message, and any other throwable is only printed. All of these return
     * false, so getAppEdges is skipped.
     */
    private suspend fun getApps(): Boolean {
        val map: MutableMap<String, String> = mutableMapOf()
        try {
            // await suspends until the call completes and throws HttpException on a non-2xx
            // response, which the first catch handles.
            RetrofitClients.createDevService().getApps(map).await().let { json ->
                val status = json.status
                if (status == null || status != 1) {
                    ToastUtils.showShort(json.desc)
                    return false
                }
                setGridItems((json.data) ?: return false)
                return true
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Requests the menus for a fixed indicatorId and loads notices for the first menu. An empty
     * list makes get(0) throw IndexOutOfBoundsException, which the Throwable catch prints, leaving
     * noticeMenu and the notices unchanged.
     */
    private suspend fun getNoticeMenu() {
        val map: HashMap<String, String> = HashMap()
        map["indicatorId"] = "5821"
        try {
            RetrofitClients.createDevService().getNoticeMenus(map).await().let { json ->
                if (json.status != 1) {
                    // Unlike most fetches here, a bad status returns without a toast.
                    return
                }
                val data = json.data ?: return
                // noticeMenu is stored before the list loads, so openNoticeDetail sees the new
                // menu even if getNoticeList then fails.
                noticeMenu = data.get(0)
                getNoticeList(data.get(0))
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches the current announcement and shows the banner only for a non-empty title; it also
     * stores infoId for the banner link. A bad status or null data returns early and leaves the
     * banner, title and infoId as they were.
     */
    private suspend fun getPublishedNew() {
        val map: HashMap<String, String> = HashMap()
        try {
            RetrofitClients.createDevService().getPublishedNew(map).await().let { json ->
                // the apps response is requested here but not used
                RetrofitClients.createDevService().getApps(map).await()
                val status = json.status
                if (status == null || status != 1) {
                    return
                }
                val data = json.data ?: return
                title = data.title
                // Example: a title of "" or null hides the banner. The text view still receives
                // title.toString(), which is "null" for a null title, but the banner is not
                // visible.
                if(title.isNullOrEmpty()){
                    requireView().findViewById<TintRelativeLayout>(ResourceIds.top_tips).setVisibility(View.GONE);
                }else{
                    requireView().findViewById<TintRelativeLayout>(ResourceIds.top_tips).setVisibility(View.VISIBLE);
                }
                requireView().findViewById<TintTextView>(ResourceIds.top_tips_tv)?.text = title.toString()
                infoId = data.infoId.toString()
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the first page (pageIndex 0) of at most three pending documents into unfinishedDocs.
     * On a bad status it shows desc and keeps the old list; on null data or null items it keeps
     * the old list silently.
     */
    private suspend fun getUnSendDocs() {
        val map: MutableMap<String, String> = mutableMapOf()
        map["pageSize"] = "3"
        map["pageIndex"] = "0"
        try {
            RetrofitClients.createDevService().getUnSendList(map).await().let { json ->
                val status = json.status
                if (status == null || status != 1) {
                    ToastUtils.showShort(json.desc)
                    return
                }
                val pageWrapper = json.data ?: return
                val items = pageWrapper.data ?: return
                // total defaults to 0 when absent; see totalCount for how the two document fetches
                // share it.
                totalCount = pageWrapper.total ?: 0
                applyTextStyles()

                unfinishedDocs.clear()
                unfinishedDocs.addAll(items)
                // A full notify, so unfinishObserver's onChanged re-checks whether to show the
                // placeholder.
                unfinishedDocAdapter.notifyDataSetChanged()
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * Same flow as getUnSendDocs, but fills finishDocs and uses a read-only query map. Its desc
     * toast, early returns and totalCount write behave the same way.
     */
    private suspend fun getUnReceDocs() {
        val map = mapOf("pageSize" to "3", "pageIndex" to "0")
        try {
            RetrofitClients.createDevService().getUnReceDoc(map).await().let { json ->
                val status = json.status
                if (status == null || status != 1) {
                    ToastUtils.showShort(json.desc)
                    return
                }
                val pageWrapper = json.data ?: return
                val items = pageWrapper.data ?: return
                totalCount = pageWrapper.total ?: 0
                applyTextStyles()

                finishDocs.clear()
                finishDocs.addAll(items)
                finishDocAdapter.notifyDataSetChanged()
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the first three notices from a fixed endpoint path. A bad status or null data returns
     * silently, without a toast.
     */
    private suspend fun getNoticeList(menu: NoticeMenu) {
        val map: MutableMap<String, String> = mutableMapOf()
        map["pageSize"] = "3"
        map["pageIndex"] = "0"
        map["title"] = ""
        try {
            RetrofitClients.createDevService().getNoticeList("/mobile/notice/personalReceList", map).await().let { json ->
                val status = json.status
                if (status == null || status != 1) {
                    return
                }
                val pageWrapper = json.data ?: return
                val items = pageWrapper.data ?: return

                notices.clear()
                notices.addAll(items)
                noticeAdapter.notifyDataSetChanged()
                // Reattached on every successful load, replacing the previous listener instance.
                noticeAdapter.itemClickListener = NoticeItemClickListener()
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * Loads the first inbox page. This endpoint is sent pageCount rather than pageSize, with an
     * empty fileTitle.
     */
    private suspend fun getFilesList() {
        val map: HashMap<String, String> = HashMap()
        map["pageIndex"] = "0"
        map["pageCount"] = "3"
        map["fileTitle"] = ""
        try {
            RetrofitClients.createDevService().getMailInboxList(map).await().let { json ->
                val status = json.status
                if (status == null || status != 1) {
                    ToastUtils.showShort(json.desc)
                    return
                }
                val pageWrapper = json.data ?: return
                val items = pageWrapper.data ?: return

                emails.clear()
                // take(3) caps the section at three rows whatever the server returns: five items
                // give the first three, and two items give both.
                emails.addAll(items.take(3))
                emailAdapter.notifyDataSetChanged()
                emailAdapter.itemClickListener = EmailItemClickListener()
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }



    /**
     * Loads the first three approval tasks for the given moduleCode. Status, null and error
     * handling match getUnSendDocs, and approvalObserver updates the placeholder after the notify.
     */
    private suspend fun getApprovalList() {
        val map: MutableMap<String, String> = mutableMapOf()
        map["moduleCode"] = "cyriDor"
        map["pageSize"] = "3"
        map["pageIndex"] = "0"
        map["title"] = ""
        try {
            RetrofitClients.createDevService().getTaskPagination(map).await().let { json ->
                val status = json.status
                if (status == null || status != 1) {
                    ToastUtils.showShort(json.desc)
                    return
                }
                val pageWrapper = json.data ?: return
                val items = pageWrapper.data ?: return

                approvals.clear()
                approvals.addAll(items)
                approvalAdapter.notifyDataSetChanged()
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the grid from the app list. Every item gets its icon from MenuHelper, but only
     * items with isShow are kept. filedp and notice, matched ignoring case, also get number_type
     * 1. Example: [notice shown, email hidden] gives a one-item grid holding notice with
     * number_type 1.
     */
    private fun setGridItems(list: List<HomeGridItem>) {
        gridItems.clear()
        for (item in list) {
            item.iconResId = MenuHelper.getIconRes(item.code)
            if(item.isShow) {
                if (item.code.equals("filedp", ignoreCase = true) || item.code.equals(
                        "notice",
                        ignoreCase = true
                    )
                ) {
                    item.number_type = 1;
                }
                gridItems.add(item)
            }
        }
        gridAdapter.notifyDataSetChanged()
    }

    /**
     * Inner class, so it can call openEmailDetail on this fragment. The click position is passed
     * straight through as an index into emails.
     */
    private inner class EmailItemClickListener : OnItemClickListener {
        override fun onItemClicked(holder: RecyclerView.ViewHolder, view: View, position: Int) {
            openEmailDetail(position)
        }
    }

    /**
     * Same as EmailItemClickListener, for notices, routing to openNoticeDetail.
     */
    private inner class NoticeItemClickListener : OnItemClickListener {
        override fun onItemClicked(holder: RecyclerView.ViewHolder, view: View, position: Int) {
            openNoticeDetail(position);
        }
    }

    /**
     * Builds the create-menu popup: a list of MenuHelper items inside a GridPopupWindow, with
     * nav_increase passed as the anchor. The window is dimmed to half alpha until a dismissal
     * restores it.
     */
    private fun showMenuPopup() {
        val menus = MenuHelper.getMenuItems(activity!!)
        val popup = GridPopupWindow(activity!!, 2)
        val recyclerView = RecyclerView(activity!!)
        recyclerView.layoutManager = LinearLayoutManager(activity!!)
        val adapter = MenuAdapter(activity!!, menus)
        adapter.itemClickListener = object: OnItemClickListener {
            override fun onItemClicked(holder: RecyclerView.ViewHolder, view: View, position: Int) {
                // Matches exact itemId strings. Any other value starts nothing but still reaches
                // the dismiss below.
                when(menus[position].itemId) {
                    "notice" -> {
                        startActivity(Intent(context, SendNoticeActivity::class.java))
                    }
                    "email" -> {
                        val intent: Intent =  Intent(context, SendEmailActivity::class.java)
                        intent.putExtra("showBackIcon", true)
                        startActivity(intent)
                    }
                    "cyridor" -> {
                        startActivity(Intent(context, SendApprovalTypeActivity::class.java))
                    }
                }
                popup.dismiss()
            }
        }
        recyclerView.adapter = adapter
        recyclerView.addDefaultItemDecoration(activity!!)
        // Padding is in pixels: 20 left and right, none top and bottom.
        recyclerView.setPadding(20, 0, 20, 0)
        popup.setContentView(recyclerView)
        popup.setSpanCount(4)
        popup.setOffsetY(0)
        popup.setSpacing(30)
        // Restores full opacity on every dismissal, whether it comes from a menu tap or from the
        // popup closing some other way.
        popup.setOnDismissListener(object: PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setWindowAlpha(1.00F)
            }
        })
        popup.setAnchorView(requireView().findViewById<ImageButton>(ResourceIds.nav_increase))
        setWindowAlpha(0.5F)
    }

    /**
     * Sets alpha on the host activity's whole window. The params object must be passed back
     * through setAttributes for the change to take effect. Uses activity!!, so a call while
     * detached throws.
     */
    private fun setWindowAlpha(alpha: Float) {
        val window: Window = activity!!.getWindow();
        val params = window.getAttributes();
        params.alpha = alpha;
        activity!!.getWindow().setAttributes(params);
    }

    /**
     * Opens the mail detail with type 0 and the row's recFileId; position is used directly as an
     * index into emails.
     */
    private fun openEmailDetail(position: Int) {
        val intent: Intent = Intent(activity, EmailDetailActivity::class.java)
        intent.putExtra("type", 0);
        intent.putExtra("id", emails.get(position).recFileId)
        startActivity(intent)
    }


    /**
     * Marks the notice read locally and redraws its row before deciding whether to open it. An
     * invalid notice (isInvalid "1") opens nothing unless the menu code is "send". Example: with
     * noticeMenu null and isInvalid "1", the notice is marked read but nothing opens. With menu
     * code "send" it opens with code Notice_send.
     */
    private fun openNoticeDetail(position: Int) {
        if(notices.isEmpty()) return
        notices[position].isRead = 1
        // notifyItemChanged does not fire noticeObserver's onChanged, so the placeholder state
        // stays as it was.
        noticeAdapter.notifyItemChanged(position)
        if(notices[position].isInvalid.equals("1") && noticeMenu?.code.equals("send").not()) return
        val intent = Intent(activity!!, NoticeDetailActivity::class.java)
        intent.putExtra("receivedId", notices[position].receivedId)
        intent.putExtra("infoId", notices[position].infoId)
        if(noticeMenu?.code.equals("send")) {
            intent.putExtra("code", "Notice_send")
        } else {
            intent.putExtra("code", notices[position].code)
        }
        startActivity(intent)
    }

    @SuppressLint("SetTextI18n")
    private fun applyTextStyles() {
    }

    /**
     * Pull-distance callbacks required by RefreshListener. Nothing here responds to them; only
     * onRefresh acts.
     */
    override fun onMoveRefreshView(distance: Int) {
    }

    override fun onMoveTarget(distance: Int) {
    }

    /**
     * Same reload as onResume.
     */
    override fun onRefresh() {
        loadData()
    }

    /**
     * If the page is scrolled, this scrolls it back to the top. If it is already at the top, it
     * starts the refresh layout's automatic refresh instead.
     */
    fun scrollToTopOrRefresh() {
        if (requireView().findViewById<NestedScrollView>(ResourceIds.scrollView).scrollY != 0) {
            requireView().findViewById<NestedScrollView>(ResourceIds.scrollView).smoothScrollTo(0, 0)
        } else {
            requireView().findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).autoRefresh();

        }
    }

    /**
     * Parses the counts JSON and updates the launcher badge. Then it sets each grid item's number
     * from the key equal to its code, where optInt gives 0 for missing or non-numeric values.
     * Example: {"notice":4,"cyriDor":2} gives the notice item 4, every other item 0, and a badge
     * of 2. Invalid JSON makes the JSONObject constructor throw JSONException before anything
     * changes.
     */
    fun updateEdges(data: String) {
        Log.d(getPageName(), "updateEdges data = " + data)
        var json = JSONObject(data)
        updateBadgeCount(json)
        // With an empty grid only the launcher badge is updated.
        if(gridItems.isNotEmpty()) {
            for (item in gridItems) {
                item.number = json.optInt(item.code)
                Log.d("TAG", "code = " + item.code)
                Log.d("TAG", "num = " + item.number)
            }
            gridAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Comma-joined codes of all grid items except menu_more, used as the modules parameter.
     * Example: notice, filedp, menu_more gives "notice,filedp"; an empty grid gives an empty
     * string.
     */
    private fun getGridCodes(): String {
        var codes = gridItems.filter { it.code != "menu_more" }.map { it.code }
        return codes.joinToString(",")
    }

    /**
     * Requests counts for the current grid codes, so it needs setGridItems to have filled the grid
     * first. loadData ensures this by calling it only when getApps succeeds. The data's string
     * form goes to updateEdges for parsing; a JSONException there lands in the Throwable catch and
     * is printed.
     */
    private suspend fun getAppEdges() {
        val map: MutableMap<String, String> = mutableMapOf()
        map["modules"] = getGridCodes()
        try {
            RetrofitClients.createDevService().getHomeBusinessesNum(map).await().let { json ->
                val status = json.status
                if (status == null || status != 1) {
                    ToastUtils.showShort(json.desc)
                    return
                }
                val data = json.data ?: return
                updateEdges(data.toString())
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun updateBadgeCount(json: JSONObject) {
        // Missing keys count as 0, e.g. cyriDor 2, document 3 and no others → 5.
        badgeCount = json!!.optInt("cyriDor") + json.optInt("document") + json.optInt("meetMgr") + json.optInt("workLog")
        Log.d(getPageName(), " updateEdges badgeCount:" + badgeCount)
        // The sum is pushed even when it is 0.
        ShortcutBadger.applyCount(context, badgeCount)
    }
}
