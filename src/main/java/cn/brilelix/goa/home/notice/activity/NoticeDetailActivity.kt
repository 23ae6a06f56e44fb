/*
 * Shows a notice's detail screen: it sets up the toolbar, copies five values from the launching
 * intent into a new Bundle, and places a NoticeDetailFragment carrying that Bundle as its
 * arguments into the fragment container.
 */
package cn.brilelix.goa.home.notice.activity

import android.os.Bundle
import android.view.View
import app.notice.detail.NoticeDetailFragment
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_doc_detail.*

/**
 * 描述：通知公告详情页
 */
class NoticeDetailActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_doc_detail
    }

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = "详情"
        nav_search.visibility = View.GONE
        val extras = Bundle()
        extras.putString("newMobileLink", intent.getStringExtra("newMobileLink"))
        extras.putString("code", intent.getStringExtra("code"))
        extras.putString("noticeTitle", intent.getStringExtra("noticeTitle"))
        // A missing int extra becomes 0, so the fragment always gets both infoId and receivedId
        // keys, with 0 standing for none.
        extras.putInt("infoId", intent.getIntExtra("infoId", 0))
        extras.putInt("receivedId", intent.getIntExtra("receivedId", 0))

        val fragment = NoticeDetailFragment()
        fragment.arguments = extras
        // replace swaps out any fragment already in the container, so the detail view is the only
        // one shown there.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
    }
}
