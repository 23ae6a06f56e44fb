/*
 * Shows a list of previously chosen items and lets the user uncheck them, toggle all of them, or
 * add more through SelectPersonActivity, then returns only the checked ones. The list starts from
 * the "data" extra with every item marked selected, and items is the list handed to the adapter.
 * An adapter data observer recomputes allSelected, the toggle button label and the confirm count
 * after each notifyDataSetChanged. Because of this, each change to items is followed by that call.
 */
package cn.brilelix.goa.pick.preson.activity

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.addDefaultItemDecoration
import app.pick.adapter.PersonSelectAdapter
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_person_edit.*

class PersonEditActivity :BaseActivity() {

    // Created only when the "type" extra is present. Without it the list has no adapter and the
    // observer is never registered.
    var adapter: PersonSelectAdapter ?= null
    var selectType: String ?= null
    var startUnitId: Int = 0
    var confirmMenuItem: MenuItem ?= null

    var items = ArrayList<SelectItem>()
    // True when every item is checked. It decides whether toggleSelectAll checks or unchecks
    // everything and which label the delete button shows.
    var allSelected = true
    

    // The last list returned by SelectPersonActivity, reused if a later result carries no "data"
    // extra.
    var resultItems = ArrayList<SelectItem>()
    var mode = SelectPersonActivity.MODE_MULT

    override fun initViews() {
        selectType = intent?.getStringExtra("type")
        mode = intent.getIntExtra(SelectPersonActivity.MODE_KEY, mode)
        startUnitId = intent?.getIntExtra("startUnitId", startUnitId) ?: startUnitId
        toolbar.let {
            setSupportActionBar(it)
            title = ""
        }
        toolbar_title.text = intent.getStringExtra("title") ?: "办理人"
        nav_search.visibility = View.GONE

        nav_back_tv.visibility = View.VISIBLE
        nav_back_tv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)

        adapter = selectType?.let { PersonSelectAdapter(this, items, it) }
        adapter?.registerAdapterDataObserver(observer)
        recyclerView.adapter = adapter
        bindClickListeners()
        loadInitialData()
    }

    // Runs after each notifyDataSetChanged and counts the checked items. For example, 3 of 5
    // checked gives allSelected false, the label "全选" and the title "确定(3)". An empty list counts
    // as all selected.
    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            Log.e("数据：", adapter?.items.toString())
            val filter = items.filter { it.selected }
            val size = filter.size
            allSelected = size == items.size
            delete.text = if (allSelected) "全不选" else "全选"
            confirmMenuItem?.title = "确定($size)"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observer was registered in initViews, so it is detached from the adapter here.
        adapter?.unregisterAdapterDataObserver(observer)
    }

    fun bindClickListeners() {
        delete.setOnClickListener {
            toggleSelectAll()
        }
        add.setOnClickListener {
            val i = Intent(this, SelectPersonActivity::class.java)
            i.putExtra("type", selectType)
            // Only the "inDepUser" type passes the starting unit on to the picker.
            if (selectType == "inDepUser") {
                i.putExtra("startUnitId", startUnitId)
            }
            i.putExtra(SelectPersonActivity.MODE_KEY, mode)
            // All current items, unchecked ones included, are sent so the picker can start from
            // them.
            i.putParcelableArrayListExtra("data", items)
            startActivityForResult(i, 1001)
        }
    }

    fun loadInitialData() {
        items.clear()
        val list = intent.getParcelableArrayListExtra<SelectItem>("data")
        // With missing or empty data, items stays empty and nothing is refreshed.
        if (list == null || list.isEmpty()) return
        items.addAll(list)
        items.forEach { it.selected = true }
        // confirmMenuItem may still be null if the menu isn't built yet. In that case
        // onCreateOptionsMenu sets the same count from items.size.
        confirmMenuItem?.title = "确定(${items.size})"
        adapter?.notifyDataSetChanged()
    }

    override fun layoutId(): Int = R.layout.activity_person_edit

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.confirm_menu,menu)
        // The first entry of confirm_menu is taken as the confirm item whose title shows the
        // count.
        confirmMenuItem = menu?.getItem(0)
        confirmMenuItem?.title = "确定(${items.size})"
        return super.onCreateOptionsMenu(menu)
    }



    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.confirm) {
            returnResult()
        }
        return super.onOptionsItemSelected(item)
    }

    fun returnResult() {
        val i = Intent()
        // Unchecked items are left out, and the result is a new ArrayList holding only the checked
        // ones.
        val filter = items.filter { it.selected }
        i.putParcelableArrayListExtra("data", ArrayList(filter))
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    fun toggleSelectAll() {
        items.forEach {
            // Every item gets the opposite of allSelected. The observer then refreshes allSelected
            // after the notify, so repeated clicks alternate between checking and unchecking all.
            it.selected = !allSelected
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The local items shadows the field, which is why this.items is used below. A missing
            // extra falls back to resultItems, so the list returns to the previous result, which
            // is empty the first time.
            val items = data?.getParcelableArrayListExtra<SelectItem>("data") ?: resultItems
            resultItems = items
            this.items.clear()
            // The returned items replace the whole list and are all marked checked, whatever state
            // they had in the picker.
            resultItems.forEach { it.selected = true }
            this.items.addAll(resultItems)
            adapter?.notifyDataSetChanged()
        }
    }
}
