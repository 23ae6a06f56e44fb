/*
 * Shows search results in tabs inside a ViewPager linked to a TabLayout, with one
 * MessageListFragment per title/module pair. The fromHome and messageStatus arguments read in
 * onCreate are copied into each page's arguments when the adapter creates that page, along with
 * the inherited keyword and isFromSearch. A search, whether called from outside or triggered by a
 * page change, is forwarded to the page at the current index, so the visible tab reruns the query
 * with the latest keyword.
 */
package app.search.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.fragment.SearchFragment
import app.message.list.MessageListFragment
import app.resources.ResourceIds
import cn.brilelix.oa.R
import com.google.android.material.tabs.TabLayout

class SearchTabsFragment : SearchFragment(), ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Switching tabs reruns the current keyword, so the newly shown page matches the others.
        search(keyword)
    }

    private var fromHome = false
    private var pagerAdapter: FragmentPagerAdapter? = null
    /**
     * The first tab's module is null; each page receives the second element of its pair as its
     * module argument.
     */
    private var tabs = listOf("全部" to null, "公文" to "document", "通知" to "notice",
            "审批" to "cyriDor", "邮件" to "fileDP")
    /**
     * Default used when no messageStatus argument is given.
     */
    private var messageStatus = "0,1,2"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromHome = arguments?.getBoolean("fromHome", fromHome) ?: fromHome
        messageStatus = arguments?.getString("messageStatus") ?: messageStatus
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recyclerview_with_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                val fragment = MessageListFragment()
                fragment.arguments = Bundle().apply {
                    putBoolean("fromHome", fromHome)
                    putString("keyword", keyword)
                    putBoolean("isFromSearch", isFromSearch)
                    putString("messageStatus", messageStatus)
                    // FragmentPagerAdapter calls getItem only when no page exists yet for that
                    // position, so the keyword written here is the one at creation time; later
                    // keywords reach the page through search().
                    putString("module", tabs[position].second)
                }
                return fragment
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Pages are kept alive; nothing is removed here
            }

            override fun getCount(): Int {
                return tabs.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabs[position].first
            }
        }

        // setupWithViewPager takes the tab labels from getPageTitle, so the order of tabs sets
        // both the titles and the modules.
        requireView().findViewById<ViewPager>(ResourceIds.viewPager).adapter = pagerAdapter
        requireView().findViewById<ViewPager>(ResourceIds.viewPager).addOnPageChangeListener(this)
        requireView().findViewById<TabLayout>(ResourceIds.contact_tabbar).setupWithViewPager(requireView().findViewById(ResourceIds.viewPager))

    }

    override fun search(key: String) {
        super.search(key)
        try {
            // The page shown at the current index is found by the pager's own tag. If none exists
            // yet, the search on the child page is skipped.
            val index = requireView().findViewById<ViewPager>(ResourceIds.viewPager).currentItem
            // FragmentPagerAdapter builds this tag from the ViewPager's id and the item position.
            val fragment = childFragmentManager.findFragmentByTag("android:switcher:${ResourceIds.viewPager}:$index")
            if (fragment is MessageListFragment) {
                fragment.search(key)
            }
        } catch (e: Exception) {
            // Any failure, such as requireView throwing before the view exists, is printed and
            // swallowed.
            e.printStackTrace()
        }
    }
}
