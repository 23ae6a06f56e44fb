/*
 * Walks through the mail screens opened from the 传文件 grid entry on the main screen: the inbox and
 * outbox, search, the detail with its attachment, composing with a picked recipient and file,
 * replying, feedback, recall, delete and read status. Each test starts from home, which logs in
 * and follows to EmailHomeActivity, and then reaches a detail through open. Results are checked
 * both on screen and in server.store, where mails live under "mails" and each recipient's copy is
 * a record in "mailReceipts" keyed by recFileId. The receipt ids used here (8101, 8201, 8301)
 * refer to records already in that store.
 */
package cn.brilelix.oa.mail

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import cn.brilelix.goa.base.activity.FileQuickPreviewActivity
import cn.brilelix.goa.home.email.activity.EmailDetailActivity
import cn.brilelix.goa.home.email.activity.EmailFeedBackActivity
import cn.brilelix.goa.home.email.activity.EmailHomeActivity
import cn.brilelix.goa.home.email.activity.EmailSelectPersonActivity
import cn.brilelix.goa.home.email.activity.ReadConditionActivity
import cn.brilelix.goa.home.email.activity.ReadConditionMoreActivity
import cn.brilelix.goa.home.email.activity.SendEmailActivity
import cn.brilelix.goa.home.search.activity.EmailSearchResultActivity
import cn.brilelix.goa.pick.file.entity.FileEntity
import cn.brilelix.goa.pick.file.ui.FileSelectorActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.R
import cn.brilelix.oa.notice.ScreenTest
import cn.brilelix.swiprecyclerview.SwipeMenuLayout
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
 * 传文件: the boxes, sending, replying, feedback, recall, delete and read status.
 */
class MailTest : ScreenTest() {

    /**
     * Returns null when no receipt has this recFileId, which the recall test uses to show that the
     * receipt is gone.
     */
    private fun receipt(id: Int): JsonObject? = server.store.find("mailReceipts", "recFileId", id)

    /**
     * Throws NoSuchElementException if no stored mail has this exact title, so the tests fail when
     * a send did not reach the server.
     */
    private fun mail(title: String): JsonObject = server.store.list("mails").first { it.get("fileTitle").asString == title }

    /**
     * Logs in as uid, which defaults to the sender used in most tests, and opens the mail home
     * from the 传文件 entry.
     */
    private fun home(uid: String = "zhangsan"): EmailHomeActivity {
        val main = login(uid)
        main.tap("传文件")
        return follow(main, EmailHomeActivity::class.java)
    }

    private fun open(home: EmailHomeActivity, title: String): EmailDetailActivity {
        home.tap(title)
        return follow(home, EmailDetailActivity::class.java)
    }

    @Test
    fun readsTheBoxesOpensAMailAndItsAttachmentAndSearches() {
        val home = home()
        find(home.window.decorView, "请审阅活动方案")
        home.view<View>(R.id.nav_search).performClick()
        val search = follow(home, EmailSearchResultActivity::class.java)
        search.type(R.id.nav_edit, "统计")
        search.view<EditText>(R.id.nav_edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        find(search.window.decorView, "教育工作统计表")
        // The search for 统计 lists only the matching mail, so the other inbox title must be absent
        // from the results screen.
        assertFalse(search.texts().contains("请审阅活动方案"))

        val detail = open(home, "教育工作统计表")
        find(detail.window.decorView, "王五")
        // Opening the detail is enough to set isRead to 1 on the reader's receipt.
        assertEquals(1, receipt(8201)!!.get("isRead").asInt)
        detail.tap("统计表.txt")
        assertEquals(FileQuickPreviewActivity::class.java.name, started(detail)!!.component!!.className)

        home.tap("发件箱")
        find(home.window.decorView, "关于下周值班的安排")
    }

    @Test
    fun sendsAMailWithAnAttachmentThatTheReceiverFinds() {
        val home = home()
        home.view<View>(R.id.add).performClick()
        val send = follow(home, SendEmailActivity::class.java)
        // Sending a blank mail is refused first for the missing recipient. The title check only
        // shows up after a recipient is set.
        shadowOf(send).clickMenuItem(R.id.send)
        waitForToast("请选择收件人")

        send.view<View>(R.id.add).performClick()
        val select = follow(send, EmailSelectPersonActivity::class.java)
        // Several views share the id bottom, so the click goes to the first one that is actually
        // shown.
        views(select.window.decorView).first { it.id == R.id.bottom && it.isShown }.performClick()
        answer(select, Intent().putParcelableArrayListExtra("data", arrayListOf(SelectItem(name = "王五", id = "PersonEO203", userId = "103"))))
        shadowOf(select).clickMenuItem(R.id.done)
        // Hands the composer the picker's own result intent, filled when done is clicked, so the
        // recipient reaches it the same way a real pick would.
        answer(send, shadowOf(select).resultIntent)
        assertEquals("王五", send.view<EditText>(R.id.name_edittext).text.toString())
        shadowOf(send).clickMenuItem(R.id.send)
        waitForToast("请填写标题")

        send.type(R.id.title_edittext, "防汛物资清单")
        // Storage permissions are granted before pick_file is tapped, so the tap goes on to start
        // FileSelectorActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        send.view<View>(R.id.pick_file).performClick()
        assertEquals(FileSelectorActivity::class.java.name, started(send)!!.component!!.className)
        // Writes a real file in external storage so that the attachment path handed back in the
        // FileEntity exists when the mail is sent.
        val file = File(Environment.getExternalStorageDirectory(), "物资.txt").apply { parentFile!!.mkdirs(); writeText("沙袋 500") }
        answer(send, Intent().putParcelableArrayListExtra(FileSelectorActivity.resultKey,
            arrayListOf(FileEntity(file.name, "txt", false, "1KB", file.path, "2025-06-01"))))
        shadowOf(send).clickMenuItem(R.id.send)
        waitForToast("发送成功")

        val sent = mail("防汛物资清单")
        assertEquals("物资.txt", sent.getAsJsonArray("attachs")[0].asJsonObject.get("fileName").asString)
        // The recipient picked above had userId "103", so the sent mail must have a receipt with
        // the same sendId for user 103.
        assertTrue(server.store.list("mailReceipts").any { it.get("sendId") == sent.get("sendId") && it.get("userId").asInt == 103 })
    }

    @Test
    fun repliesWithTheOriginalQuotedAndItsAttachments() {
        val detail = open(home(), "教育工作统计表")
        find(detail.window.decorView, "王五")
        detail.tap("回复")
        val reply = follow(detail, SendEmailActivity::class.java)
        // The reply title is the original title with the 回复： prefix.
        assertEquals("回复：教育工作统计表", reply.view<EditText>(R.id.title_edittext).text.toString())
        shadowOf(reply).clickMenuItem(R.id.send)
        waitForToast("发送成功")
        val sent = mail("回复：教育工作统计表")
        // The reply carries the original's attachment without any file being picked.
        assertEquals("统计表.txt", sent.getAsJsonArray("attachs")[0].asJsonObject.get("fileName").asString)
        // Logging in as the other user and opening their mail home shows the reply arrived in
        // their box.
        find(home("wangwu").window.decorView, "回复：教育工作统计表")
    }

    @Test
    fun givesFeedbackOnAMail() {
        val detail = open(home(), "教育工作统计表")
        find(detail.window.decorView, "王五")
        detail.view<View>(R.id.more).performClick()
        tapInDialog("反馈")
        val feedback = follow(detail, EmailFeedBackActivity::class.java)
        feedback.view<View>(R.id.commit).performClick()
        waitForToast("反馈内容不能为空")
        feedback.type(R.id.edittext, "数据已核对")
        feedback.view<View>(R.id.commit).performClick()
        waitForToast("反馈成功")
        // The feedback text is stored on the reader's receipt for that mail, 8201, which is the
        // same receipt the first test marks as read.
        assertEquals("数据已核对", receipt(8201)!!.get("replyContent").asString)
    }

    @Test
    fun recallsASentMailAndDeletesAReceivedOne() {
        val home = home()
        home.tap("发件箱")
        val sent = open(home, "关于下周值班的安排")
        find(sent.window.decorView, "下周值班表已排定，请知悉。")
        sent.tap("撤回")
        confirm()
        waitForToast("已撤回")
        // A recall deletes the recipient's receipt outright rather than flagging it.
        assertNull(receipt(8301))

        home.tap("收件箱")
        var row: View = find(home.window.decorView, "请审阅活动方案")
        // Climbs from the title text up through its parents to the enclosing SwipeMenuLayout,
        // whose row holds the delete button.
        while (row !is SwipeMenuLayout) row = row.parent as View
        row.findViewById<View>(R.id.delete).performClick()
        confirm()
        waitForToast("已删除")
        // Deleting from the inbox keeps the receipt and only sets its deleted flag.
        assertTrue(receipt(8101)!!.get("deleted").asBoolean)
        val received = open(home, "教育工作统计表")
        find(received.window.decorView, "教育工作统计表")
        // On a received mail's detail, the nav_search button is the delete action, confirmed by
        // the dialog below.
        received.view<View>(R.id.nav_search).performClick()
        confirm()
        // No toast is awaited here, so the test polls the stored flag until the second delete
        // lands.
        waitFor("the second delete") { receipt(8201)!!.get("deleted")?.asBoolean == true }
    }

    @Test
    fun showsWhoHasReadASentMail() {
        val home = home()
        home.tap("发件箱")
        val detail = open(home, "关于下周值班的安排")
        find(detail.window.decorView, "下周值班表已排定，请知悉。")
        detail.view<View>(R.id.more).performClick()
        tapInDialog("阅读情况")
        val condition = follow(detail, ReadConditionActivity::class.java)
        find(condition.window.decorView, "未读情况(1)")
        // The read group lists the reader and the feedback 收到, and one reader is still unread.
        assertTrue(condition.texts().containsAll(listOf("已读情况(1)", "王五", "李四", "反馈信息：收到")))

        (find(condition.window.decorView, "已读情况(1)").parent as View).findViewById<View>(R.id.more_layout).performClick()
        val more = follow(condition, ReadConditionMoreActivity::class.java)
        find(more.window.decorView, "李四")
        assertEquals("已读情况", more.view<android.widget.TextView>(R.id.toolbar_title).text.toString())
    }
}
