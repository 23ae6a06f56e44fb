package cn.brilelix.goa.home.message.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import app.message.list.MessageListFragment
import app.todo.tabs.TodoTabs

import app.theme.ThemeManager

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.search.activity.HomeSearchResultActivity
import cn.brilelix.oa.R

import kotlinx.android.synthetic.main.activity_viewpager_with_tablayout.*

class MessageCenterActivity : BaseActivity() {
    // These defaults are kept whenever the matching intent extra is missing.
    private var fromHome = false// 是否从首页跳转
    // The comma-joined statuses go unchanged to every page and to the search screen.
    private var status = "0,1,2"
    private var containsEmail = true
    // In each pair, first is the tab title and second is the module key passed to the fragment.
    private var list = mutableListOf<Pair<String, String>>()

    // An inner class, so it reads the activity's list, status and fromHome each time a page is
    // built.
    inner class MessagePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount() = list.size

        override fun getItem(position: Int): Fragment {
            val fragment = MessageListFragment()
            val bundle = Bundle()
            bundle.putString("messageStatus", status)
            bundle.putString("module", list[position].second)
            bundle.putBoolean("fromHome", fromHome)
            fragment.arguments = bundle
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return list[position].first
        }

        // Because super is not called here, pages that leave the screen are not detached by the
        // adapter.
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // No Implement.
        }

    }

    private val pagerAdapter = MessagePagerAdapter(supportFragmentManager)

    private fun setupViewPager() {
        viewPager.adapter = pagerAdapter
        contact_tabbar.setupWithViewPager(viewPager)
    }

    override fun initViews() {
        fromHome = intent.getBooleanExtra("fromHome", fromHome)
        status = intent.getStringExtra("messageStatus") ?: status
        containsEmail = intent.getBooleanExtra("containsEmail", containsEmail)

        // If loading the filters throws, the exception is only printed and list may stay empty,
        // which leaves no tabs.
        try {
            list.addAll(if (containsEmail) TodoTabs.documentFilters else TodoTabs.approvalFilters)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = intent.getStringExtra("title") ?: "消息中心"
        title = ""
        nav_search.setImageResource(R.drawable.nav_search)
        nav_search.setOnClickListener {
            val intent = Intent(this, HomeSearchResultActivity::class.java)
            intent.putExtra("messageStatus", status)
            intent.putExtra("fromHome", fromHome)
            // Search is limited to the module of the tab that is open at the moment.
            intent.putStringArrayListExtra("module", ArrayList(listOf(list[viewPager.currentItem].second)))
            startActivity(intent)
        }
        setupViewPager()
    }

    override fun layoutId() = R.layout.activity_viewpager_with_tablayout

    override fun onResume() {
        super.onResume()
        // If the theme has no color, the indicator keeps its current color.
        ThemeManager.getThemeColor(this)?.color?.let {
            contact_tabbar.setSelectedTabIndicatorColor(Color.parseColor(it))
        }
    }
}
