package cn.brilelix.goa.home.Supervision.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import app.supervision.list.SupervisionListFragment
import app.todo.tabs.TodoTabs

import app.theme.ThemeManager

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R

import com.google.android.material.tabs.TabLayout

class SupervisionCenterActivity : BaseActivity() {

    private val pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
        override fun getCount(): Int {
            return TodoTabs.superviseTabs.size;
        }

        // A fresh fragment is built per call; the pager caches it, and destroyItem below never
        // removes one.
        override fun getItem(index: Int): Fragment {
            val fragment = SupervisionListFragment()
            val bundle = Bundle().apply {
                putString("id1", TodoTabs.superviseTabs.get(index).second);
            }
            fragment.setArguments(bundle)
            return fragment;
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return TodoTabs.superviseTabs.get(position).first
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            // Pages are never destroyed.
        }

    };

    private fun setupTabs() {
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter;
        // Creates the tabs from getPageTitle, so the adapter must be set first.
        findViewById<TabLayout>(R.id.contact_tabbar).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    override fun initViews() {
        setSupportActionBar(findViewById<TintToolbar>(R.id.toolbar));
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // This screen has no search, so the shared toolbar's search button is hidden.
        findViewById<ImageButton>(R.id.nav_search).visibility = View.GONE;
        setupTabs()

    }

    override fun onResume() {
        super.onResume()
        // Re-read on each resume so a theme changed elsewhere shows on return; Color.parseColor
        // throws on a string it cannot parse.
        ThemeManager.getThemeColor(this)?.color?.let {
            findViewById<TabLayout>(R.id.contact_tabbar).setSelectedTabIndicatorColor(Color.parseColor(it))
        }
    }


    override fun layoutId() = R.layout.activity_supervision_center


}
