package cn.brilelix.goa.home.cyridor.activity

import androidx.fragment.app.FragmentStatePagerAdapter

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup

import app.todo.tabs.TodoTabs
import app.cyridor.fragment.ApprovalListFragment
import app.theme.ThemeManager

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.search.activity.ApprovalSearchResultActivity
import cn.brilelix.oa.R

import kotlinx.android.synthetic.main.activity_approval_center.*

class ApprovalCenterActivity : BaseActivity() {

    inner class PagerAdapter : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return ApprovalListFragment().apply {
                arguments = Bundle().apply {
                    putString("code", TodoTabs.todoTabs[position].second)
                }
            }
        }

        override fun getCount(): Int = TodoTabs.todoTabs.size


        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Pages are kept alive, nothing is destroyed here
        }

        override fun getPageTitle(position: Int): CharSequence = TodoTabs.todoTabs[position].first
    }

    private val pagerAdapter = PagerAdapter()

    private fun setupViews() {
        viewPager.adapter = pagerAdapter
        // Runs after the adapter is set, so the tab bar can build its tabs and titles from
        // getPageTitle.
        contact_tabbar.setupWithViewPager(viewPager)

        add.setOnClickListener {
            val intent = Intent(this@ApprovalCenterActivity, SendApprovalTypeActivity::class.java)
            startActivity(intent)
        }
    }

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.setImageResource(R.drawable.nav_search)
        nav_search.setOnClickListener {
            val intent = Intent(this, ApprovalSearchResultActivity::class.java).apply {
                // Passes the index of the open page so the search screen knows which tab it was
                // started from.
                putExtra("index", viewPager.currentItem)
            }
            startActivity(intent)
        }
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so a theme color changed on another screen shows when the user
        // comes back; a null theme or color leaves the indicator as it was.
        val themes = ThemeManager.getThemeColor(this)
        themes?.color?.let { contact_tabbar.setSelectedTabIndicatorColor(Color.parseColor(it)) }
    }

    override fun layoutId() = R.layout.activity_approval_center

}
