/*
 * Shows the signed-in user's profile page: a header with name and unit, and a grouped menu loaded
 * from the asset file usercenter.json. onViewCreated builds the menu list, wires the adapter and
 * touch listener, and triggers getData. getData and onResume fetch contact info, then
 * updateHeaderInfo writes it and recomputes the cache size, version and department entries in
 * menuGroups. Menu taps go through onItemClick, which starts activities, the cache dialog or the
 * logout flow. Pulling the scroll view down past its top stretches the header, and releasing a
 * long enough pull refreshes the data.
 */
package app.user.home.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.user.UserStore
import app.ui.common.addDefaultItemDecoration
import app.base.fragment.TrackedFragment
import app.common2.ListBottomSheet
import app.network2.RetrofitClients
import app.home.menu2.MenuGroupAdapter
import cn.brilelix.goa.MyApplication
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.goa.login.activity.LoginHomeActivity
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.goa.user.about.activity.AboutActivity
import cn.brilelix.goa.user.accountsafe.activity.AccountSafeActivity
import cn.brilelix.goa.user.home.model.UserLoginInfo
import cn.brilelix.goa.user.home.model.UserMenu
import cn.brilelix.goa.user.partment.activity.SwitchPartmentctivity
import cn.brilelix.goa.user.theme.ThemeActivity
import cn.brilelix.goa.user.userinfo.activity.UserInfoActivity
import cn.brilelix.oa.R
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CleanUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garsadex.ssl.GarsadexAuthManager
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.await
import java.util.Locale
import java.util.function.Predicate

/**
 * Acts as the MenuGroupAdapter click listener; the adapter and this fragment share the same
 * menuGroups list, so entries are edited in place and then the adapter is notified.
 */
class UserHomeFragment : TrackedFragment(), MenuGroupAdapter.MenuClickListener  {
    private var adapter: MenuGroupAdapter? = null

    /**
     * Read from UserStore on every onResume; its personId is sent with the contact and logout
     * requests when present.
     */
    private var userLoginInfo: UserLoginInfo? = null
    /**
     * Null until getUserInfo succeeds, so the header shows the placeholder texts until then.
     */
    private var contactItem: ContactItem? = null
    /**
     * Header height captured in onViewCreated; the pull gesture grows the header from this value
     * and collapseHeader restores it.
     */
    private var headerHeight = 0
    /**
     * 0f means no start point has been recorded for the current gesture yet.
     */
    private var touchStartY = 0f
    private var isPulling = false
    /**
     * Drawable ids per group, handed to the adapter alongside menuGroups: four icons for the first
     * group and one for the second.
     */
    private val menuIcons = listOf(
        listOf(
            R.drawable.my_switch,
            R.drawable.my_safe, R.drawable.my_clean, R.drawable.my_about
        ),
        listOf(R.drawable.my_exit)
    )

    private val menuGroups: MutableList<List<UserMenu>> = ArrayList<List<UserMenu>>()

    private fun updateHeaderInfo() {
        // Elvis fallbacks cover both a missing contact and missing fields.
        view?.findViewById<TextView>(R.id.name)?.text = contactItem?.name ?: "暂无姓名"
        view?.findViewById<TextView>(R.id.organName)?.text = contactItem?.unitName ?: "暂无单位"

        updateAboutMenu()
        updateCacheText()
        // The department menu entry shows the contact's organName, while the header line above
        // shows unitName.
        updateMenuValue("partment", contactItem?.organName)
    }

    override fun onResume() {
        super.onResume()
        getData()
        loadLoginInfo()
    }

    /**
     * Called from the confirm button of the clear-cache dialog; updateHeaderInfo afterwards
     * recomputes cacheSize so the cache entry shows the new size.
     */
    private fun cleanCache() {
        Log.d(getPageName(), "cleanCache")
        showDialog()
        // 清空手机指定位置的缓存
        CleanUtils.cleanInternalCache()
        CleanUtils.cleanExternalCache()

        updateHeaderInfo()
        ToastUtils.showShort("缓存清理完成")
        dismissDialog()
    }

    private fun updateCacheText() {
        updateMenuValue("cache", this.cacheSize)
    }

    private val cacheSize: String
        get() {
            // Sums the app's internal and external cache directory lengths as reported by
            // FileUtils.getLength.
            var cacheSize: Long =
                FileUtils.getLength(Utils.getApp().cacheDir)
            cacheSize += FileUtils.getLength(Utils.getApp().externalCacheDir)
            // A total of exactly -1 yields an empty string; otherwise the byte count goes through
            // formatSize.
            return if (cacheSize == -1L) "" else formatSize(
                cacheSize
            )
        }

    private fun getData() {
        // Fetch then update run in order inside the same job, so the header is refreshed only
        // after getUserInfo returns, whether or not it succeeded.
        launchJob {
            getUserInfo()
            updateHeaderInfo()
        }
    }

    private fun loadLoginInfo() {
        userLoginInfo = UserStore.loadUser(requireContext())
    }

    /**
     * 关于，显示版本更新状态
     */
    private fun updateAboutMenu() {
        // With an update pending, every "about" entry gets the new version text and its point flag
        // set; otherwise only the installed version is shown.
        if (MyApplication.instance.hasNewUpdate != null) {
            menuGroups.forEach {
                it.forEach {
                    if ("about" == it.code) {
                        val versionName =
                            MyApplication.instance.hasNewUpdate?.version
                        val appVersionName = "新版本 " + versionName?.split("-")?.first()
                        it.value = appVersionName
                        it.point = true
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        } else {
            // Only the part before the first "-" is kept, e.g. "2.3.1-beta" becomes "版本 2.3.1".
            val appVersionName: String = AppUtils.getAppVersionName()
            updateMenuValue("about", "版本 " + appVersionName.split("-").first())
        }
    }

    private fun confirmLogout() {
        activity?.let{
            // Shows a one-option sheet; choosing it runs the logout request between showDialog and
            // dismissDialog.
            ListBottomSheet.show(
                it,
                listOf("确定"),
                "确定退出登录吗？",
                object : ListBottomSheet.OnItemSelectedListener {
                    override fun onItemSelected(position: Int) {
                        // 登出
                        launchJob {
                            showDialog()
                            loginOutRequest()
                            dismissDialog()
                        }
                    }
                }
            ) {
                // This trailing block re-enables the logout item that onItemClick disabled, so the
                // entry becomes clickable again.
                enableFirstItem()
            }
        }
    }

    private fun refresh() {
        getData()
    }

    /**
     * 收起头部刷新
     */
    private fun collapseHeader() {
        val nestScrollView = requireView().findViewById<NestedScrollView>(R.id.nestScrollView)
        // Only acts when the scroll view is at its top, matching the condition under which the
        // header was stretched.
        if (!nestScrollView.canScrollVertically(-1)) {
            val constraintLayout = requireView().findViewById<ConstraintLayout>(R.id.top_header)
            val params = constraintLayout.layoutParams
            // The header grows by a fifth of the finger travel, so a gain of 50px means a pull of
            // about 250px; shorter pulls collapse without refreshing.
            if (params.height - headerHeight >= 50) {
                getData()
            }
            params.height = headerHeight
            constraintLayout.layoutParams = params
            isPulling = false
            touchStartY = 0f
        }
    }

    /**
     * 退出的时候 第一个菜单项禁用，避免再次点击， 现要重新开启
     */
    private fun enableFirstItem() {
        try {
            // Takes the second child of the outer RecyclerView as a nested RecyclerView and
            // enables its first child, the item disabled when logout began; any failure in this
            // lookup is caught and printed.
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            (recyclerView.getChildAt(1) as RecyclerView).getChildAt(0)
                .isEnabled = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showClearCacheDialog() {
        activity?.let {
            val dialog = AlertDialog.Builder(it)
            dialog.setTitle("提示")
            // The message embeds the current formatted cache size, computed when the dialog opens.
            dialog.setMessage("确认清空" + this.cacheSize + "缓存？")
            dialog.setNegativeButton("取消", DismissClickListener)
            dialog.setPositiveButton("清空", DialogInterface.OnClickListener { di, which ->
                di.dismiss()
                cleanCache()
            })

            dialog.create().show()
        }
    }


    /**
     * Sets the value on every entry whose code equals name, across all groups, and notifies the
     * adapter for each match; with no match nothing changes.
     */
    private fun updateMenuValue(name: String, value: String?) {
        menuGroups.forEach{
            it.forEach() {
                if (name == it.code) {
                    it.value = value
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addDefaultItemDecoration(requireActivity())
        adapter = MenuGroupAdapter(requireActivity(), menuIcons, menuGroups)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Registered after the adapter is attached so taps reach onItemClick.
        adapter?.clickListener = this@UserHomeFragment


        requireView().findViewById<ConstraintLayout>(R.id.top_header).setOnClickListener {
            val intent: Intent = Intent(requireActivity(), UserInfoActivity::class.java)
            intent.putExtra("data", contactItem)
            startActivity(intent)
        }
        // 记录头部原来的高度
        headerHeight = requireView().findViewById<ConstraintLayout>(R.id.top_header).layoutParams.height

        // Each branch returns false, so the NestedScrollView still receives the events and scrolls
        // normally.
        requireView().findViewById<NestedScrollView>(R.id.nestScrollView).setOnTouchListener { v, event ->
            when (event.action) {
                // 手指移动
                MotionEvent.ACTION_MOVE -> {
                    // The start point is taken from the first ACTION_MOVE rather than ACTION_DOWN,
                    // and it is cleared back to 0 when the finger lifts or the gesture is cancelled.
                    if (!isPulling && touchStartY == 0f) {
                        touchStartY = event.y
                    }

                    if (!requireView().findViewById<NestedScrollView>(R.id.nestScrollView).canScrollVertically(-1)) {
                        val constraintLayout = requireView().findViewById<ConstraintLayout>(R.id.top_header)
                        val params = constraintLayout.layoutParams

                        // 越往下拉，头部越高
                        if (event.y > touchStartY) {
                            isPulling = true
                            // Worked example: with headerHeight 200 and a 300px drag, height
                            // becomes 200 + 300 × 0.2 = 260.
                            params.height = (headerHeight + (event.y - touchStartY) * 0.2).toInt()
                            constraintLayout.layoutParams = params
                        }
                    }
                    false
                }

                // 手指抬起一瞬间
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // collapseHeader also clears touchStartY, but only when the view is at its
                    // top, so it is reset here as well for every lift or cancel.
                    collapseHeader()
                    touchStartY = 0f
                    false
                }
                else -> false
            }
        }

        val usercenter = ResourceUtils.readAssets2String("usercenter.json")
        val menus =  Gson().fromJson<MutableList<MutableList<UserMenu>>>(
            usercenter,
            UserMenuListType().type
            ).toMutableList()

        // 遍历副本，以便在循环中移除空分组
        menus.toList().forEach {
            //过滤已经屏蔽的(hidden=true)、主题（theme）菜单
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // removeIf needs API 24; the branch below removes the same items, hidden ones and
                // the theme entry, on older versions.
                it.removeIf(HiddenMenuFilter)
            } else {
                it.removeAll(it.filter { it.hidden == true || it.code == "theme" })
            }

            if (it.isEmpty()) {
                menus.remove(it)
            }
        }


        // Replaces contents instead of the list itself, because the adapter holds this same list
        // instance.
        menuGroups.clear()
        menuGroups.addAll(menus)
        adapter?.notifyDataSetChanged()
        getData()
    }

    private suspend fun loginOutRequest() {
        try {
            val map: MutableMap<String?, String?> = HashMap<String?, String?>()
            userLoginInfo?.personId?.let {
                map["personId"] = it
            }
            val service = RetrofitClients.createDevService()
            val resultCall: Call<DataWrapper<Any>> = service.loginOut()
            val wrapper: DataWrapper<Any> = resultCall.await()

            // A status other than 1 is treated as failure: the logout item is re-enabled and the
            // server's desc is shown.
            if (wrapper.status != 1) {
                enableFirstItem()
                ToastUtils.showShort(wrapper.desc)
                return
            }

            // On success the stored user is cleared and the VPN session ended before the login
            // screen is opened.
            UserStore.clearUser(requireContext())
            GarsadexAuthManager.getInstance().vpnLogout()

            ActivityUtils.startActivity(Intent(getActivity(), LoginHomeActivity::class.java))
        } catch (e: HttpException) {
            // Each failure path re-enables the logout item so the user can try again.
            enableFirstItem()
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (t: Throwable) {
            enableFirstItem()
            t.printStackTrace()
        }
    }

    private fun formatSize(size: Long): String {
        // Units step by 1024, for example 1536 bytes is below 1048576 and gives 1536 / 1024 =
        // "1.500KB" in a locale using a decimal point.
        return if (size < 0) {
            "shouldn't be less than zero!"
        } else if (size < 1024) {
            String.format(Locale.getDefault(), "%.3fB", size.toDouble())
        } else if (size < 1048576) {
            String.format(Locale.getDefault(), "%.3fKB", size.toDouble() / 1024)
        } else if (size < 1073741824) {
            String.format(Locale.getDefault(), "%.3fMB", size.toDouble() / 1048576)
        } else {
            String.format(Locale.getDefault(), "%.3fGB", size.toDouble() / 1073741824)
        }
    }

    override fun onItemClick(itemView: View, groupPosition: Int, itemPosition: Int) {
        // Dispatches on the tapped entry's code; unknown codes are ignored.
        when (menuGroups.get(groupPosition).get(itemPosition).code) {
            "account" -> startActivity(
                Intent(getActivity(), AccountSafeActivity::class.java)
            )

            "about" -> startActivity(Intent(getActivity(), AboutActivity::class.java))
            "cache" -> showClearCacheDialog()
            "theme" -> startActivity(Intent(getActivity(), ThemeActivity::class.java))
            "partment" -> startActivity(
                Intent(
                    getActivity(),
                    SwitchPartmentctivity::class.java
                )
            )

            "loginOut" -> {
                // Disabled before the confirmation sheet opens to block repeated taps; the confirm
                // and failure paths re-enable it via enableFirstItem.
                itemView.isEnabled = false
                confirmLogout()
            }

            else -> {}
        }
    }

    /**
     * Anonymous subclass that lets Gson read the nested generic list type of usercenter.json.
     */
    private class UserMenuListType : TypeToken<MutableList<MutableList<UserMenu?>?>?>() {
    }

    private suspend fun getUserInfo() {
        try {
            val map: MutableMap<String, String> = HashMap<String, String>()
            // Without a stored personId the request is sent with an empty map.
            userLoginInfo?.personId?.let { map.put("personId", it) }
            val service = RetrofitClients.createDevService()
            val contactCall: Call<DataWrapper<ContactItem>> = service.getContactInfo(map)
            val contact: DataWrapper<ContactItem> = contactCall.await()

            // On a status other than 1 the previous contactItem is kept and the server's desc is
            // shown.
            if (contact.status != 1) {
                ToastUtils.showShort(contact.desc)
                return
            }
            contactItem = contact.data
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Predicate used by removeIf: returns true for entries that are hidden or have the theme code;
     * a null entry returns false and is kept.
     */
    object HiddenMenuFilter : Predicate<UserMenu?> {
        override fun test(menu: UserMenu?): Boolean {
            menu?.let {
                return it.hidden == true || it.code == "theme"
            }
            return false
        }
    }

    /**
     * Shared listener for the cancel button that only dismisses the dialog.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, which: Int) {
            di?.dismiss()
        }
    }
}
