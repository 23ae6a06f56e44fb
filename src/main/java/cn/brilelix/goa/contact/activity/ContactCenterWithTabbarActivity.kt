/*
 * Shows shared contact groups in two tabs, shares from others and the user's own shares, backed by
 * a pager. initViews sets the toolbar and search button, builds the fragments and tab titles, and
 * hands them to the pager adapter. It then links the tab bar to the pager. onResume tints the
 * selected-tab indicator with the current theme color.
 */
package cn.brilelix.goa.contact.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import app.contact.adapter.ContactPagerAdapter
import app.contact.fragment.ContactMyShareGroupFragment
import app.contact.fragment.ContactOtherShareGroupFragment
import app.theme.ThemeColor
import app.theme.ThemeManager
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.contact.model.ContactType
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_contact_center_withtabbar.*

class ContactCenterWithTabbarActivity : BaseActivity() {

    // fragments and tabTitles are parallel lists: the title at index i labels the fragment at
    // index i, so both must be filled in the same order.
    private var fragments = ArrayList<Fragment>()
    private var tabTitles = ArrayList<String>()


    override fun layoutId(): Int = R.layout.activity_contact_center_withtabbar



    private fun addTabFragments() {
        val otherShareFragment: ContactOtherShareGroupFragment = ContactOtherShareGroupFragment()
        val otherShareArgs = Bundle()
        otherShareArgs.putInt("type", ContactType.OTHER_SHARE)
        otherShareFragment.setArguments(otherShareArgs)

        fragments.add(otherShareFragment)
        tabTitles.add("他人分享")


        val myShareFragment: ContactMyShareGroupFragment = ContactMyShareGroupFragment()
        val myShareArgs = Bundle()
        myShareArgs.putInt("type", ContactType.MY_SHARE)
        myShareFragment.setArguments(myShareArgs)
        fragments.add(myShareFragment)


        tabTitles.add("我分享的")
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // An empty or missing name gives the bare title; otherwise the name is put in front of it.
        if (TextUtils.isEmpty(intent.getStringExtra("name"))) {
            toolbar_title.text = "通讯录"
        } else {
            toolbar_title.text = intent.getStringExtra("name") + "通讯录"
        }
        nav_search.setImageResource(R.drawable.nav_search)
        nav_search.setOnClickListener { startActivity(Intent(this@ContactCenterWithTabbarActivity, ContactSearchActivity::class.java)) }


        addTabFragments()
        viewPager.setAdapter(ContactPagerAdapter(supportFragmentManager, fragments, tabTitles))
        contact_tabbar.setupWithViewPager(viewPager)

    }


    // Read on every resume, so the indicator follows the theme color current at that moment; with
    // no theme color, the indicator keeps whatever color it had.
    override fun onResume() {
        super.onResume()
        /*获取主题色，并设置给tab样式*/
        var themeColor: ThemeColor? = ThemeManager.getThemeColor(this@ContactCenterWithTabbarActivity)
        val colorPrimary = themeColor?.color
        if (colorPrimary != null) {
            contact_tabbar?.setSelectedTabIndicatorColor(Color.parseColor(colorPrimary))
        }
    }

}
