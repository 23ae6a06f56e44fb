/*
 * Hosts the four tab fragments in one container, showing the selected one and hiding the rest in a
 * single transaction so that each keeps its state. The tab map is built lazily on first use. The
 * home and contacts fragments are also held directly so that a reselect can call
 * scrollToTopOrRefresh on them.
 */
package cn.brilelix.goa

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.common2.handleBackPress
import app.contact.fragment.ContactHomeFragment
import app.home.main.fragment.HomeFragment
import app.message.list.MessageListFragment
import app.user.home.fragment.UserHomeFragment
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The main screen after login: the workbench, the to-do list, the contacts and the user centre as
 * tabs. A second tap on a tab scrolls it to the top or refreshes it.
 */
class MainActivity : BaseActivity() {

    private val home = HomeFragment()
    private val contacts = ContactHomeFragment()
    private val tabs: Map<Int, Fragment> by lazy {
        mapOf(
            R.id.navigation_home to home,
            R.id.navigation_dashboard to MessageListFragment().apply {
                arguments = Bundle().apply { putString("messageStatus", "0,1") }
            },
            R.id.navigation_notifications to contacts,
            R.id.navigation_user to UserHomeFragment()
        )
    }

    override fun layoutId(): Int = R.layout.activity_main

    override fun initViews() {
        setSwipeBackEnable(false)
        navigation.setOnNavigationItemSelectedListener { item ->
            showTab(item.itemId)
            // Returning true marks the item as selected in the navigation bar.
            true
        }
        navigation.setOnNavigationItemReselectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> home.scrollToTopOrRefresh()
                R.id.navigation_notifications -> contacts.scrollToTopOrRefresh()
            }
        }
        showTab(R.id.navigation_home)
    }

    private fun showTab(itemId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Fragments in the container that are not in the map, such as ones the system restored
        // after recreation, are removed so they do not overlap the new instances.
        supportFragmentManager.fragments
            .filter { it.id == R.id.container && it !in tabs.values }
            .forEach { transaction.remove(it) }
        tabs.forEach { (id, fragment) ->
            if (id == itemId) {
                // The first selection adds the fragment; later selections only show it, keeping
                // its views.
                if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.container, fragment)
            } else if (fragment.isAdded) {
                transaction.hide(fragment)
            }
        }
        // commitNow applies the change at once, so isAdded is current on the next showTab call.
        transaction.commitNow()
    }

    override fun onBackPressed() {
        handleBackPress(this)
    }
}
