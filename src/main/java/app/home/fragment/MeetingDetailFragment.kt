/*
 * Shows one meeting's details as a row of swipeable tabs with a footer of action buttons; which
 * actions appear depends on the meeting type and the meeting's state. newInstance packs the
 * meeting into fragment arguments, and onCreate reads them back into the public fields.
 * onViewCreated then builds the tab pager from subMenus and builds the footer from type, code and
 * item. Each footer button or bottom-sheet choice goes through dispatchAction to an open…Activity
 * method, which starts a meeting activity with the meeting's identifiers as extras.
 */
package app.home.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.resources.ResourceIds
import app.base.fragment.BaseFragment
import app.common2.ListBottomSheet
import cn.brilelix.goa.home.doc.model.DocSubMenu
import cn.brilelix.goa.home.meeting.activity.MeetingApproveActivity
import cn.brilelix.goa.home.meeting.activity.MeetingAuditActivity
import cn.brilelix.goa.home.meeting.activity.MeetingConditionActivity
import cn.brilelix.goa.home.meeting.activity.MeetingFeedBackActivity
import cn.brilelix.goa.home.meeting.activity.MeetingForwardActivity
import cn.brilelix.goa.home.meeting.activity.MeetingLeaveActivity
import cn.brilelix.goa.home.meeting.activity.MeetingLogActivity
import cn.brilelix.goa.home.meeting.activity.MeetingPresentActivity
import cn.brilelix.goa.home.meeting.activity.UnitMeetingFeedBackActivity
import cn.brilelix.goa.home.meeting.model.MeetingItem
import cn.brilelix.oa.R
import com.google.android.material.tabs.TabLayout
import app.theme.ThemeManager

class MeetingDetailFragment : BaseFragment() {

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: FragmentPagerAdapter? = null

    /**
     * These five fields are filled from the arguments in onCreate; after that, buildActions and
     * the open…Activity methods read them.
     */
    var meetingId:Int?= null
    var type:String?= null
    var code:String?= null
    var item:MeetingItem?= null
    var receiveId:Int?= null

    companion object {
        /**
         * The item must be Parcelable for putParcelable. The argument keys here must match the
         * keys that onCreate reads.
         */
        fun newInstance(meetingId: Int,type:String?,code:String?,item: MeetingItem?,receiveId:Int?): MeetingDetailFragment {
            val fragment = MeetingDetailFragment()
            val args = Bundle()
            args.putInt("meetingId", meetingId)
            args.putString("type", type)
            args.putString("code", code)
            args.putParcelable("item", item)
            // receiveId is only written when it is non-null, so a null receiveId leaves the key
            // out of the arguments.
            if (receiveId!= null){
                args.putInt("receiveId", receiveId)

            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The tab indicator is recoloured on every resume, so a theme change made elsewhere shows when
     * the user returns. The theme colour must be a string that Color.parseColor accepts, such as
     * "#RRGGBB".
     */
    override fun onResume() {
        super.onResume()
        val color = activity?.let { ThemeManager.getThemeColor(it) }?.color
        if (color != null) {
            tabLayout?.setSelectedTabIndicatorColor(Color.parseColor(color))
        }
    }

    /**
     * Only selection is handled. Selecting a tab scrolls an info page back to its top, and a page
     * of any other kind is left alone.
     */
    inner class TabSelectedListener : TabLayout.OnTabSelectedListener {


        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabSelected(tab: TabLayout.Tab?) {

            if (tab == null || pagerAdapter == null)
                return
            // This is the tag FragmentPagerAdapter gives its pages, built from the pager's view id
            // and the item id (by default the position). The lookup returns null if that page has
            // not been created yet.
            val page = childFragmentManager.findFragmentByTag("android:switcher:${viewPager?.id}:${tab.position}")
            if (page is MeetingInfoFragment){
                page.scrollToTop()
            }

        }

        override fun onTabReselected(tab: TabLayout.Tab?) {

        }
    }

    private val tabListener = TabSelectedListener()

    /**
     * Each entry's code decides which page class the pager builds, and its title becomes the tab
     * label.
     */
    var subMenus = mutableListOf<DocSubMenu>()

    /**
     * Appends without clearing first, so a second call would double the tabs.
     */
    fun initSubMenus(){

        subMenus.addAll(
            listOf(
                DocSubMenu("jbxx", "基本信息"),

                DocSubMenu("hytz", "会议通知"),
                DocSubMenu("hycl", "会议材料"),
                DocSubMenu("ytb", "议题表"),
                DocSubMenu("hysxx", "会议室信息"),
                DocSubMenu("hyqdqk", "会议签到情况")
            )
        )

    }

    /**
     * The adapter is attached while subMenus is still empty. initSubMenus fills the list
     * afterwards, and notifyDataSetChanged at the end makes the pager and tabs pick up the six
     * entries.
     */
    private fun setupViewPager() {
        pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // "ytb" gets the issue page and "hyqdqk" gets the sign-in page. Every other code,
                // such as "jbxx" or "hytz", gets a MeetingInfoFragment that loads content for that
                // code.
                var code = subMenus[position].code
                return when (code) {
                    "ytb" -> MeetingIssueFragment.newInstance(meetingId,code)
                    "hyqdqk" -> MeetingSignCenterFragment.newInstance(meetingId,code)
                    else -> MeetingInfoFragment.newInstance(meetingId,code)
                }
            }


            override fun getCount(): Int {
                return subMenus.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return subMenus[position].title
            }

            // Left empty without calling super, so pages that scroll out of range are not detached
            // and keep their state.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

            }
        }
        viewPager?.adapter = pagerAdapter
        view?.findViewById<TabLayout>(ResourceIds.tablayout)?.setupWithViewPager(viewPager)
        view?.findViewById<TabLayout>(ResourceIds.tablayout)?.addOnTabSelectedListener(tabListener)

        initSubMenus()
        // With the six fixed entries, 6 > 4 gives a scrollable tab row. Four or fewer entries
        // would share the width in fixed mode.
        if (subMenus.size > 4) {
            tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            tabLayout?.tabMode = TabLayout.MODE_FIXED
        }
        // A single page needs no tab row, so the row is hidden.
        if (subMenus.size <= 1) {
            val tablayout = view?.findViewById<TabLayout>(ResourceIds.tablayout)
            tablayout!!.visibility = View.GONE

        }

        pagerAdapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fills the public fields from the arguments set by newInstance.
        meetingId = arguments?.getInt("meetingId")
        type = arguments?.getString("type")
        code = arguments?.getString("code")
        item = arguments?.getParcelable("item")
        receiveId = arguments?.getInt("receiveId")
    }


    private fun openLeaveActivity(){
        val intent = Intent(context, MeetingLeaveActivity::class.java)

        intent.putExtra("type",type)
        intent.putExtra("meetingId",meetingId)
        intent.putExtra("receiveId",receiveId)
        startActivity(intent)
    }

    private fun openPresentActivity(){
        val intent = Intent(context, MeetingPresentActivity::class.java)

        intent.putExtra("type",type)
        intent.putExtra("meetingId",meetingId)
        intent.putExtra("receiveId",receiveId)
        startActivity(intent)
    }

    private fun openForwardActivity(){
        val intent = Intent(context, MeetingForwardActivity::class.java)

        intent.putExtra("type",type)
        intent.putExtra("meetingId",meetingId)
        intent.putExtra("receiveId",receiveId)
        startActivity(intent)
    }

    /**
     * "USER" meetings go to the personal feedback screen, and every other type goes to the unit
     * feedback screen. Unlike the other open methods, this one sends no meetingId.
     */
    private fun openFeedbackActivity(){
        var intent :Intent? = null
        if (type == "USER"){
             intent = Intent(context, MeetingFeedBackActivity::class.java)

        }else{
             intent= Intent(context, UnitMeetingFeedBackActivity::class.java)
        }

        intent.putExtra("type",type)
        intent.putExtra("receiveId",receiveId)
        startActivity(intent)
    }


    private fun openApproveActivity(){
        val intent = Intent(context, MeetingApproveActivity::class.java)

        intent.putExtra("type",type)
        intent.putExtra("meetingId",meetingId)
        intent.putExtra("receiveId",receiveId)
        startActivity(intent)
    }

    private fun openAuditActivity(){
        val intent = Intent(context, MeetingAuditActivity::class.java)

        intent.putExtra("type",type)
        intent.putExtra("meetingId",meetingId)
        intent.putExtra("receiveId",receiveId)
        startActivity(intent)
    }

    /**
     * This screen receives the whole meeting item under the key "data" rather than its id.
     */
    private fun openConditionActivity(){
        val intent = Intent(this.requireContext(), MeetingConditionActivity::class.java)
        intent.putExtra("data",item)
        startActivity(intent)
    }

    private fun openLogActivity(){
        // The log screen receives only the meeting id.
        val intent = Intent(this.requireContext(), MeetingLogActivity::class.java)
        intent.putExtra("meetingId",meetingId)
        startActivity(intent)
    }



    /**
     * Builds an ordered list of (label, key) pairs. The first pair becomes the main button; see
     * showFooter. A type that matches no branch leaves the list empty, and the footer then stays
     * empty.
     */
    private fun buildActions() {

        var actions = mutableListOf<Pair<String,String>>()

        when(type){
            "USER"->{



                // For a personal meeting, every state check must pass before forward plus
                // leave/feedback are offered. With a null item every != test is true and the
                // isReply test is false, so the user gets forward, feedback and log.
                if (item?.meetingStatus != "INVALID") {

                    if (item?.isTimeOut != 1) {

                        if (item?.status != "BACK"){
                            // Meetings with item type 3 only offer forward, never leave or
                            // feedback.
                            if(item?.type != 3) {
                                // isReply 1 offers leave in place of feedback. For example, a
                                // valid, not timed-out, non-BACK type-2 meeting with isReply 1
                                // gives [forward, leave, log].
                                if (item?.isReply == 1) {
                                    actions.add(Pair("转发", "forward"))
                                    actions.add(Pair("请假", "leave"))
                                } else {
                                    actions.add(Pair("转发", "forward"))
                                    actions.add(Pair("反馈", "feedback"))
                                }

                            }else{
                                actions.add(Pair("转发","forward"))
                            }
                        }
                    }else{
                        // After the timeout, only forward stays available, and only while the
                        // status is not BACK.
                        if (item?.status != "BACK"){

                            actions.add(Pair("转发","forward"))

                        }
                    }

                }

                // The log entry is added after the state checks, so it is offered whatever the
                // meeting state.
                actions.add(Pair("日志", "log"))


            }
            "UNIT"-> {


                if (item?.meetingStatus != "INVALID") {
                    if (item?.isTimeOut != 1) {

                        if (item?.status != "BACK"){
                            // A unit meeting that is not yet approved first offers present. This
                            // gives [present, forward, feedback, log] when all checks pass.
                            if (item?.isApprove != 1) {
                                actions.add(Pair("呈批", "present"))
                            }
                            actions.add(Pair("转发", "forward"))
                            actions.add(Pair("反馈", "feedback"))
                        }
                    }else{
                        if (item?.status != "BACK"){

                            actions.add(Pair("转发", "forward"))

                        }
                    }

                }
                actions.add(Pair("日志", "log"))
            }
            "APPROVE"->{


                // When code is "ALREAD", the approve action is omitted, leaving only log. The same
                // rule applies to audit below.
                if (code != "ALREAD") {
                    actions.add(Pair("批示", "approve"))
                }

                actions.add(Pair("日志", "log"))

            }
            "AUDIT"->{

                if (code != "ALREAD") {
                    actions.add(Pair("审核", "audit"))
                }
                actions.add(Pair("日志", "log"))


            }

            "MYPUBLISHED"->{
                // The key "blqk" opens the condition screen with the full item.
                actions.add(Pair("办理情况", "blqk"))
                actions.add(Pair("日志", "log"))

            }
            "MYUNPUBLISHED","CHECKED"->{
                actions.add(Pair("日志", "log"))
            }
        }
        showFooter(actions)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_meeting_detail, container, false)
    }

    /**
     * The view lookups must come first, because setupViewPager and buildActions both read
     * tabLayout, viewPager and the fragment's view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tabLayout = view.findViewById<TabLayout?>(R.id.tablayout)
        viewPager = view.findViewById<ViewPager?>(R.id.viewPager)

        setupViewPager()

        buildActions()
    }

    /**
     * Fills the bottom footer with up to two buttons. "next" always runs actions[0]. "more" runs
     * actions[1] when there are exactly two, opens a sheet of the remaining actions when there are
     * three or more, and is hidden when there is one.
     */
    private fun showFooter(actions: MutableList<Pair<String, String>>) {

        // Clears any earlier footer, so calling this again replaces the buttons instead of
        // stacking them.
        this.view?.findViewById<FrameLayout>(ResourceIds.bottom_footer)?.removeAllViews()
        if (!actions.isNullOrEmpty()) {
            val inflater = LayoutInflater.from(activity!!)
            val view = inflater.inflate(
                R.layout.layout_doc_signed_footer,
                this.view?.findViewById<FrameLayout>(ResourceIds.bottom_footer),
                false
            )


            // 只有一个操作时隐藏“更多”按钮
            if (actions.size == 1) {
                view?.findViewById<Button>(R.id.more)?.visibility = View.GONE
            }

            view?.findViewById<Button>(R.id.next)?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    dispatchAction(actions[0])
                }
            })
            view?.findViewById<Button>(R.id.next)?.setText(actions[0].first)
            view?.findViewById<Button>(R.id.more)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // For example, with [forward, leave, log], "next" runs forward and "more"
                        // opens a sheet listing leave and log.
                        if (actions.size == 2) {
                            dispatchAction(actions[1])
                        } else {
                            buildActionDialog(actions.subList(1, actions.size))
                        }
                    }
                })
            // Only with exactly two actions does "more" show the second action's label. Otherwise
            // it keeps the layout's own text.
            if (actions.size == 2) {
                view?.findViewById<Button>(R.id.more)?.setText(actions[1].first)
            }
            this.view?.findViewById<FrameLayout>(ResourceIds.bottom_footer)?.addView(view)
        }
    }

    /**
     * The list passed in is already offset by one, so a sheet position maps straight back to the
     * pair at that index in it.
     */
    private fun buildActionDialog(actions: MutableList<Pair<String, String>>) {
        ListBottomSheet.show(activity!!, actions.map { it.first }, null, object :
            ListBottomSheet.OnItemSelectedListener {
            override fun onItemSelected(position: Int) {

                dispatchAction(actions[position])
            }

        })
    }


    /**
     * Maps the action key to its screen. An unknown key does nothing.
     */
    private fun dispatchAction(action: Pair<String, String>) {
        when (action.second) {
            "approve" -> openApproveActivity()
            "present" -> openPresentActivity()
            "forward" -> openForwardActivity()
            "audit" -> openAuditActivity()
            "blqk" -> openConditionActivity()
            "log" -> openLogActivity()
            "feedback" -> openFeedbackActivity()
            "leave"->openLeaveActivity()

        }
    }
}
