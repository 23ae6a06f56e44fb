/*
 * Lets the user review and change a recipient list of SelectItem passed in the "data" extra.
 * Pressing the search action opens PersonSearchActivity with the typed keyword and the current
 * list under request code 1001. Its result replaces the contents of selected in place, marks each
 * item selected and refreshes the adapter. The done menu item returns selected under "data" with
 * the adapter's selectedPosition under "index", then finishes.
 */
package cn.brilelix.goa.home.email.activity

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import app.email.adapter.EmailSelectAdapter
import app.ui.common.add10dpItemDecoration
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.pick.preson.activity.PersonSearchActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_email_selecter.*

class EmailSelectPersonActivity : BaseActivity() {

    // initViews may swap in the list from the intent before setupViews hands it to the adapter.
    // Later changes go through clear and addAll rather than reassignment.
    var selected = ArrayList<SelectItem>()

    override fun layoutId(): Int {
        return R.layout.activity_email_selecter
    }

    override fun initViews() {
        toolbar_title.text = "收件人"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE
        // With no "data" extra, the list stays empty.
        intent.getParcelableArrayListExtra<SelectItem>("data")?.let { selected = it }

        setupViews()
    }

    private fun setupViews() {
        nav_edit.hint = "姓名/手机号"
        nav_edit.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val i = Intent(this, PersonSearchActivity::class.java)
                i.putExtra("keyword", v.text.toString())
                i.putParcelableArrayListExtra("data", selected)
                // Returning true consumes the search action, while any other editor action returns
                // false and is left to default handling.
                startActivityForResult(i, 1001)
                true
            } else false
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.add10dpItemDecoration(this)
        adapter = EmailSelectAdapter(this, selected)
        recyclerView.adapter = adapter
        // This index starts at 0 and is what finishWithResult sends back as "index".
        adapter?.selectedPosition = 0
    }

    var adapter: EmailSelectAdapter? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // A missing result list becomes empty, so an OK result without data clears every
            // recipient.
            val list = data?.getParcelableArrayListExtra<SelectItem>("data") ?: ArrayList()
            selected.clear()
            list.forEach {
                it.selected = true
            }
            selected.addAll(list)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.done_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.done -> {
                finishWithResult()
            }
        }
        // After finishWithResult, the item is still passed on to the superclass handler.
        return super.onOptionsItemSelected(item)
    }

    private fun finishWithResult() {
        val i = Intent()
        i.putParcelableArrayListExtra("data", selected)
        i.putExtra("index", adapter?.selectedPosition)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

}
