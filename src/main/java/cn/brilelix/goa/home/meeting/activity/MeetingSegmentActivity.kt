/*
 * Shows one or two DocCenterFragment pages in a ViewPager, chosen by the "type" extra, with a
 * segment control to switch pages when there are two. initViews sets the adapter before loadTabs
 * fills names and codes, so loadTabs must call notifyDataSetChanged once the lists hold their
 * entries. Each page gets its list code through the fragment arguments. onResume recolours the
 * segment control with the current theme colour.
 */
package cn.brilelix.goa.home.meeting.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.home.fragment.DocCenterFragment
import app.theme.ThemeManager
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.views.SegmentControl
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_doc_center.*

class MeetingSegmentActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_doc_center
    private var type: String? = null
    // Built in initViews; loadTabs only reaches it through the safe call.
    var pagerAdapter: FragmentPagerAdapter? = null
    // Tab titles, parallel by index to codes; only filled for "CREATED".
    private var names: MutableList<String> = ArrayList()
    // Code passed to each page, indexed by pager position.
    private var codes: MutableList<String> = ArrayList()

    override fun initViews() {
        setSupportActionBar(toolbar)
        title = ""
        toolbar_title.text = intent.getStringExtra("title")
        type = intent.getStringExtra("type")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        nav_search.visibility = View.GONE

        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                // Must agree with how many codes loadTabs adds for the same type: two for
                // "CREATED", one for the four single-list types.
                return when (type) {
                    "CREATED" -> 2
                    "PUBLIC", "UNIT", "USER", "CHECKED" -> 1
                    else -> 2
                }
            }

            override fun getItem(position: Int): Fragment {
                val fragment = DocCenterFragment()
                val bundle = Bundle()
                // For "CREATED", position 1 gets "MYPUBLISHED".
                bundle.putString("type", codes[position])
                fragment.arguments = bundle
                return fragment
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return names[position]
            }

            // The empty body skips the base detach, so pages that scroll off stay attached.
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            }
        }
        viewPager.adapter = pagerAdapter

        loadTabs()
    }

    fun loadTabs() {
        when (type) {
            "CREATED" -> {
                names.addAll(listOf("待发布", "已发布"))
                codes.addAll(listOf("MYUNPUBLISHED", "MYPUBLISHED"))
                tablayout.setTexts(names.toTypedArray())
                tablayout.setViewPager(viewPager)
                tablayout.setOnSegmentChangedListener(object : SegmentControl.OnSegmentChangedListener {
                    override fun onSegmentChanged(index: Int) {
                        viewPager?.currentItem = index
                    }
                })
            }
            "PUBLIC", "UNIT", "USER", "CHECKED" -> {
                // With one page there is nothing to switch, so the segment control is hidden and
                // names stays empty.
                segment_layout.visibility = View.GONE
                // The type string itself serves as the single page's code.
                codes.add(type!!)
            }
        }

        pagerAdapter?.notifyDataSetChanged()
    }


    override fun onResume() {
        super.onResume()
        // The theme colour is a string parsed with Color.parseColor. If there is no theme colour,
        // the control keeps its current colours.
        ThemeManager.getThemeColor(this)?.color?.let {
            tablayout.setTextColors(Color.WHITE, Color.parseColor(it))
            tablayout.setBackgroundColors(Color.parseColor(it), Color.WHITE)
            tablayout.setFrameColor(Color.parseColor(it))
        }
    }
}
