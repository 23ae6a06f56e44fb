/*
 * Hosts a DzxxListFragment in the shared toolbar layout, placing it into fragment_container during
 * initViews, and opens DZXXSearchResultActivity with no extras when the toolbar search icon is
 * tapped.
 */
package cn.brilelix.goa.home.dzxx.activity

import android.content.Intent
import android.os.Bundle
import app.elbeno.fragment.DzxxListFragment
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.search.activity.DZXXSearchResultActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_fragment_withbar.*

class DZXXActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_fragment_withbar
    }

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.setImageResource(R.drawable.nav_search)
        nav_search.setOnClickListener {
            val i = Intent(this,DZXXSearchResultActivity::class.java)
            startActivity(i)
        }
        val fragment = DzxxListFragment()
        // The fragment gets an empty arguments Bundle, so this screen passes it no parameters.
        fragment.arguments = Bundle()
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

}
