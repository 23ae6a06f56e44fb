/*
 * Hosts a three-page ViewPager of MeetingSignListFragment lists for one meeting, with a
 * SegmentControl above it acting as the tab bar. Each page gets its position, 0 to 2, together
 * with the meeting id. signLabels supplies both the page titles and the segment texts, so their
 * order must match the positions. Theme colours are reapplied to the segment on every resume.
 */
package app.home.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.base.fragment.BaseFragment
import cn.brilelix.goa.views.SegmentControl
import cn.brilelix.oa.R
import app.theme.ThemeManager
import kotlinx.android.synthetic.main.fragment_meeting_sign_center.*

class MeetingSignCenterFragment : BaseFragment() {

    private var pagerAdapter: FragmentPagerAdapter? = null
    private var meetingId: Int? = null

    private val tabLabels = listOf("unSigned", "signed", "leave")
    private val signLabels = listOf("未签到", "已签到", "请假")

    override fun onResume() {
        super.onResume()
        // 设置特定的颜色
        val theme = ThemeManager.getThemeColor(requireContext())?.color
        theme?.let {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. Text
            // and background colours mirror each other, so the two segment states swap white and
            // the theme colour.
            segment.setTextColors(Color.WHITE, Color.parseColor(theme))
            segment.setBackgroundColors(Color.parseColor(theme), Color.WHITE)
            segment.setFrameColor(Color.parseColor(theme))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        meetingId = arguments?.getInt("meetingId")
        arguments?.getString("code")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_meeting_sign_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {

            // Position selects the list variant, 0, 1 or 2, matching the label at the same index
            // in signLabels.
            override fun getItem(position: Int): Fragment {
                return MeetingSignListFragment.newInstance(position, meetingId)
            }

            override fun getPageTitle(position: Int): String {
                return signLabels[position]
            }

            // Fixed at 3 pages. getPageTitle indexes signLabels, so a larger count would throw
            // IndexOutOfBoundsException.
            override fun getCount(): Int {
                return 3
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                // Intentionally left empty.
            }
        }
        viewPager.adapter = pagerAdapter

        segment.setTexts(signLabels.toTypedArray())
        segment.setViewPager(viewPager)
        segment.setOnSegmentChangedListener(object : SegmentControl.OnSegmentChangedListener {
            override fun onSegmentChanged(index: Int) {
                // Tapping a segment moves the pager to the page with the same index; nothing
                // happens if viewPager is null.
                viewPager?.currentItem = index
            }
        })
    }

    companion object {

        fun newInstance(meetingId: Int?, code: String?) : MeetingSignCenterFragment {
            return MeetingSignCenterFragment().apply {
                meetingId?.let {
                    arguments = Bundle().apply {
                        putInt("meetingId", it)
                        putString("code", code)
                    }
                }
            }
        }
    }
}
