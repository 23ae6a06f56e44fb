/*
 * Hosts a single message list fragment under a toolbar, with the search button hidden. initViews
 * copies the messageStatus and module extras into the fragment's arguments and puts the fragment
 * into the container.
 */
package cn.brilelix.goa.home.message.activity

import android.os.Bundle
import android.view.View

import app.message.list.MessageListFragment

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R

import kotlinx.android.synthetic.main.activity_fragment_withbar.*

class MessageListActivity : BaseActivity() {

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = intent.getStringExtra("title")
        title = ""
        nav_search.visibility = View.GONE
        val fragment = MessageListFragment()
        val bundle = Bundle()
        bundle.putString("messageStatus", intent.getStringExtra("messageStatus"))
        bundle.putString("module", intent.getStringExtra("module"))
        fragment.arguments = bundle
        // A replace transaction removes any fragment already in the container before adding this
        // one.
        supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container, fragment
        ).commit()
    }

    override fun layoutId() = R.layout.activity_fragment_withbar

}
