/*
 * Shows a tab bar over a pager of meeting lists, with tabs chosen by the "type" argument. onCreate
 * reads the type, and onViewCreated finds the tab layout and pager and calls initViewPager.
 * initViewPager attaches an adapter, fills subMenus from the type, sets the tab mode and
 * visibility, then refreshes the adapter. Each page is a MeetingListFragment built from the type
 * and that tab's code, and reselecting a tab scrolls its page to the top. onResume tints the tab
 * indicator with the theme color, and onDestroyView empties the view cache behind
 * findCachedViewById.
 */
package app.home.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.fragment.TrackedFragment
import app.resources.ResourceIds
import app.theme.ThemeManager
import cn.brilelix.goa.home.doc.model.DocSubMenu
import cn.brilelix.oa.R
import com.google.android.material.tabs.TabLayout

/**
 * 调度中心
 */
class DocCenterFragment: TrackedFragment() {
    /**
     * Stays null without arguments; then no case in initSubMenus matches and no tabs are made.
     */
    private var menuType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        menuType = arguments?.getString("type")
        // Drops entries left from an earlier use of this instance; initViewPager clears again
        // before refilling.
        subMenus.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_doccenter, container, false)
    }

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tabLayout = view!!.findViewById<View>(R.id.tablayout) as TabLayout?
        viewPager = view.findViewById<View>(R.id.viewPager) as ViewPager?

        initViewPager()
    }

    override fun onResume() {
        super.onResume()
        // This runs only when activity and the theme color are non-null. Color.parseColor throws
        // IllegalArgumentException on a malformed color string.
        activity?.let {
            val color = ThemeManager.getThemeColor(it)?.color

            color?.let {
                tabLayout?.setSelectedTabIndicatorColor(Color.parseColor(it))
            }
        }
    }

    private var pagerAdapter : FragmentPagerAdapter? = null
    private val subMenus = ArrayList<DocSubMenu>()

    /**
     * Appends the code/title pairs for menuType without clearing first, so callers must empty
     * subMenus beforehand. An unknown or null type adds nothing, which leaves zero pages.
     */
    private fun initSubMenus() {
        when (menuType) {
            "PUBLIC" -> {
                subMenus.addAll(listOf(DocSubMenu("PUBLIC", "已公开的"))) //公开的调会
            }
            "MYPUBLISHED" -> {
                subMenus.addAll(listOf(DocSubMenu("UNDOING", "未开始"),
                        DocSubMenu("DOING", "进行中"),
                        DocSubMenu("FINISH", "已结束")))
            }
            "UNIT"-> {//待我反馈
                subMenus.addAll(listOf(DocSubMenu("all", "全部"),
                        DocSubMenu("unReply", "未反馈"),
                        DocSubMenu("replied", "已反馈")))
            }
            "USER"-> {//待我参会
                subMenus.addAll(listOf(DocSubMenu("all", "全部"),
                        DocSubMenu("unJoined", "待参会"),
                        DocSubMenu("joined", "已参会")))
            }
            "MYUNPUBLISHED"-> {//我发起的
                subMenus.addAll(listOf(DocSubMenu("DRAFT", "草稿"),
                        DocSubMenu("AUDITING", "未审核"),
                        DocSubMenu("PASS", "已通过"),
                        DocSubMenu("BACK", "已退回")))
            }
            "CHECKED" -> {
                subMenus.addAll(listOf(DocSubMenu("AUDITING", "待审批"),
                        DocSubMenu("ALREAD", "已审批")))
            }
        }
    }

    private fun initViewPager() {
        pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {

            override fun getCount(): Int {
                return subMenus.size
            }

            // Called only when the child fragment manager holds no page for this position. The
            // page gets the outer type plus the tab's code; for example, type UNIT at position 1
            // yields code unReply.
            override fun getItem(i: Int): Fragment {
                return MeetingListFragment.newInstance(menuType, subMenus[i].code)
            }

            override fun getPageTitle(i: Int): CharSequence? {
                return subMenus[i].title
            }

            // The empty body keeps the base class from detaching pages that move out of range, so
            // their fragments stay attached.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

            }

        }
        viewPager?.adapter = pagerAdapter

        (findCachedViewById(ResourceIds.tablayout) as TabLayout?)?.setupWithViewPager(viewPager)
        (findCachedViewById(ResourceIds.tablayout) as TabLayout?)?.addOnTabSelectedListener(tabListener)

        // The adapter reads subMenus on every call, so filling it after the adapter is attached
        // works. The fill must still happen before notifyDataSetChanged() is called below.
        subMenus.clear()
        initSubMenus()

        // More than four tabs scroll; the four MYUNPUBLISHED tabs stay fixed and share the width.
        if(subMenus.size>4){
            tabLayout?.setTabMode(TabLayout.MODE_SCROLLABLE)
        } else {
            tabLayout?.setTabMode(TabLayout.MODE_FIXED)
        }

        //子菜单不超过一个时隐藏选项卡
        if(subMenus.size<=1) (findCachedViewById(ResourceIds.tablayout) as HorizontalScrollView).visibility = View.GONE
        // Tells the pager that the count went from zero to the filled size.
        pagerAdapter?.notifyDataSetChanged()
    }

    private val tabListener = object: TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
            if(tab!=null) {
                // FragmentPagerAdapter tags the fragments it adds as android:switcher:<pager
                // id>:<position>, so this finds the page for the reselected tab without holding
                // references.
                val current = viewPager?.let { childFragmentManager.findFragmentByTag("android:switcher:${it.id}:${tab.position}") }
                if (current is MeetingListFragment) {
                    current.scrollToTop()
                }
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearData()
    }

    /**
     * Maps view ids to looked-up views; it is null until the first lookup and is emptied when the
     * view is destroyed.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // 按id查找视图并缓存结果
    fun findCachedViewById(id: Int): View? {
        // The cache is rebuilt lazily after clearData empties it in onDestroyView().
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null entry, from a missing id or a lookup made before the view existed, is searched
        // again on every call.
        if (view == null) {
            // Before onCreateView returns, or after the view is gone, there is nothing to search,
            // so null is returned and nothing is cached.
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    override fun clearData() {
        viewCache?.clear()
    }


}
