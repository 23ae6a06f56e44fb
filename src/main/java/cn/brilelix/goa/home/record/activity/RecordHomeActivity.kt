package cn.brilelix.goa.home.record.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.todo.tabs.TodoTabs
import cn.brilelix.goa.home.record.fragment.RecordHomeListFragment
import app.theme.ThemeManager
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_record.*

class RecordHomeActivity : BaseActivity() {
    // getItem builds a new fragment, but FragmentPagerAdapter only calls it when no fragment
    // exists yet for that position.
    val pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
        override fun getItem(position: Int): Fragment {
            val fragment = RecordHomeListFragment()
            val bundle = Bundle()
            // For position 0 the page receives reportTabs[0].second as its code.
            bundle.putString("code", TodoTabs.reportTabs[position].second)
            fragment.arguments = bundle
            return fragment
        }

        override fun getCount(): Int {
            return TodoTabs.reportTabs.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return TodoTabs.reportTabs[position].first
        }

        // Overridden without calling super, so pages are never detached when swiped away.
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Page fragments are kept instead of being destroyed.
        }
    }

    override fun layoutId() = R.layout.activity_record

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search?.visibility = View.GONE

        setupViewPager()
    }

    fun setupViewPager() {
        viewPager.adapter = pagerAdapter

        // Tab titles come from getPageTitle.
        contact_tabbar.setupWithViewPager(viewPager)

        add?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        val themeColor = ThemeManager.getThemeColor(this)
        // If no theme color is set, the indicator keeps its current color; parseColor throws on a
        // malformed string.
        themeColor?.color?.let {
            contact_tabbar.setSelectedTabIndicatorColor(Color.parseColor(it))
        }
    }

}
