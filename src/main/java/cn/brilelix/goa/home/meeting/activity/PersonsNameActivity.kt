/*
 * Lists the attendee names passed in the intent's "name" string array list. onCreate copies them
 * into names, and initViews hands that list to a SimpleTextAdapter. Pulling to refresh only stops
 * the indicator; the list never reloads, so its contents are fixed when the screen opens.
 */
package cn.brilelix.goa.home.meeting.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.meeting.simpletext.SimpleTextAdapter
import app.pick.callback.RefreshListener
import app.ui.common.addDefaultItemDecoration
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_recyclerview_with_refresh.*

class PersonsNameActivity : BaseActivity(), RefreshListener {



    override fun onMoveRefreshView(offset: Int) =
            super.onMoveRefreshView(offset)

    override fun onMoveTarget(offset: Int) =
            super.onMoveTarget(offset)

    override fun onRefresh() {
        // Nothing is fetched here; the names come only from the launching intent.
        refresh_layout.finishRefresh()
    }


    // This list is filled from the intent and passed to the adapter. If the extra is absent, it
    // stays empty.
    val names = mutableListOf<String>()


    private lateinit var adapter: SimpleTextAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.getStringArrayListExtra("name")?.let { names.addAll(it.toList()) }


    }

    override fun layoutId() = R.layout.activity_recyclerview_with_refresh

    override fun initViews() {
        toolbar_title.text = "出席人"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE
        refresh_layout.setOnPullListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)
        adapter = SimpleTextAdapter()
        recyclerView.adapter = adapter
        adapter.submitList(names)
    }
}
