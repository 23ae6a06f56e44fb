/*
 * Shows notice categories as swipeable pages, each a NoticeListFragment built from one NoticeMenu,
 * with a tab bar linked to the pager. initViews sets up the toolbar and search button, then
 * setupViews attaches the adapter and tab bar before loadMenus fetches the menus in a job. The
 * adapter, the search button and the tab-bar visibility check all read the shared menus list.
 * After the request, the adapter is told its data changed.
 */
package cn.brilelix.goa.home.notice.activity

import androidx.fragment.app.FragmentStatePagerAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import app.network2.RetrofitClients
import app.notice.detail.NoticeListFragment
import app.user.UserStore
import app.theme.ThemeManager
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.notice.model.NoticeMenu
import cn.brilelix.goa.home.search.activity.NoticeSearchResultActivity
import cn.brilelix.oa.R
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_notice_center.*
import retrofit2.HttpException
import retrofit2.await

class NoticeCenterActivity : BaseActivity() {
    /**
     * Filled only by requestMenus. The pager and search button look up entries by the pager's
     * current index.
     */
    private var menus:MutableList<NoticeMenu> = mutableListOf()

    override fun layoutId() = R.layout.activity_notice_center

    override fun initViews() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<ImageButton>(R.id.nav_search).setImageResource(R.drawable.nav_search)
        findViewById<ImageButton>(R.id.nav_search).setOnClickListener {
            // menus stays empty until requestMenus adds items, so the tap does nothing
            // before the menus load or when the request fails.
            val menu = menus.getOrNull(viewPager.currentItem) ?: return@setOnClickListener
            startActivity(Intent(this , NoticeSearchResultActivity::class.java).apply {
                putExtra("menu",menu)
            })
        }
        setupViews()
    }

    private val pagerAdapter = object : FragmentStatePagerAdapter(this.supportFragmentManager) {
        // Stays 0 until the menus arrive and notifyDataSetChanged runs, so the pager starts empty.
        override fun getCount() = menus.size

        override fun getItem(position: Int): Fragment {
            return NoticeListFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable("menu", menus[position])
                arguments = bundle
            }
        }

        override fun getPageTitle(position: Int) = menus[position].title

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Pages are kept; nothing is destroyed here.
        }
    }

    override fun onResume() {
        super.onResume()
        // If the theme or its color is null, the tab indicator keeps its layout color.
        var themeColorEntity = ThemeManager.getThemeColor(this)
        themeColorEntity?.let {
            val color = it.color
            color?.let {
                findViewById<TabLayout>(R.id.contact_tabbar).setSelectedTabIndicatorColor(Color.parseColor(it))
            }
        }
    }

    /**
     * Every outcome is handled here: status other than 1 toasts desc, HTTP errors toast code and
     * message, other throwables are printed, and null data adds nothing. loadMenus therefore
     * always reaches its UI update, with menus possibly still empty.
     */
    private suspend fun requestMenus() {
        try {
            val param = hashMapOf<String, String>()
            param["indicatorId"] = "5821"
            val wrapper = RetrofitClients.createDevService().getNoticeMenus(param).await()
            if (wrapper.status != 1) {
                ToastUtils.showShort(wrapper.desc)
                return
            }
            val list = wrapper.data
            if (list != null) {
                menus.addAll(list)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun loadMenus() {
        createNewJob {
            requestMenus()
            val tabbar = findViewById<TabLayout>(R.id.contact_tabbar)
            // Tabs show only for two or more menus. With one menu, its single page shows without a
            // tab bar; with zero, the bar is also hidden.
            tabbar.visibility = if (menus.size > 1) View.VISIBLE else View.GONE
            pagerAdapter.notifyDataSetChanged()
        }
    }

    private fun setupViews() {
        viewPager.adapter = pagerAdapter
        findViewById<TabLayout>(R.id.contact_tabbar).setupWithViewPager(viewPager)
        // Runs after the adapter is attached, so the later notifyDataSetChanged refreshes a pager
        // that is already bound.
        loadMenus()
        val usePermisson =  UserStore.loadUser(this)?.userPermission
        // A missing user or permission makes this comparison false, which hides the add button.
        if (usePermisson?.sendNotice == 1)
        {
            findViewById<ImageButton>(R.id.add).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.add).setOnClickListener {
                startActivity(Intent(this, SendNoticeActivity::class.java))
            }
        }
        else {
            findViewById<ImageButton>(R.id.add).visibility = View.GONE
        }

    }
}
