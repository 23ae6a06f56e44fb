/*
 * Exercises the meeting screens reached from the 会议管理 entry on the home grid, moving through the
 * app from screen to screen and checking both the text shown and the records in server.store. The
 * collections it checks are meetingReceives (one per invitee, keyed by receiveId), meetingAudits,
 * meetingSigns and meetings. Helpers cover the steps that leave the app: scan feeds a zxing result
 * back to the meeting home, pick answers the person picker's request, and open starts a screen
 * directly with extras. The last test uses open to reach the forms without going through the lists
 * and checks each form's refusal messages.
 */
package cn.brilelix.oa.meeting

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ImageView
import app.home.fragment.DocCenterFragment
import cn.brilelix.goa.contact.activity.ContactInfoActivity
import cn.brilelix.goa.home.meeting.activity.MeetingActivity
import cn.brilelix.goa.home.meeting.activity.MeetingApproveActivity
import cn.brilelix.goa.home.meeting.activity.MeetingAuditActivity
import cn.brilelix.goa.home.meeting.activity.MeetingConditionActivity
import cn.brilelix.goa.home.meeting.activity.MeetingDetailActivity
import cn.brilelix.goa.home.meeting.activity.MeetingFeedBackActivity
import cn.brilelix.goa.home.meeting.activity.MeetingFilesActivity
import cn.brilelix.goa.home.meeting.activity.MeetingForwardActivity
import cn.brilelix.goa.home.meeting.activity.MeetingLeaveActivity
import cn.brilelix.goa.home.meeting.activity.MeetingLogActivity
import cn.brilelix.goa.home.meeting.activity.MeetingPresentActivity
import cn.brilelix.goa.home.meeting.activity.MeetingSegmentActivity
import cn.brilelix.goa.home.meeting.activity.MeetingThingsActivity
import cn.brilelix.goa.home.meeting.activity.PersonsNameActivity
import cn.brilelix.goa.home.meeting.activity.UnitFeedUserActivity
import cn.brilelix.goa.home.meeting.activity.UnitMeetingFeedBackActivity
import cn.brilelix.goa.pick.preson.activity.PersonEditActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.AppTest
import cn.brilelix.oa.R
import cn.brilelix.oa.server.str
import com.google.android.material.tabs.TabLayout
import com.google.zxing.client.android.Intents
import com.google.zxing.integration.android.IntentIntegrator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Meetings: the home and QR sign-in, the lists and the detail, personal and unit answers, the
 * leaders' approval and audit, the handling status and the log.
 */
class MeetingTest : AppTest() {

    /**
     * Polls until any visible text on this activity equals the given string, and uses the quoted
     * text as the wait's label.
     */
    private fun Activity.waitText(text: String) = waitFor("\"$text\"") { texts().contains(text) }

    /** The meeting home, opened from the home grid after logging in as [uid]. */
    private fun meetingHome(uid: String = "zhangsan"): MeetingActivity {
        val main = login(uid)
        main.tap("会议管理")
        return follow(main, MeetingActivity::class.java)
    }

    /** Opens the meeting [name] from [list] and waits for the footer of its actions. */
    private fun openMeeting(list: Activity, name: String): MeetingDetailActivity {
        list.tap(name)
        val detail = follow(list, MeetingDetailActivity::class.java)
        // The footer's next view is only there once the detail has loaded its actions, so callers
        // can tap them right after this returns.
        waitFor("the footer") { detail.findViewById<View>(R.id.next) != null }
        return detail
    }

    /** Scans a QR code with [text] as zxing's scanner would hand it back. */
    private fun scan(home: MeetingActivity, text: String) {
        home.view<View>(R.id.nav_search).performClick()
        // The scan button must start zxing's capture screen for a result. The assertion also pops
        // that request off Robolectric's queue.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", shadowOf(home).nextStartedActivityForResult.intent.component!!.className)
        val result = Intent().putExtra(Intents.Scan.RESULT, text).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE")
        // Passes the result back with IntentIntegrator's request code, so the activity takes it as
        // a scan and parses the text.
        shadowOf(home).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, result)
        // A successful parse asks for confirmation before signing in, and the positive button
        // sends the sign-in.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(shadowOf(dialog).message.contains("是否签到"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** Hands [screen] the people the person picker returned. */
    private fun pick(screen: Activity, vararg people: SelectItem) {
        screen.view<View>(R.id.person_layout).performClick()
        // Taking the pending request here lets receiveResult answer with the same intent, so the
        // request code matches the one the screen is waiting for.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PersonEditActivity::class.java.name, request.intent.component!!.className)
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("data", arrayListOf(*people)))
    }

    /**
     * Builds a picked Person whose id and userId are both the numeric user id as text, so 102
     * gives "102" for both.
     */
    private fun person(userId: Int, name: String) = SelectItem(name = name, id = "$userId", userId = "$userId", type = "Person")

    private fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        // Int values stay Int extras and every other value is put as its String form, so
        // "receiveId" to 501 arrives as an Int and "type" to "USER" as a String.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return launch(type, intent)
    }

    /**
     * Fails the test at once with a NullPointerException if no receive has this id.
     */
    private fun receive(id: Int) = server.store.find("meetingReceives", "receiveId", id)!!

    @Test
    fun signsInByScanningTheMeetingQrCode() {
        val home = meetingHome()
        home.waitText("个人参会")
        // The scanned text is the meeting id, 301, the same id the last test passes as meetingId
        // for this meeting.
        scan(home, "301")
        waitFor("the sign-in") { toast() == "签到成功" }

        val detail = openMeeting(home, "第二季度工作推进会")
        // The tab at index 5 holds the sign-in lists checked below.
        detail.view<TabLayout>(R.id.tablayout).getTabAt(5)!!.select()
        tap(detail.window.decorView, "已签到")
        waitFor("the sign-in lists") { detail.texts().containsAll(listOf("1 人已签到", "1 人未签到")) }
    }

    @Test
    fun refusesAScanOfAMeetingNotInvitedToOrAlreadySigned() {
        val home = meetingHome()
        scan(home, "304")
        waitFor("the refusal") { toast() == "您不在本次会议的参会人员中" }
        scan(home, "305")
        waitFor("the refusal") { toast() == "您已签到" }
        // Neither refused scan adds a record, so only the single sign-in already in the store
        // remains.
        assertEquals(1, server.store.list("meetingSigns").size)
    }

    @Test
    fun browsesAMeetingItsTopicsFilesAndQrCode() {
        val home = meetingHome()
        home.tap("公开会议")
        val list = follow(home, MeetingSegmentActivity::class.java)
        list.waitText("2024年度总结表彰大会")
        list.tap("第二季度工作推进会")
        val detail = follow(list, MeetingDetailActivity::class.java)

        tap(detail.window.decorView, "出席人")
        val persons = follow(detail, PersonsNameActivity::class.java)
        persons.waitText("李四")

        // Tab index 3 lists the topics. Each topic opens its files and its decided items on
        // separate screens.
        detail.view<TabLayout>(R.id.tablayout).getTabAt(3)!!.select()
        tap(detail.window.decorView, "议题1")
        tap(detail.window.decorView, "汇报材料")
        follow(detail, MeetingFilesActivity::class.java).waitText("一季度工作通报.txt")
        tap(detail.window.decorView, "议题确定事项")
        follow(detail, MeetingThingsActivity::class.java).waitText("各科室6月底前报送二季度工作计划")

        // Storage permissions must be granted before the long click saves the QR image.
        shadowOf(detail.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        detail.view<View>(R.id.nav_search).performClick()
        // Runs one wait pass whose condition is already met before the dialog opened by nav_search
        // is read.
        waitFor { true }
        ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.imageView).performLongClick()
        waitFor("the saved code") { toast() == "已保存" }
        val camera = File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_DCIM}/Camera")
        // The saved code ends up as a .jpg under DCIM/Camera in external storage.
        assertTrue(camera.listFiles()!!.any { it.name.endsWith(".jpg") })
    }

    @Test
    fun answersAMeetingPersonally() {
        val home = meetingHome()
        var detail = openMeeting(home, "第二季度工作推进会")
        detail.tap("更多")
        tapInDialog("反馈")
        val feedback = follow(detail, MeetingFeedBackActivity::class.java)
        feedback.tap("不参加")
        feedback.type(R.id.edittext, "当天另有公务")
        feedback.tap("提交")
        // Submitting the answer closes the detail as well as the form.
        waitFor("the answer") { feedback.isFinishing && detail.isFinishing }
        assertEquals("反馈成功", toast())
        // A declined answer stores its reason as noGoContent on that invitee's receive, 501.
        assertEquals("当天另有公务", receive(501).str("noGoContent"))

        detail = openMeeting(home, "信息化建设推进会")
        detail.tap("更多")
        tapInDialog("请假")
        val leave = follow(detail, MeetingLeaveActivity::class.java)
        leave.type(R.id.edittext, "出差")
        leave.tap("提交")
        waitFor("the leave") { leave.isFinishing }
        assertEquals("提交成功", toast())

        detail = openMeeting(home, "信息化建设推进会")
        detail.tap("转发")
        val forward = follow(detail, MeetingForwardActivity::class.java)
        pick(forward, person(102, "李四"))
        forward.waitText("李四")
        forward.tap("提交")
        waitFor("the forward") { forward.isFinishing }
        assertEquals("转发成功", toast())
        // A forward adds a new receive for user 102 whose originalId points back at receive 506,
        // the one the last test uses for this meeting.
        assertTrue(server.store.list("meetingReceives").any { it.str("originalId") == "506" && it.str("receiveUserId") == "102" })

        home.tap("个人参会")
        val mine = follow(home, MeetingSegmentActivity::class.java)
        mine.tap("已参会")
        val centre = mine.supportFragmentManager.fragments.filterIsInstance<DocCenterFragment>().single()
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form, so
        // this reads the page at position 2, which is the 已参会 list.
        val joined = { centre.childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:2")?.view }
        waitFor("the joined meetings") { joined()?.findText("2024年度总结表彰大会") != null }
        // The meetings declined and taken leave from above must not show among the joined ones.
        assertNull(joined()!!.findText("第二季度工作推进会"))
        assertNull(joined()!!.findText("信息化建设推进会"))

        home.tap("我发起的")
        val published = follow(home, MeetingSegmentActivity::class.java)
        published.tap("已结束")
        detail = openMeeting(published, "信息化建设推进会")
        detail.tap("办理情况")
        // The organizer's handling status shows the leave request as the feedback 请假.
        follow(detail, MeetingConditionActivity::class.java).waitText("反馈信息：请假")
    }

    @Test
    fun answersAMeetingForTheUnit() {
        val home = meetingHome()
        home.tap("单位参会")
        val list = follow(home, MeetingSegmentActivity::class.java)
        var detail = openMeeting(list, "第二季度工作推进会")
        detail.tap("呈批")
        val present = follow(detail, MeetingPresentActivity::class.java)
        pick(present, person(101, "张三"))
        present.type(R.id.edittext, "拟派李四参会，请审批")
        present.tap("提交")
        waitFor("the present") { present.isFinishing && detail.isFinishing }
        assertEquals("呈批成功", toast())
        // Presenting for approval adds an audit in AUDITING for the unit's receive, 503.
        assertTrue(server.store.list("meetingAudits").any { it.str("receiveId") == "503" && it.str("auditStatus") == "AUDITING" })

        detail = openMeeting(list, "第二季度工作推进会")
        detail.tap("更多")
        tapInDialog("转发")
        val forward = follow(detail, MeetingForwardActivity::class.java)
        pick(forward, person(101, "张三"), person(103, "王五"))
        forward.tap("提交")
        waitFor("the forward") { forward.isFinishing }
        detail = openMeeting(list, "第二季度工作推进会")
        detail.tap("更多")
        tapInDialog("反馈")
        val feedback = follow(detail, UnitMeetingFeedBackActivity::class.java)
        // The unit feedback form sums up the unit's people as 李四等3人 after the forward above.
        feedback.waitText("李四等3人")
        feedback.tap("李四等3人")
        // The intent started by the tap is kept so that, after submitting, the same user list can
        // be launched again and show each person's answer.
        val users = started(feedback)!!
        feedback.tap("提交")
        waitFor("the unit's answer") { feedback.isFinishing && detail.isFinishing }
        assertEquals("提交成功", toast())
        // isReply turns from "0", its value in the last test, to "1" once the unit answers.
        assertEquals("1", receive(503).str("isReply"))
        launch(UnitFeedUserActivity::class.java, users).waitText("反馈: 参加")
    }

    @Test
    fun leaderApprovesAndAuditsMeetings() {
        val home = meetingHome()
        home.tap("会议审核")
        val list = follow(home, MeetingSegmentActivity::class.java)
        var detail = openMeeting(list, "信息化建设推进会")
        detail.tap("批示")
        val approve = follow(detail, MeetingApproveActivity::class.java)
        approve.waitText("综合科拟派王五参会，请批示。")
        approve.type(R.id.edittext, "同意")
        approve.tap("提交")
        waitFor("the approval") { approve.isFinishing }
        assertEquals("批示成功", toast())

        detail = openMeeting(list, "年度预算审议会")
        detail.tap("审核")
        val audit = follow(detail, MeetingAuditActivity::class.java)
        audit.tap("退回")
        audit.type(R.id.edittext, "预算明细不全")
        audit.tap("提交")
        waitFor("the audit") { audit.isFinishing }
        assertEquals("审核成功", toast())
        // Returning the audit moves meeting 304 to BACK and sets audit 602 to ALREAD_PASS.
        assertEquals("BACK", server.store.find("meetings", "meetingId", 304)!!.str("status"))
        assertEquals("ALREAD_PASS", server.store.find("meetingAudits", "auditId", 602)!!.str("auditStatus"))

        home.tap("会议审核")
        val handled = follow(home, MeetingSegmentActivity::class.java)
        handled.tap("已审批")
        // Once handled, the meeting's detail no longer offers the 批示 action.
        assertFalse(openMeeting(handled, "信息化建设推进会").shows("批示"))
    }

    @Test
    fun showsTheHandlingStatusAndTheLog() {
        // This test logs in as lisi, who started the meeting and so sees its log and its handling
        // status.
        val home = meetingHome("lisi")
        home.tap("我发起的")
        val mine = follow(home, MeetingSegmentActivity::class.java)
        mine.tap("已结束")
        val detail = openMeeting(mine, "第二季度工作推进会")
        detail.tap("日志")
        val log = follow(detail, MeetingLogActivity::class.java)
        waitFor("the log") { log.texts().containsAll(listOf("已发布", "发布", "创建", "会议通知已发送")) }

        detail.tap("办理情况")
        val condition = follow(detail, MeetingConditionActivity::class.java)
        // Two units or people are still unhandled and one has handled, and units such as 综合科 are
        // listed next to people.
        waitFor("both groups") { condition.texts().containsAll(listOf("未办情况(2)", "已办情况(1)", "综合科")) }
        condition.tap("张三")
        val card = started(condition)!!
        assertEquals(ContactInfoActivity::class.java.name, card.component!!.className)
        assertEquals(101, card.getIntExtra("userId", 0))
        // Tapping a person opens their contact card with the person's userId and their organId as
        // Int extras.
        assertEquals(11, card.getIntExtra("organId", 0))
        condition.tap("办公室")
        // Tapping a unit opens another MeetingConditionActivity for the people in that unit.
        val unit = follow(condition, MeetingConditionActivity::class.java)
        unit.tap("李四")
        assertEquals(102, started(unit)!!.getIntExtra("userId", 0))
    }

    @Test
    fun asksForTheReasonsAndPeopleItNeeds() {
        login()
        val feedback = open(MeetingFeedBackActivity::class.java, "receiveId" to 501)
        feedback.tap("不参加")
        feedback.tap("提交")
        waitFor { toast() == "请输入不参加理由" }

        // Without a receiveId the leave form closes at once and shows 会议不存在.
        open(MeetingLeaveActivity::class.java).also { assertTrue(it.isFinishing) }
        assertEquals("会议不存在", toast())
        open(MeetingLeaveActivity::class.java, "receiveId" to 506).tap("提交")
        assertEquals("请输入请假事由", toast())

        open(MeetingForwardActivity::class.java, "receiveId" to 506, "type" to "USER").tap("提交")
        waitFor { toast() == "请选择接收人" }

        // The present form refuses a submit with no approver first, and only then one with no
        // reason.
        val present = open(MeetingPresentActivity::class.java, "meetingId" to 301, "receiveId" to 503)
        present.tap("提交")
        waitFor { toast() == "请选择呈批人" }
        pick(present, person(101, "张三"))
        present.tap("提交")
        waitFor { toast() == "请输入呈批事由" }

        val approve = open(MeetingApproveActivity::class.java, "receiveId" to 602)
        approve.waitText("综合科拟派王五参会，请批示。")
        approve.tap("提交")
        waitFor { toast() == "请输入批示意见" }

        val audit = open(MeetingAuditActivity::class.java, "receiveId" to 601)
        audit.tap("退回")
        audit.tap("提交")
        waitFor { toast() == "请输入审核意见" }

        // None of the refused submissions above changed the store: receive 501 is still
        // unanswered, 506 has no leave, and two audits are still in AUDITING.
        assertEquals("0", receive(501).str("isReply"))
        assertFalse(receive(506).has("isLeave"))
        assertEquals(2, server.store.list("meetingAudits").count { it.str("auditStatus") == "AUDITING" })
    }
}
