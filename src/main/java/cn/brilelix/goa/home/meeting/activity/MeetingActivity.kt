/*
 * Shows a pull-to-refresh list of meetings and lets the user sign in to a meeting by scanning a QR
 * code. Every resume or pull clears items and reloads. The menu codes are fetched first, and they
 * decide whether the header row appears and whether the personal and unit meeting sections are
 * requested. Results are diffed into two item adapters joined by one FastAdapter, with the header
 * above the list. A scan result opens a confirm dialog, which sends the scanned text to the sign
 * endpoint as the meeting id.
 */
package cn.brilelix.goa.home.meeting.activity

import android.app.AlertDialog
import android.content.Intent
import android.widget.ImageButton
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pick.callback.RefreshListener
import app.resources.ResourceIds
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import com.google.zxing.integration.android.IntentIntegrator
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.diff.FastAdapterDiffUtil
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.meeting.model.MeetingHeader
import cn.brilelix.goa.home.meeting.model.MeetingMenu
import cn.brilelix.goa.home.meeting.model.MeetingModel
import cn.brilelix.goa.home.meeting.model.MeetingSectionHeader
import cn.brilelix.goa.home.meeting.model.TYPE_UNIT
import cn.brilelix.goa.home.meeting.model.TYPE_USER
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await

class MeetingActivity : BaseActivity(), RefreshListener {

    override fun layoutId(): Int {
        return R.layout.activity_metting
    }

    private lateinit var adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>
    private lateinit var itemAdapter: ItemAdapter<IItem<out RecyclerView.ViewHolder>>
    private lateinit var headerAdapter: ItemAdapter<IItem<out RecyclerView.ViewHolder>>
    /**
     * Menu entries from the last successful loadMenu; hasMenuCode and MeetingHeader read them.
     */
    private var menus: MutableList<MeetingMenu> = arrayListOf()
    /**
     * Collects section headers and meeting rows across both loadList calls of one refresh, so
     * onRefresh must clear it first or sections would repeat.
     */
    val items: MutableList<IItem<out RecyclerView.ViewHolder>> = arrayListOf()

    /**
     * Appends one section for the given type: a header, then one row per returned meeting. Nothing
     * is added when the page is null, empty or the request fails. Only page 0 with a size of 3 is
     * requested, and the extra filter depends on the type: isIn for "USER", isReply for "UNIT".
     */
    suspend fun loadList(type: String) {

        try {
            val params: MutableMap<String, String> = hashMapOf()
            params["type"] = type
            params["pageIndex"] = "0"
            params["dataFlag"] = "1"
            params["pageSize"] = "3"
            params["sortOrder"] = "desc"
            if (type == "USER")
                params["isIn"] = "2"
            if (type == "UNIT") {
                params["isReply"] = "2"
            }
            val pageWrapper = RetrofitClients.createDevService().getPage(params).await()
            if (pageWrapper.data != null && pageWrapper.data!!.isNotEmpty()) {
                val header = MeetingSectionHeader()
                header.typeCode = type
                // For example, type "USER" gets the personal-attendance title; any other type,
                // "UNIT" included, gets the unit title.
                header.title = if (type == "USER") "个人参会" else "单位参会"
                items.add(header)

                for (meeting in pageWrapper.data!!) {
                    // Set to TYPE_USER for USER and TYPE_UNIT otherwise; the click handler in
                    // initViews maps this back to "USER"/"UNIT".
                    meeting.meetingType = if (type == "USER") TYPE_USER else TYPE_UNIT
                    items.add(MeetingModel(meeting))
                }
            }

        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Only the positive button triggers the sign request, passing the scanned text as the meeting
     * id.
     */
    fun showSignDialog(code: String) {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("是否签到")
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                sign(code)
            }
            .setNegativeButton("取消", CancelListener)
            .create()
            .show()
    }

    fun sign(code: String) {
        createNewJob {
            signRequest(code)
        }
    }

    /**
     * Order matters here. loadMenu must finish before refreshHeader and the hasMenuCode checks,
     * since both read menus. The USER section is appended before UNIT, so personal meetings are
     * listed first.
     */
    fun loadData() {

        createNewJob {

            loadMenu()
            refreshHeader()
            if (hasMenuCode("userList"))
                loadList("USER")
            if (hasMenuCode("unitList"))
                loadList("UNIT")
            // apply the computed diff of the loaded items to the item adapter
            FastAdapterDiffUtil.set(itemAdapter, FastAdapterDiffUtil.calculateDiff(itemAdapter, items))

            // Ends the pull animation after the diff even when loads failed, because loadList and
            // loadMenu catch their own errors.
            findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).finishRefresh()
        }

    }

    fun showScanner() {
        val integrator = IntentIntegrator(this)
        integrator.setPrompt("请对准二维码")
        integrator.setCameraId(0)
        integrator.setBeepEnabled(true)
        integrator.setBarcodeImageEnabled(true)
        integrator.setOrientationLocked(false)
        integrator.initiateScan()
    }

    /**
     * The single MeetingHeader row appears only when at least one of the three codes exists.
     * Otherwise the empty list is diffed in, which removes any header shown earlier.
     */
    fun refreshHeader() {
        val headers = arrayListOf<IItem<out RecyclerView.ViewHolder>>()
        if (hasMenuCode("meetList") || hasMenuCode("auditList") || hasMenuCode("publishList"))
            headers.add(MeetingHeader(menus))
        FastAdapterDiffUtil.set(headerAdapter, FastAdapterDiffUtil.calculateDiff(headerAdapter, headers))
    }

    override fun initViews() {

        setSupportActionBar(findViewById<TintToolbar>(ResourceIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<ImageButton>(ResourceIds.nav_search).setImageResource(R.drawable.scan)

        findViewById<ImageButton>(ResourceIds.nav_search).setOnClickListener { showScanner() }
        findViewById<LSPullRefreshLayout>(ResourceIds.refresh_layout).setOnPullListener(this)

        itemAdapter = ItemAdapter()
        headerAdapter = ItemAdapter()
        // The header adapter is listed first, so its rows sit above the meeting rows.
        adapter = FastAdapter.with(listOf(headerAdapter, itemAdapter))

        findViewById<RecyclerView>(ResourceIds.recyclerView).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(ResourceIds.recyclerView).adapter = adapter

        adapter.addEventHook(MeetingHeader.ItemClick())
        // Only meeting rows open the detail screen; returning false leaves the click unconsumed.
        adapter.onClickListener = { _, _, item, _ ->
            if (item is MeetingModel) {
                val intent = Intent(this@MeetingActivity, MeetingDetailActivity::class.java)

                val model = item.model
                intent.putExtra("id", model.meetingId)
                // Reverses the mapping set in loadList: TYPE_UNIT becomes "UNIT", anything else
                // "USER".
                intent.putExtra("type", if (model.meetingType == TYPE_UNIT) "UNIT" else "USER")
                intent.putExtra("item", item.model)
                intent.putExtra("qrCodePath", model.qrCodePath)
                intent.putExtra("receiveId", model.receiveId)
                startActivity(intent)
            }
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Results other than RESULT_OK are ignored entirely.
        if (resultCode == RESULT_OK) {

            // parseActivityResult returns null for request codes that are not the scanner's, and
            // those results are passed to the superclass.
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

            if (result != null) {
                val contents = result.contents
                // Null contents means the scanner returned without a code.
                if (contents == null) {
                    Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show()
                } else {
                    showSignDialog(contents)
                }
            } else
                super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onMoveRefreshView(offset: Int) {
        // Both move callbacks just forward to the RefreshListener default implementations.
        super<RefreshListener>.onMoveRefreshView(offset)
    }

    override fun onMoveTarget(offset: Int) {
        super<RefreshListener>.onMoveTarget(offset)
    }

    override fun onRefresh() {
        // Clearing before loadData stops items from keeping the previous refresh's sections.
        items.clear()
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the activity returns to the foreground, for example after the detail
        // screen or the scanner closes.
        onRefresh()
    }

    suspend fun signRequest(meetingId: String) {
        try {
            val fields: MutableMap<String, String> = hashMapOf()
            fields["meetingId"] = meetingId
            val dataWrapper = RetrofitClients.createDevService().qrCodeMeetingSign(fields).await()
            // Only status 1 counts as success; a null or any other status shows the server's desc
            // text.
            if (dataWrapper.status == null || dataWrapper.status != 1) {
                ToastUtils.showShort(dataWrapper.desc)
            } else {
                ToastUtils.showShort("签到成功")
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Replaces menus with the server list. The clear runs only after the request succeeds, so a
     * failed call keeps the previous menus, while a null data list leaves menus empty.
     */
    suspend fun loadMenu() {

        try {
            val dataWrapper = RetrofitClients.createDevService().getMeetMenu().await()
            menus.clear()
            val menuList = dataWrapper.data
            if (menuList != null) {
                menus.addAll(menuList)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    fun hasMenuCode(code: String): Boolean {
        // Returns false for every code when menus is empty, which hides the header and both
        // sections.
        return menus.any { it.code == code }
    }
}
