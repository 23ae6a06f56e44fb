package cn.brilelix.goa.home.cyridor.activity

import a.k.a.k_2

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup

import app.todo.tabs.TodoTabs
import app.cyridor.fragment.ApprovalListFragment
import core.oa.skin.theme.ThemeManager

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.search.activity.ApprovalSearchResultActivity
import cn.brilelix.oa.R

import kotlinx.android.synthetic.main.activity_approval_center.*

class ApprovalCenterActivity : BaseActivity() {

    inner class PagerAdapter : k_2(supportFragmentManager, 0) {
        override fun c(position: Int): androidx.fragment.app.Fragment {
            val fragment = ApprovalListFragment().apply {
                m(Bundle().apply {
                    // Each page gets its tab's code under "code", so page N always matches title
                    // N.
                    putString("code", TodoTabs.tabs()[position].d())
                })
            }

            return fragment
        }

        override fun a(): Int = TodoTabs.tabs().size


        override fun a(container: ViewGroup, position: Int, `object`: Any) {
            // Pages are kept alive, nothing is destroyed here
        }

        override fun a(position: Int): CharSequence = TodoTabs.tabs()[position].c()
    }

    private val pagerAdapter = PagerAdapter()

    private fun setupViews() {
        viewPager.adapter = pagerAdapter
        contact_tabbar.setupWithViewPager(viewPager)

        add.setOnClickListener {
            val intent = Intent(this@ApprovalCenterActivity, SendApprovalTypeActivity::class.java)
            startActivity(intent)
        }
    }

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.d(true)
        nav_search.setImageResource(R.drawable.nav_search)
        nav_search.setOnClickListener {
            val intent = Intent(this, ApprovalSearchResultActivity::class.java).apply {
                putExtra("index", viewPager.currentItem)
            }
            startActivity(intent)
        }
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        val themes = ThemeManager.currentTheme(this)
        // Done in onResume, not initViews, so a theme changed elsewhere is applied on return; no
        // color is set when the theme or its color is null.
        themes?.themeColor()?.let { contact_tabbar.setSelectedTabIndicatorColor(Color.parseColor(it)) }
    }

    override fun layoutId() = R.layout.activity_approval_center

}
