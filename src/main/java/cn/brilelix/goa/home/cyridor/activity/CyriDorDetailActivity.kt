/*
 * Hosts CyriDorDetailFragment in fragment_container and closes itself when a local "finished"
 * broadcast arrives. initViews copies the "data", "code" and "newMobileLink" extras from the
 * launching intent into the fragment's arguments, commits the fragment and then registers the
 * receiver. onDestroy unregisters it, so the LocalBroadcastManager does not keep a receiver for a
 * destroyed activity.
 */
package cn.brilelix.goa.home.cyridor.activity

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import app.cyridor.fragment.CyriDorDetailFragment

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R

import kotlinx.android.synthetic.main.activity_collapprove_detail.*

class CyriDorDetailActivity : BaseActivity() {

    // Closes this screen once a "finished" broadcast arrives
    private val broadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "finished") {
                finish()
            }
        }
    }

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE
        toolbar_title.text = "详情"

        val newFragment = CyriDorDetailFragment()
        val args = Bundle().apply {
            // The fragment gets these values only through its arguments, not from the activity's
            // intent.
            putParcelable("data", intent.getParcelableExtra("data"))
            putString("code", intent.getStringExtra("code"))
            putString("newMobileLink", intent.getStringExtra("newMobileLink"))
        }
        newFragment.arguments = args
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, newFragment)
            commit()
        }

        // Registered with the app-local manager, so only a broadcast sent through
        // LocalBroadcastManager with action "finished" closes this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, IntentFilter("finished"))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    override fun layoutId() = R.layout.activity_collapprove_detail

}
