/*
 * Shows a list fragment under a toolbar with an up button, and its search icon opens the search
 * result screen.
 */
package cn.brilelix.goa.home.zwjb.activity

import android.content.Intent
import android.os.Bundle
import app.welvolia.ui.ZWJBListFragment
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.search.activity.ZWJBSearchResultActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_fragment_withbar.*

class ZWJBActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_fragment_withbar

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        nav_search.setImageResource(R.drawable.nav_search)
        nav_search.setOnClickListener {
            startActivity(Intent(this@ZWJBActivity, ZWJBSearchResultActivity::class.java))
        }

        val fragment = ZWJBListFragment()
        // The fragment gets an empty Bundle so its arguments are never null, and replace removes
        // any fragment already in the container before the transaction commits.
        fragment.arguments = Bundle()
        supportFragmentManager.beginTransaction().let {
            it.replace(R.id.fragment_container, fragment)
            it.commit()
        }
    }
}
