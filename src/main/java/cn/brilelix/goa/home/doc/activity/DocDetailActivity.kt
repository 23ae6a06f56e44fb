/*
 * Hosts a single DocDetailFragment, copies selected intent extras into its arguments, and titles
 * the toolbar from the document type. It closes itself when a local "finished" broadcast arrives.
 * The receiver is registered in initViews and unregistered in onDestroy.
 */
package cn.brilelix.goa.home.doc.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.doc.detail.BaseDocListFragment
import app.doc.detail.DocDetailFragment
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_doc_detail.*

class DocDetailActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_doc_detail
    }

    override fun initViews() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE

        // Without a "type" extra this is TYPE_NONE, which falls through to the general title
        // below.
        val type = intent.getIntExtra("type", BaseDocListFragment.TYPE_NONE)

        val bundle = Bundle()
        bundle.putString("receiveDocumentId", intent.getStringExtra("receiveDocumentId"))
        bundle.putParcelable("processItem", intent.getParcelableExtra("processItem"))
        bundle.putInt("type", type)
        bundle.putString("taskId", intent.getStringExtra("taskId"))
        bundle.putString("newMobileLink", intent.getStringExtra("newMobileLink"))
        bundle.putBoolean("isRegister", intent.getBooleanExtra("isRegister", false))
        val fragment = DocDetailFragment()
        fragment.arguments = bundle
        // Replaces whatever is in fragment_container with this fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()

        toolbar_title.text = when (type) {
            BaseDocListFragment.TYPE_FIRST,
            BaseDocListFragment.TYPE_SECOND -> "收文处理"

            BaseDocListFragment.TYPE_FIFTH,
            BaseDocListFragment.TYPE_SIXTH -> "发文处理"

            else -> "公文处理"
        }
        // A processItem extra overrides the type-based title, so a registration screen is titled
        // "登记" whatever its type.
        if (intent.getParcelableExtra<Parcelable>("processItem") != null) {
            toolbar_title.text = "登记"
        }

        // LocalBroadcastManager delivers only within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("finished"))

    }

    // Property initializers run when the object is constructed, so this receiver already exists
    // when initViews registers it.
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "finished") {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initViews so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }
}
