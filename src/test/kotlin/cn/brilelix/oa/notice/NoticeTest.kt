/*
 * Drives the notice centre of the app through its screens and checks both what they show and the
 * records they leave in the test server's store. Each test logs in, reaches the centre from the
 * workbench with center(), picks a list with page() and a notice with open(), then follows each
 * activity the screen starts. Answers from pickers are injected with answer() rather than by
 * running the pickers, except where a picker is followed and its result handed back. Receipts in
 * the store are read back by receipt() and receipts() after each action to prove the server saw
 * it.
 */
package cn.brilelix.oa.notice

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import cn.brilelix.goa.contact.activity.ContactInfoActivity
import cn.brilelix.goa.home.notice.activity.ForwardNoticeActivity
import cn.brilelix.goa.home.notice.activity.NoticeCenterActivity
import cn.brilelix.goa.home.notice.activity.NoticeConditionActivity
import cn.brilelix.goa.home.notice.activity.NoticeConditionMoreActivity
import cn.brilelix.goa.home.notice.activity.NoticeDetailActivity
import cn.brilelix.goa.home.notice.activity.NoticeNotAttendActivity
import cn.brilelix.goa.home.notice.activity.NoticeReplyActivity
import cn.brilelix.goa.home.notice.activity.NoticeSelectHomeActivity
import cn.brilelix.goa.home.notice.activity.SendNoticeActivity
import cn.brilelix.goa.home.notice.model.NoticeMenu
import cn.brilelix.goa.home.search.activity.NoticeSearchResultActivity
import cn.brilelix.goa.pick.file.entity.FileEntity
import cn.brilelix.goa.pick.file.ui.FileSelectorActivity
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * 通知公告: read, reply, attend or decline, forward, send, track and void.
 */
class NoticeTest : ScreenTest() {

    /**
     * Looks up one receipt by its receivedId, such as 7302 for 张三's copy of the safety-check
     * notice; the !! fails the test outright when no receipt has that id.
     */
    private fun receipt(id: Int): JsonObject = server.store.find("noticeReceipts", "receivedId", id)!!

    /**
     * Scans every stored receipt and keeps those of one notice, so one call sees the receipts of
     * each receiver of that notice, forwarded ones included.
     */
    private fun receipts(infoId: Int) = server.store.list("noticeReceipts").filter { it.get("infoId").asInt == infoId }

    /** 张三's notice centre, from the workbench. */
    private fun center(uid: String = "zhangsan"): NoticeCenterActivity {
        val main = login(uid)
        main.tap("通知公告")
        return follow(main, NoticeCenterActivity::class.java)
    }

    /** The list of the menu [code] (personal, unit, send) in the centre. */
    private fun page(center: NoticeCenterActivity, code: String): View {
        // The fragment is searched for again on each try of waitFor, since the centre adds its
        // list fragments after it starts; a fragment with no arguments, no menu, another code or
        // no view yet counts as not found.
        var page: View? = null
        waitFor("the $code list") {
            page = center.supportFragmentManager.fragments.firstOrNull {
                it.arguments?.getParcelable<NoticeMenu>("menu")?.code == code
            }?.view
            page != null
        }
        return page!!
    }

    /** The detail of the notice [title] in the list of the menu [code]. */
    private fun open(center: NoticeCenterActivity, title: String, code: String = "personal"): NoticeDetailActivity {
        // Only the send list gets its tab tapped here; for the unit list the caller taps 单位通知
        // first, as the permission test does, and the personal list is used as it is shown.
        if (code == "send") center.tap("已发通知")
        tap(page(center, code), title)
        return follow(center, NoticeDetailActivity::class.java)
    }

    @Test
    fun readsTheListsOpensANoticeAndSearchesAMenu() {
        val center = center()
        find(page(center, "personal"), "关于参加教育工作座谈会的通知")
        assertTrue(texts(page(center, "personal")).contains("关于开展安全生产检查的通知"))
        assertTrue(center.texts().containsAll(listOf("个人通知", "单位通知", "已发通知")))
        assertEquals(View.VISIBLE, center.view<View>(R.id.add).visibility)

        val detail = open(center, "关于开展安全生产检查的通知")
        find(detail.window.decorView, "市教育局")
        find(detail.window.decorView, "请各单位开展自查并回复。")
        // Opening the detail is what marks the receipt read, so isRead is 1 by now.
        assertEquals(1, receipt(7302).get("isRead").asInt)

        // The search screen starts from the centre's own nav_search button, and the keyword 座谈会
        // must keep the meeting notice and drop the safety-check one.
        center.view<View>(R.id.nav_search).performClick()
        val search = follow(center, NoticeSearchResultActivity::class.java)
        search.type(R.id.nav_edit, "座谈会")
        search.view<EditText>(R.id.nav_edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        find(search.window.decorView, "关于参加教育工作座谈会的通知")
        assertFalse(search.texts().contains("关于开展安全生产检查的通知"))
    }

    @Test
    fun aVoidedNoticeShowsItsReasonInsteadOfOpening() {
        val center = center()
        tap(page(center, "personal"), "关于调整值班安排的通知")
        // A voided notice shows a dialog with its reason, and started() being null proves no
        // detail screen was launched.
        assertTrue(texts(dialog().window!!.decorView).contains("作废原因：安排有变，本通知作废"))
        assertNull(started(center))
    }

    @Test
    fun aUserWithoutThePermissionSeesTheUnitNoticesButCannotSend() {
        val center = center("lisi")
        center.tap("单位通知")
        find(page(center, "unit"), "关于报送上半年工作总结的通知")
        // 李四 can read the unit list, but the add button that starts a new notice is gone for him.
        assertEquals(View.GONE, center.view<View>(R.id.add).visibility)
    }

    @Test
    fun repliesToANotice() {
        val detail = open(center(), "关于开展安全生产检查的通知")
        detail.tap("回复")
        val reply = follow(detail, NoticeReplyActivity::class.java)
        // Committing with an empty reply is refused by a toast, and isReply staying 0 shows no
        // request reached the store.
        reply.view<View>(R.id.commit).performClick()
        waitForToast("回复内容不能为空")
        assertEquals(0, receipt(7302).get("isReply").asInt)

        reply.type(R.id.edittext, "已安排自查")
        reply.view<View>(R.id.commit).performClick()
        waitForToast("回复成功")
        assertTrue(reply.isFinishing)
        assertEquals("已安排自查", receipt(7302).get("replyDesc").asString)
    }

    @Test
    fun attendsOrDeclinesAMeetingNotice() {
        val detail = open(center(), "关于参加教育工作座谈会的通知")
        // Attending sets isAttend to 1; the decline that follows on the same receipt sets it back
        // to 0 and stores the reason in replyDesc.
        detail.tap("参加")
        waitForToast("成功")
        assertEquals(1, receipt(7402).get("isAttend").asInt)

        // The decline path is reached through the more button and its dialog, not a button on the
        // detail.
        detail.view<View>(R.id.more).performClick()
        tapInDialog("不参加")
        val decline = follow(detail, NoticeNotAttendActivity::class.java)
        decline.view<View>(R.id.commit).performClick()
        waitForToast("不参会原因不能为空")
        decline.type(R.id.edittext, "当天出差")
        decline.view<View>(R.id.commit).performClick()
        waitForToast("提交成功")
        assertEquals(0, receipt(7402).get("isAttend").asInt)
        assertEquals("当天出差", receipt(7402).get("replyDesc").asString)
    }

    @Test
    fun forwardsANoticeToAPickedPerson() {
        val detail = open(center(), "关于参加教育工作座谈会的通知")
        detail.tap("更多")
        tapInDialog("转发")
        val forward = follow(detail, ForwardNoticeActivity::class.java)
        // Forwarding with nobody chosen is refused before any picker is opened.
        forward.view<View>(R.id.commit).performClick()
        waitForToast("请选择办理人")

        forward.view<View>(R.id.bottom).performClick()
        assertEquals(SelectPersonActivity::class.java.name, started(forward)!!.component!!.className)
        // 李四 (userId 102) is answered as if a picker had returned him; the picker opened next
        // shows 确定(2) after only 王五 is tapped, so it must have been given 李四 back as an earlier
        // pick.
        answer(forward, Intent().putParcelableArrayListExtra("data", arrayListOf(SelectItem(name = "李四", id = "PersonEO202", userId = "102"))))
        forward.view<View>(R.id.bottom).performClick()
        val picker = follow(forward, SelectPersonActivity::class.java)
        listOf("公共通讯录", "市教育局", "综合科", "王五", "确定(2)").forEach { picker.tap(it) }
        answer(forward, shadowOf(picker).resultIntent)
        forward.view<View>(R.id.commit).performClick()
        waitForToast("转发成功")
        // Each of users 102 and 103 must get a receipt of notice 704 with forwardFlag 1; receipts
        // without a userId or forwardFlag are skipped by the safe calls rather than failing.
        assertTrue(listOf(102, 103).all { id -> receipts(704).any { it.get("userId")?.asInt == id && it.get("forwardFlag")?.asInt == 1 } })
        assertEquals(1, receipt(7402).get("isForward").asInt)
    }

    @Test
    fun sendsANoticeThatTheReceiversThenSee() {
        val center = center()
        center.view<View>(R.id.add).performClick()
        val send = follow(center, SendNoticeActivity::class.java)
        send.tap("其他通知")
        send.fill("请输入主题", "关于防汛值班的通知")
        send.tap("接受单位/人")
        assertEquals(NoticeSelectHomeActivity::class.java.name, started(send)!!.component!!.className)
        // Stands in for the receiver picker's result: one person, one organ and the index of the
        // tab the pick came from.
        answer(send, Intent().putParcelableArrayListExtra("persons", arrayListOf(SelectItem(name = "李四", id = "PersonEO202", userId = "102")))
            .putParcelableArrayListExtra("organs", arrayListOf(SelectItem(name = "综合科", id = "OrganEO21")))
            .putExtra("index", 0))

        // Storage permissions are granted before 上传, so the dialog that follows can go straight to
        // the file selector.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        send.tap("上传")
        tapInDialog("文件")
        assertEquals(FileSelectorActivity::class.java.name, started(send)!!.component!!.className)
        // A real file is written under external storage, with its folder made first, so the upload
        // has content to send.
        val file = File(Environment.getExternalStorageDirectory(), "值班表.txt").apply { parentFile!!.mkdirs(); writeText("6月20日 张三") }
        answer(send, Intent().putParcelableArrayListExtra(FileSelectorActivity.resultKey,
            arrayListOf(FileEntity(file.name, "txt", false, "1KB", file.path, "2025-06-01"))))
        find(send.window.decorView, "值班表.txt")

        send.tap("提交")
        waitForToast("发送成功")
        // The new notice is found by its title, and its infoId ties it to the receipts the send
        // created.
        val notice = server.store.list("notices").first { it.str("title") == "关于防汛值班的通知" }
        val got = receipts(notice.get("infoId").asInt)
        assertTrue(got.any { it.str("kind") == "person" && it.get("userId").asInt == 102 })
        // The organ picked as OrganEO21 must reach the store as organId 21 on a unit receipt.
        assertTrue(got.any { it.str("kind") == "unit" && it.get("organId").asInt == 21 })
        // The notice's attachment field holds the id of a record in the files store, whose
        // fileName is the uploaded name.
        val attachment = server.store.find("files", "id", notice.str("attachment"))!!
        assertEquals("值班表.txt", attachment.str("fileName"))
    }

    /**
     * Gives null for a field that is missing or JSON null, so comparisons on such records are
     * simply false instead of throwing.
     */
    private fun JsonObject.str(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString

    @Test
    fun sendingChecksSubjectReceiversAndTimes() {
        val center = center()
        center.view<View>(R.id.add).performClick()
        val send = follow(center, SendNoticeActivity::class.java)
        // The checks run in order: the subject first, then the receivers, so the second toast only
        // shows once a subject is filled in.
        send.tap("提交")
        waitForToast("请输入主题")
        send.fill("请输入主题", "季度会议")
        send.tap("提交")
        waitForToast("请选择办理人")

        // The end time is set first to 10:00 on 20 June 2030; setting the start to 11:00 the same
        // day puts start after end, which must be refused.
        send.tap("会议结束时间")
        pickTime(2030, 6, 20, 10, 0)
        send.tap("会议开始时间")
        pickTime(2030, 6, 20, 11, 0)
        waitForToast("开始时间应在结束时间之前")
        // No notice titled 季度会议 may be stored after any of the refusals.
        assertTrue(server.store.list("notices").none { it.str("title") == "季度会议" })
    }

    @Test
    fun tracksAndVoidsASentNotice() {
        // A notice 张三 sent is opened from the send list, where the detail offers tracking and
        // voiding.
        val detail = open(center(), "关于召开第二季度工作会议的通知", "send")
        detail.tap("办理情况")
        val condition = follow(detail, NoticeConditionActivity::class.java)
        // One receiver has not acted and one has; tapping 王五 opens his contact card with userId
        // 103.
        find(condition.window.decorView, "未办情况(1)")
        assertTrue(condition.texts().containsAll(listOf("已办情况(1)", "王五", "李四")))
        condition.tap("王五")
        val card = started(condition)!!
        assertEquals(ContactInfoActivity::class.java.name, card.component!!.className)
        assertEquals(103, card.getIntExtra("userId", 0))

        detail.tap("作废")
        // Confirming with no reason is refused by a toast; confirming again with 会议延期 voids notice
        // 701, whose isInvalid is stored as the string 1.
        confirm()
        waitForToast("原因不能为空")
        confirm("会议延期")
        waitForToast("成功")
        assertEquals("1", server.store.find("notices", "infoId", 701)!!.str("isInvalid"))
    }

    @Test
    fun drillsIntoAUnitAndOpensTheFullList() {
        val detail = open(center(), "关于报送上半年工作总结的通知", "send")
        detail.tap("办理情况")
        val condition = follow(detail, NoticeConditionActivity::class.java)
        // Tapping a unit opens the same condition screen again, scoped to that unit's people.
        condition.tap("综合科")
        val unit = follow(condition, NoticeConditionActivity::class.java)
        find(unit.window.decorView, "王五")

        (find(condition.window.decorView, "未办情况(2)").parent as View).findViewById<View>(R.id.more_layout).performClick()
        val more = follow(condition, NoticeConditionMoreActivity::class.java)
        find(more.window.decorView, "办公室")
        // The full list's toolbar names the section without its count.
        assertEquals("未办情况", more.view<android.widget.TextView>(R.id.toolbar_title).text.toString())
    }
}
