/*
 * Lets the user edit two receiver lists, units ("organs") and persons, passed in through extras,
 * and hands both back when the done menu item is pressed. Tapping a row opens PersonEditActivity
 * if that list already has entries, or SelectPersonActivity in multi-select mode if it is empty.
 * Request code 1001 belongs to units and 1002 to persons for both screens. onActivityResult
 * replaces the matching list in place and redraws its summary text. finishWithResult returns both
 * lists with RESULT_OK.
 */
package cn.brilelix.goa.home.notice.activity

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.pick.preson.activity.PersonEditActivity
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_notice_select.*

/**
 * 自定义接收单位/人
 */
class NoticeCustomSelectorActivity : BaseActivity() {
    // Mutated in place by onActivityResult and sent back unchanged in type by finishWithResult.
    private var persons: ArrayList<SelectItem> = arrayListOf()
    private var organs: ArrayList<SelectItem> = arrayListOf()

    override fun initViews() {
        nav_search.visibility = View.GONE
        toolbar_title.text = "接收单位/人"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Both extras are expected from the caller and replace the empty defaults.
        persons = intent.getParcelableArrayListExtra("persons")
        organs = intent.getParcelableArrayListExtra("organs")

        bindClickListeners()
    }

    private fun bindClickListeners() {
        // Non-empty lists go to the edit screen, and empty ones go straight to the selector.
        organ_layout.setOnClickListener {
            if (organs.isNotEmpty()) {
                startPersonEdit("organ", organs, 1001, "办理单位")
            } else {
                openOrganSelector()
            }
        }

        person_layout.setOnClickListener {
            if (persons.isNotEmpty()) {
                startPersonEdit("crossDepUser", persons, 1002, "办理人")
            } else {
                openPersonSelector()
            }
        }

        // Summary rule: with three units it is the first name + "等" + 3 + "个单位"; with one unit it
        // is just its name; with none it is empty. The same rule is repeated in onActivityResult.
        oragn_value.text = if (organs.size > 1)
            organs[0].name + "等" + organs.size + "个单位"
        else if (organs.size == 1)
            organs[0].name
        else
            ""

        person_value.text = if (persons.size > 1)
            persons[0].name + "等" + persons.size + "个人"
        else if (persons.size == 1)
            persons[0].name
        else
            ""
    }

    private fun finishWithResult() {
        val intent = Intent().apply {
            putParcelableArrayListExtra("persons", persons)
            putParcelableArrayListExtra("organs", organs)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Only reached when organs is empty, so the passed "data" is the empty list.
    private fun openOrganSelector() {
        val intent = Intent(this, SelectPersonActivity::class.java)
        intent.putExtra("type", "organ")
        intent.putExtra("title", "选择单位")
        intent.putExtra("data", organs)
        intent.putExtra(SelectPersonActivity.MODE_KEY, SelectPersonActivity.MODE_MULT)
        startActivityForResult(intent, 1001)
    }

    private fun openPersonSelector() {
        val intent = Intent(this, SelectPersonActivity::class.java)
        intent.putExtra("type", "crossDepUser")
        intent.putExtra("title", "选择人")
        intent.putExtra("data", persons)
        intent.putExtra(SelectPersonActivity.MODE_KEY, SelectPersonActivity.MODE_MULT)
        startActivityForResult(intent, 1002)
    }

    // The list is copied into an ArrayList because putParcelableArrayListExtra takes only that
    // type.
    private fun startPersonEdit(type: String, data: List<SelectItem>, requestCode: Int, title: String) {
        val intent = Intent(this@NoticeCustomSelectorActivity, PersonEditActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("title", title)
        intent.putExtra(SelectPersonActivity.MODE_KEY, SelectPersonActivity.MODE_MULT)
        intent.putParcelableArrayListExtra("data", ArrayList(data))
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // The selector and the editor share each request code, so both results are handled
            // alike. The list is cleared first, so an OK result without "data" empties it. Non-OK
            // results leave it unchanged.
            requestCode == 1001 && resultCode == Activity.RESULT_OK -> {
                organs.clear()
                val returned: List<SelectItem>? = data?.getParcelableArrayListExtra("data")
                if (returned != null) {
                    organs.addAll(returned)
                }
                oragn_value.text = if (organs.size > 1)
                    organs[0].name + "等" + organs.size + "个单位"
                else if (organs.size == 1)
                    organs[0].name
                else
                    ""
            }
            requestCode == 1002 && resultCode == Activity.RESULT_OK -> {
                persons.clear()
                val returned: List<SelectItem>? = data?.getParcelableArrayListExtra("data")
                if (returned != null) {
                    persons.addAll(returned)
                }
                person_value.text = if (persons.size > 1)
                    persons[0].name + "等" + persons.size + "个人"
                else if (persons.size == 1)
                    persons[0].name
                else
                    ""
            }
            else -> {
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.done_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the done item returns the lists; other items, such as home-up, fall through to the
        // base handling.
        if (item?.itemId == R.id.done) {
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun layoutId() = R.layout.activity_notice_select
}
