/*
 * Hosts tabbed document lists. It turns each submenu passed in the "menu" argument into a child
 * list fragment chosen by the submenu's code, and shows those fragments in a ViewPager linked to a
 * TabLayout. onCreate must fill menuList first; onViewCreated then finds the views, builds the
 * fragments and wires the pager in that order. Each onResume recolours the tab indicator from the
 * current theme.
 */
package app.doc.detail

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.base.fragment.TrackedFragment
import app.contact.adapter.ContactPagerAdapter
import app.resources.ResourceIds
import app.theme.ThemeManager
import cn.brilelix.goa.home.doc.model.DocSubMenu
import cn.brilelix.oa.R
import com.google.android.material.tabs.TabLayout

/**
 * 公文列表Fragment
 */
class DocCenterFragment : TrackedFragment() {
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null

    /**
     * Filled only in onCreate; initFragments reads it, and its size decides the tab mode and
     * whether the tab strip is shown.
     */
    private var menuList: ArrayList<DocSubMenu> = ArrayList()
    /**
     * Parallel to titleList: index i in both lists belongs to the same tab, and the tab position
     * is used to index this list.
     */
    private var fragmentList: ArrayList<Fragment> = ArrayList()
    private var titleList: ArrayList<String> = ArrayList()

    override fun onResume() {
        super.onResume()
        activity?.let {
            // The theme colour is a string given to Color.parseColor; if it is null, the indicator
            // keeps its current colour.
            val tabColor = ThemeManager.getThemeColor(it)?.color
            tabColor?.let {
                tabLayout?.setSelectedTabIndicatorColor(Color.parseColor(tabColor))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { it.getInt("type") }
        menuList.clear()
        // Replaces the menus on each onCreate; a missing or empty list leaves menuList empty, so
        // no tabs are built.
        arguments?.getParcelableArrayList<DocSubMenu>("menu")?.let {
            if (it.isNotEmpty()) {
                menuList.addAll(it)
            }

        }
    }

    private fun initFragments() {
        // Both lists are cleared and rebuilt, so each new view gets fresh fragment instances
        // rather than appending to old ones.
        fragmentList.clear()
        titleList.clear()
        val menus = menuList
        if (menus.isNotEmpty()) {
            for (subMenu: DocSubMenu in menus) {
                // A submenu with no title is skipped entirely. Here `it` is the title, while the
                // inner `it` below is the code.
                subMenu.title?.let {
                    // The default fragment, kept when the code is null or matches none of the
                    // cases below.
                    var fragment: Fragment = DocDoneSendListFragment()
                    subMenu.code?.let {
                        when (it) {
                            "RegistereDoc" -> // 待登记
                            {
                                fragment = RegisterListFragment()
                            }
                            "SignedRecDoc", "waitSignRecDoc" -> // 待签收,已签收
                            {
                                fragment = DocSignListFragment()
                            }
                            "doneRecDoc" ->
                            {
                                fragment = DocDoneReceListFragment()
                            }
                            "undoRecDoc" ->
                            {
                                fragment = DocUnReceListFragment()
                            }
                            "undoSendDoc" -> // 草稿箱
                            {
                                fragment = DocUnSendListFragment()
                            }
                            "doneSendDoc" -> // 已发送
                            {
                                fragment = DocDoneSendListFragment()
                            }
                        }
                    }
                    val bundle = Bundle()
                    bundle.putParcelable("submenu", subMenu)
                    // Only the two sign codes get a receiveStatus, and both map to
                    // DocSignListFragment; for example, waitSignRecDoc gives a DocSignListFragment
                    // with receiveStatus "Unsigned".
                    if (subMenu.code == "waitSignRecDoc") {
                        bundle.putString("receiveStatus", "Unsigned")
                    } else if (subMenu.code == "SignedRecDoc") {
                        bundle.putString("receiveStatus", "Signed")
                    }
                    fragment.arguments = bundle
                    fragmentList.add(fragment)
                    titleList.add(it)
                }
            }
        }
    }

    /**
     * Returns 0 before the view exists.
     */
    fun getCurrentItemIndex(): Int = viewPager?.currentItem ?: 0

    private fun setupViewPager() {
        viewPager?.let {
            // The adapter receives the same two lists, so pager page i shows fragmentList[i] under
            // titleList[i].
            val adapter = ContactPagerAdapter(childFragmentManager, fragmentList, titleList)
            viewPager?.adapter = adapter
        }
        view?.findViewById<TabLayout>(ResourceIds.tablayout)?.setupWithViewPager(viewPager)

        // Counts all menus, titled or not. For example, five menus give a scrollable strip and
        // four give fixed tabs.
        if (menuList.size > 4) {
            tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            tabLayout?.tabMode = TabLayout.MODE_FIXED
        }
        // With zero or one menu the tab strip is hidden and only the pager shows.
        if (menuList.size <= 1) {
            val tabLayout = view?.findViewById<TabLayout>(ResourceIds.tablayout)
            tabLayout?.visibility = View.GONE
        }
        view?.findViewById<TabLayout>(ResourceIds.tablayout)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // The tab position indexes fragmentList directly because the pager adapter was
                    // built from that list. A RegisterListFragment tab matches none of the cases
                    // below, so selecting it does nothing.
                    val fragment = fragmentList[it.position]
                    when {
                        fragment is DocDoneSendListFragment -> fragment.scrollToTop()
                        fragment is DocUnSendListFragment -> fragment.scrollToTop()
                        fragment is DocSignListFragment -> fragment.scrollToTop()
                        fragment is DocUnReceListFragment -> fragment.scrollToTop()
                        fragment is DocDoneReceListFragment -> fragment.scrollToTop()
                    }
                }
            }

        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_doccenter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(R.id.tablayout)
        viewPager = view.findViewById(R.id.viewPager)
        // Must run before setupViewPager, which hands fragmentList and titleList to the adapter.
        initFragments()
        setupViewPager()
    }

}
