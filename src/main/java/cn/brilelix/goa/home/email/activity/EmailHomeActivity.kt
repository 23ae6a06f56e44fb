/*
 * Shows received and sent mail as two tabs in a ViewPager. A button opens SendEmailActivity, and
 * the search icon opens EmailSearchResultActivity for the current tab. initViews wires the toolbar
 * and search before setupPager builds one fragment per entry in names, so each tab index matches
 * its title. onResume recolours the tab indicator from the theme colour each time the screen comes
 * back.
 */
package cn.brilelix.goa.home.email.activity

import android.content.Intent
import android.graphics.Color
import androidx.fragment.app.Fragment
import app.contact.adapter.ContactPagerAdapter
import app.email.receive.ui.EmailReceiveListFragment
import app.email.receive.ui.EmailSendListFragment
import app.theme.ThemeManager
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.search.activity.EmailSearchResultActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_email_home.*

class EmailHomeActivity : BaseActivity() {

    var fragments = ArrayList<Fragment>()
    var names = listOf(
            "收件箱",
            "发件箱"
    )

    override fun layoutId(): Int {
        return R.layout.activity_email_home
    }

    private fun setupPager() {

        names.forEach {
            // Only the entry at index 0 gets EmailReceiveListFragment, and each later name gets
            // EmailSendListFragment, so fragments stays aligned with names.
            val fragment = if (names.indexOf(it) == 0) EmailReceiveListFragment() else EmailSendListFragment()

            fragments.add(fragment)
        }

        viewPager.adapter = ContactPagerAdapter(supportFragmentManager, fragments, names)
        tablayout.setupWithViewPager(viewPager)
        add.setOnClickListener {
            openSendEmail()
        }
    }

    private fun openSendEmail() {
        val i = Intent(this, SendEmailActivity::class.java)
        startActivity(i)
    }

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.setImageResource(R.drawable.nav_search)
        nav_search.setOnClickListener {
            val i = Intent(this, EmailSearchResultActivity::class.java)
            // On the second tab, for example, the extras carry names[1] as "name" and 1 as
            // "index".
            i!!.putExtra("name", names[viewPager.currentItem])
            i!!.putExtra("index", viewPager.currentItem)
            startActivity(i)
        }
        setupPager()
    }

    override fun onResume() {
        super.onResume()
        // A null theme or colour leaves the indicator unchanged, while Color.parseColor throws on
        // a string it cannot parse.
        ThemeManager.getThemeColor(this)?.color?.let {
            val mColor = Color.parseColor(it)
            tablayout.setSelectedTabIndicatorColor(mColor)
        }
    }

}
