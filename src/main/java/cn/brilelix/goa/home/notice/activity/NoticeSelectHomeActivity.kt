/*
 * Lets the user review and edit the organisations and persons picked as recipients of a notice,
 * and returns them to the caller. Both lists come in through the launching intent and are shared
 * by reference with RecipientAdapter, so later changes are made in place and followed by
 * notifyDataSetChanged. A keyboard search opens PersonSearchActivity (request 1002), and its
 * results are appended to the persons list. Results for request 1001 replace both lists. The Done
 * menu item sends the lists and the adapter's selected position back with RESULT_OK.
 */
package cn.brilelix.goa.home.notice.activity

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.common.addDefaultItemDecoration
import app.notice.adapter.RecipientAdapter
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.pick.preson.activity.PersonSearchActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_email_selecter.*

class NoticeSelectHomeActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_email_selecter
    // Created in setupViews; stays null until then, which is why every use goes through the
    // safe-call operator.
    var adapter: RecipientAdapter? = null
    var selectIndex = 0
    // The adapter holds this same instance, so it must be changed in place, never reassigned after
    // setupViews.
    var persons = ArrayList<SelectItem>()
    var organs = ArrayList<SelectItem>()

    override fun initViews() {
        toolbar_title.text = "接收单位/人"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE

        // A missing extra keeps the empty list, so the adapter never receives null.
        persons = intent.getParcelableArrayListExtra("persons") ?: persons
        organs = intent.getParcelableArrayListExtra("organs") ?: organs
        selectIndex = intent.getIntExtra("index", selectIndex)
        setupViews()

    }

    fun setupViews() {

        contact_header.visibility = View.GONE

        // Only the IME search action is consumed; returning false for other actions leaves the
        // default editor handling in place.
        nav_edit.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    val intent = Intent(this@NoticeSelectHomeActivity, PersonSearchActivity::class.java)
                    intent.putExtra("keyword", v.text.toString())
                    // Passes the current persons list to the search screen under "data".
                    intent.putParcelableArrayListExtra("data", persons)
                    startActivityForResult(intent, 1002)
                    return true
                }
                return false

            }
        })


        recyclerView.layoutManager = LinearLayoutManager(this@NoticeSelectHomeActivity)
        recyclerView.addDefaultItemDecoration(this)
        adapter = RecipientAdapter(this@NoticeSelectHomeActivity, organs, persons)
        // When either list has entries, this overrides any index from the intent, e.g. an incoming
        // index of 2 with one person becomes 0.
        if (organs.isNotEmpty() || persons.isNotEmpty()) {
            selectIndex = 0
        }
        recyclerView.adapter = adapter
        // Must run after the adapter is assigned, or the safe call would skip setting
        // selectedPosition.
        refreshAdapter()

    }

    fun refreshAdapter() {
        adapter?.selectedPosition = selectIndex
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Replaces both lists with the returned ones and marks each item selected; clear plus
        // addAll keeps the adapter's references valid.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {

            val persons = data?.getParcelableArrayListExtra<SelectItem>("persons") ?: arrayListOf()

            val organs = data?.getParcelableArrayListExtra<SelectItem>("organs") ?: arrayListOf()

            this@NoticeSelectHomeActivity.persons.clear()

            persons.forEach {
                it.selected = true
            }
            this@NoticeSelectHomeActivity.persons.addAll(persons)

            this@NoticeSelectHomeActivity.organs.clear()
            organs.forEach {
                it.selected = true
            }
            this@NoticeSelectHomeActivity.organs.addAll(organs)
            adapter?.notifyDataSetChanged()
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {

            // Search results are marked selected and appended without being compared with the
            // existing entries.
            val data = data?.getParcelableArrayListExtra<SelectItem>("data") ?: arrayListOf()

            data.forEach { it.selected = true }

            persons.addAll(data)

            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.done_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // Done sends the result and closes the screen before the call is passed on to the
        // superclass.
        if (item?.itemId == R.id.done) {
            finishWithResult()
            return super.onOptionsItemSelected(item)
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    fun finishWithResult() {
        val intent = Intent()
        intent.putParcelableArrayListExtra("organs", organs)
        intent.putParcelableArrayListExtra("persons", persons)
        // The index extra is left out when the adapter reports -1, so the receiver keeps its own
        // default.
        if (adapter?.selectedPosition != -1) {
            intent.putExtra("index", adapter?.selectedPosition)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
