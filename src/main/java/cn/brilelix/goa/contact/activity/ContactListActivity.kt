/*
 * Opens one contact list fragment, chosen from the launching intent's extras, under a toolbar
 * titled with the "name" extra. The fragment replaces the container without a back-stack entry, so
 * back leaves the activity directly.
 */
package cn.brilelix.goa.contact.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.contact.fragment.ContactListFragment
import app.contact.fragment.MyShareListFragment
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_fragment_withbar.*

class ContactListActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_fragment_withbar

    // Defaults to 1, so an intent without groupId takes the group branch rather than the unit
    // branch.
    private var groupId: Int = 1
    private var unitId: String? = null
    private var dn: String? = null
    private var title: String? = null
    private var groupContentType: Int = 0
    private var groupType: String? = null

    private var contactType = ContactType.PUBLIC

    override fun initViews() {
        groupId = intent.getIntExtra("groupId", groupId)
        unitId = intent.getStringExtra("unitId")
        dn = intent.getStringExtra("dn")
        title = intent.getStringExtra("name")
        groupContentType = intent.getIntExtra("groupContentType", groupContentType)
        groupType = intent.getStringExtra("group_type")
        // A missing type reads as 0 here, not as the field's initial value.
        contactType = intent.getIntExtra("type", 0)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_title.text = title

        val b = Bundle()

        val fragment: Fragment
        // MY_SHARE takes precedence over any groupId. For other types, a nonzero groupId lists
        // that group, and groupId 0 lists by unitId and dn, so only those two arguments are sent.
        if (contactType == ContactType.MY_SHARE) {
            fragment = MyShareListFragment()

            b.putInt("groupId", groupId)
            b.putInt("groupContentType", groupContentType)
            fragment.setArguments(b)
        } else if (groupId != 0) {
            fragment = ContactListFragment()

            b.putString("group_type", groupType)
            b.putInt("groupId", groupId)
            b.putInt("groupContentType", groupContentType)
            fragment.setArguments(b)
        } else {
            fragment = ContactListFragment()

            b.putString("unitId", unitId)
            b.putString("dn", dn)
            fragment.setArguments(b)
        }

        nav_search.setImageResource(R.drawable.nav_search)
        // Only groupId is passed on to search; unitId, dn and the type are not.
        nav_search.setOnClickListener {
            val intent = Intent(this@ContactListActivity, ContactSearchActivity::class.java)
            intent.putExtra("groupId", groupId)
            startActivity(intent)
        }
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragment_container, fragment)
        ft.commit()
    }
}
