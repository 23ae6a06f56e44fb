/*
 * Hosts a single contact tree screen whose root fragment depends on the "type" extra, and sends
 * both the system back key and every toolbar menu item through one back handler. initViews reads
 * the extras, sets the toolbar title and search button, then adds the root fragment. goBack
 * finishes the activity once only the root remains on the back stack; otherwise it pops one level
 * and trims pathNames through popTo.
 */
package cn.brilelix.goa.contact.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.contact.fragment.ContactFragment
import app.contact.fragment.ContactGroupFragment
import app.user.UserStore
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_contact_center_withoutindicator.*

class ContactCenterActivity : BaseActivity() {
    private var pathNames: MutableList<String> = ArrayList()
    private var contactType = ContactType.PEOPLE


    override fun layoutId(): Int = R.layout.activity_contact_center_withoutindicator

    // Pops back to and including the back-stack entry named by pos as text, then keeps only the
    // first pos names; a negative pos skips the trim, and an out-of-range pos is caught and
    // printed.
    private fun popTo(pos: Int) {
        supportFragmentManager.popBackStack(pos.toString(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE)
        try {
            if (pos >= 0) {
                pathNames = pathNames.subList(0, pos)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun addRootFragment() {
        val ft = supportFragmentManager.beginTransaction()
        val b = Bundle()
        val fragment: Fragment
        // PEOPLE shows the group list with the type. Any other type shows the contact tree rooted
        // at the signed-in user's unit, passed as the integer form of unitId; with no user or no
        // unit, parentId is left out.
        if (contactType != ContactType.PEOPLE) {
            fragment = ContactFragment()
            val userInfo = UserStore.loadUser(this)
            if (userInfo != null) {
                val unitId = userInfo.unitId
                if (unitId != null) {
                    b.putString("parentId", unitId.toInt().toString())
                }
            }
            fragment.setArguments(b)
        } else {
            fragment = ContactGroupFragment()
            b.putInt("type", contactType)
            fragment.setArguments(b)
        }
        ft.replace(R.id.fragment_container, fragment)
        // The root also goes on the back stack, so goBack reads a count of one as only the root
        // left and finishes instead of popping to an empty container.
        ft.addToBackStack(null)
        ft.commit()
    }

    private fun goBack() {
        val fragmentManager = supportFragmentManager
        if (fragmentManager.backStackEntryCount <= 1) {
            finish()
        } else {
            supportFragmentManager.popBackStackImmediate()
            supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            popTo(pathNames.size - 1)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        contactType = intent.getIntExtra("type", ContactType.PEOPLE)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // An empty or missing name gives the bare title; otherwise the name is put in front of it.
        if (TextUtils.isEmpty(intent.getStringExtra("name"))) {
            toolbar_title.text = "通讯录"
        } else {
            toolbar_title.text = intent.getStringExtra("name") + "通讯录"
        }
        nav_search.setImageResource(R.drawable.nav_search)
        nav_search.setOnClickListener { startActivity(Intent(this@ContactCenterActivity, ContactSearchActivity::class.java)) }
        addRootFragment()
    }

    override fun onBackPressed() {
        goBack()
    }

    // Every menu item, the home arrow included, acts like the back key and is reported as handled.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        goBack()
        return true
    }
}
