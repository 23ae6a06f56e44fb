/*
 * Hosts a WebViewFragment inside a shared detail layout, with the toolbar as action bar and an up
 * arrow, and the search view hidden.
 */
package cn.brilelix.goa.home.heath

import android.view.View
import app.webview.WebViewFragment
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_collapprove_detail.*

class HealthReportActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_collapprove_detail
    }
    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE
        supportFragmentManager.beginTransaction().run {
            // replace drops any fragment already in the container, so only this web view is shown
            // there.
            replace(R.id.fragment_container, WebViewFragment())
            commit()
        }
    }
}
