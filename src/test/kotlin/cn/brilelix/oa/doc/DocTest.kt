/*
 * Walks the document centre, signed in as zhangsan by default, through its lists and its detail,
 * sign, register, next-step, return and log screens. It checks the store records each action
 * changes. The private helpers build one path: docCenter opens the centre, list moves the pager to
 * a menu and selects a sub-list tab, open taps a title into a DocDetailActivity, and button
 * presses a footer action. task and openTask read the store's tasks, so every state change is
 * verified on the server side as well as by its toast.
 */
package cn.brilelix.oa.doc

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import app.doc.detail.DocCenterFragment
import cn.brilelix.goa.home.doc.activity.DocBHEditActivity
import cn.brilelix.goa.home.doc.activity.DocBackActivity
import cn.brilelix.goa.home.doc.activity.DocCenterActivity
import cn.brilelix.goa.home.doc.activity.DocDetailActivity
import cn.brilelix.goa.home.doc.activity.DocLogActivity
import cn.brilelix.goa.home.doc.activity.DocNextStepActivity
import cn.brilelix.goa.home.doc.activity.DocRegisterActivity
import cn.brilelix.goa.home.doc.activity.OneEditActivity
import cn.brilelix.goa.home.doc.activity.SignSuccessActivity
import cn.brilelix.goa.home.doc.model.CommonFieldsItem
import cn.brilelix.goa.home.doc.model.DocSubMenu
import cn.brilelix.goa.home.search.activity.DocSearchResultActivity
import cn.brilelix.goa.signature.activity.SignatrueActivity
import cn.brilelix.oa.AppTest
import cn.brilelix.oa.R
import cn.brilelix.oa.server.str
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate

/**
 * Documents (公文): the lists and search, reading and handling, sign-in and register, the next
 * step, return, the log, and the checks the screens make on what the user enters.
 */
class DocTest : AppTest() {

    /** Here a view counts as shown by its own flag, whatever its parents' flags. */
    override fun shown(view: View): Boolean = view.visibility == View.VISIBLE

    /**
     * The task with this taskId. The !! makes a missing id fail the test at once.
     */
    private fun task(id: Int) = server.store.find("tasks", "taskId", id)!!

    /**
     * The one open task whose recordId is the document id. single() fails if there are none or
     * several, so each handled step must leave exactly one open task for the document.
     */
    private fun openTask(docId: Int) =
        server.store.list("tasks").single { it.str("recordId") == "$docId" && it.str("status") == "open" }

    /**
     * The default zhangsan is the user whose id 101 later assertions expect, for example as
     * assigneeId after a claim.
     */
    private fun docCenter(uid: String = "zhangsan"): DocCenterActivity {
        val main = login(uid)
        main.tap("公文处理")
        return follow(main, DocCenterActivity::class.java)
    }

    /** Shows the sub-list [title] of the menu [menu] (0 收文, 1 发文) and returns its page. */
    private fun DocCenterActivity.list(menu: Int, title: String): View {
        // Both menu pages must exist before the pager moves, because the page is then taken by
        // index from the fragment list. That index is assumed to follow the menu order, 0 收文 and 1
        // 发文.
        waitFor("the menus") { supportFragmentManager.fragments.filterIsInstance<DocCenterFragment>().size == 2 }
        view<ViewPager>(R.id.viewPager).currentItem = menu
        val page = supportFragmentManager.fragments.filterIsInstance<DocCenterFragment>()[menu]
        // first() fails the test if no tab carries the title. After the tab is selected, the wait
        // below looks for the child fragment whose submenu argument has that same title.
        val tabs = page.requireView().findViewById<TabLayout>(R.id.tablayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == title }.select()
        var list: View? = null
        waitFor("the list $title") {
            // A fragment counts only once its view exists. list is assigned inside the lambda so
            // the found view outlives the wait.
            list = page.childFragmentManager.fragments
                .firstOrNull { it.arguments?.getParcelable<DocSubMenu>("submenu")?.title == title }?.view
            list != null
        }
        return list!!
    }

    /** Opens the document [title] of a list of the document centre. */
    private fun DocCenterActivity.open(list: View, title: String): DocDetailActivity {
        list.tap(title)
        return follow(this, DocDetailActivity::class.java)
    }

    /** Taps a button of the detail's footer, the first one or one of the "更多" sheet. */
    private fun DocDetailActivity.button(name: String) {
        // The footer is built after the detail loads, so its first button may not exist yet.
        waitFor("the buttons") { findViewById<View>(R.id.next) != null }
        val next = view<TextView>(R.id.next)
        // Only the first action has its own button. Any other name is looked up in the sheet
        // opened by 更多.
        if (next.text == name) {
            next.performClick()
        } else {
            view<View>(R.id.more).performClick()
            tapInDialog(name)
        }
        waitFor { true }
    }

    private fun commentBox(activity: Activity): EditText {
        var box: EditText? = null
        waitFor("the comment box") {
            // Found by its hint rather than by id, anywhere in the window's view tree.
            box = views(activity.window.decorView).filterIsInstance<EditText>().firstOrNull { it.hint == "请输入办理" }
            box != null
        }
        return box!!
    }

    /** The reason box of the return screen, under its list. */
    private fun reasonBox(back: Activity) = views(back.window.decorView).filterIsInstance<EditText>().single()

    @Test
    fun browsesTheListsOfTheDocumentCentreAndSearchesOne() {
        val center = docCenter()
        // Each list call moves the pager and selects the tab afresh, so lists from both menus can
        // be read in turn from one centre.
        val unsigned = center.list(0, "待签收")
        find(unsigned, "关于做好防汛工作的通知")
        assertTrue(texts(unsigned).contains("关于开展安全生产大检查的通知"))
        // The document of another organ is not in this one's list.
        assertFalse(texts(unsigned).contains("关于开展教育督导的通知"))
        find(center.list(1, "已发送"), "关于上半年工作情况的报告")

        // The sub-list selected before search opens sets what the search covers: from 待签收 the
        // result leads to 302, and from 待登记 below it leads to 303.
        center.list(0, "待签收")
        center.view<View>(R.id.nav_search).performClick()
        val search = follow(center, DocSearchResultActivity::class.java)
        search.type(R.id.nav_edit, "防汛")
        search.view<EditText>(R.id.nav_edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.view<View>(R.id.fragment_container)
        find(results, "关于做好防汛工作的通知")
        assertFalse(texts(results).contains("关于开展安全生产大检查的通知"))
        results.tap("关于做好防汛工作的通知")
        // The result opens the detail with the document id as a String extra, not an Int.
        assertEquals("302", started(search)!!.getStringExtra("receiveDocumentId"))

        center.list(0, "待登记")
        center.view<View>(R.id.nav_search).performClick()
        val pending = follow(center, DocSearchResultActivity::class.java)
        pending.type(R.id.nav_edit, "年度")
        pending.view<EditText>(R.id.nav_edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        pending.view<View>(R.id.fragment_container).tap("关于报送年度工作总结的通知")
        assertEquals("303", started(pending)!!.getStringExtra("receiveDocumentId"))
    }

    @Test
    fun claimsAGroupTaskAndMarksAReadTaskRead() {
        val center = docCenter()
        val todo = center.list(0, "待办")
        val group = center.open(todo, "关于征集合理化建议的通知")
        group.button("检出")
        waitForToast("任务检出成功")
        // Claiming (检出) a group task makes zhangsan, 101, its assignee.
        assertEquals("101", task(511).str("assigneeId"))

        val read = center.open(todo, "关于国庆假期值班安排的通知")
        read.button("已阅")
        // 已阅 asks for a remark in a dialog. The text entered there becomes the comment of the task
        // it marks done.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.edittext)!!.setText("已阅，按安排值班")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForToast("已阅成功")
        assertEquals("done", task(509).str("status"))
        assertEquals("已阅，按安排值班", task(509).str("comment"))
    }

    @Test
    fun numbersASentDocumentWithTheNextNumberOfTheServer() {
        val center = docCenter()
        val draft = center.open(center.list(1, "草稿箱"), "关于申请办公设备采购经费的请示")
        // A field is edited in OneEditActivity. Its result intent is handed back to the draft with
        // answer, and the draft must then show the new unit.
        draft.tap("拟稿单位")
        val unit = follow(draft, OneEditActivity::class.java)
        unit.type(R.id.edittext, "信息科")
        shadowOf(unit).clickMenuItem(R.id.save)
        answer(draft, shadowOf(unit).resultIntent)
        find(draft.window.decorView, "信息科")
        assertTrue(draft.shows("发文字号"))
        draft.tap("发文字号")
        val numbering = follow(draft, DocBHEditActivity::class.java)
        // Saving before any 机关代字 is chosen is refused with a toast, and the screen stays open for
        // the steps below.
        shadowOf(numbering).clickMenuItem(R.id.save)
        assertEquals("请选择收文类型", toast())

        numbering.tap("机关代字")
        tapInDialog("市府办")
        // Choosing 市府办 brings in the server's next number, 1 in a fresh store.
        waitFor("the number") { texts(numbering.window.decorView).contains("1") }
        shadowOf(numbering).clickMenuItem(R.id.save)
        assertEquals(Activity.RESULT_OK, shadowOf(numbering).resultCode)
        val field = shadowOf(numbering).resultIntent.getParcelableExtra<CommonFieldsItem>("value")!!
        // The saved value has the form 代字〔year〕N号, using the current year from LocalDate, and
        // travels in the hidden element sendDocNum.
        assertEquals("市府办〔${LocalDate.now().year}〕1号", field.hiddenElements!!.single { it.id == "sendDocNum" }.data)
    }

    @Test
    fun theDetailAsksForTheCommentAndTheHandwritingForAStroke() {
        val center = docCenter()
        val detail = center.open(center.list(0, "待办"), "关于调整夏季作息时间的通知")
        // The comment box is awaited but left empty, so 下一步 must be refused without starting any
        // screen.
        commentBox(detail)
        detail.button("下一步")
        waitForToast("办理意见不能为空")
        assertNull(started(detail))

        views(detail.window.decorView).first { it.id == R.id.signature }.performClick()
        val sign = follow(detail, SignatrueActivity::class.java)
        // Saving an untouched pad is refused.
        shadowOf(sign).clickMenuItem(R.id.save)
        assertEquals("没有写入任何文字", toast())

        val pad = sign.view<View>(R.id.drawview)
        // One stroke is a down, a move and an up along the diagonal from (20,20) to (90,90), all
        // stamped with the same time t.
        fun stroke() {
            val t = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f).forEach { (action, x) ->
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x, 0))
            }
        }
        stroke()
        // Advancing the main looper one second lets the first stroke's pending capture run before
        // the second stroke starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A stroke saved at once, before its capture is due, is kept too.
        stroke()
        shadowOf(sign).clickMenuItem(R.id.save)
        assertEquals(Activity.RESULT_OK, shadowOf(sign).resultCode)
        // The two strokes yield two entries in data: the first captured after the delay, the
        // second at save.
        assertEquals(2, shadowOf(sign).resultIntent.getStringArrayListExtra("data")!!.size)
    }

    @Test
    fun signsForAnIncomingDocumentAndRegistersIt() {
        val center = docCenter()
        val detail = center.open(center.list(0, "待签收"), "关于开展安全生产大检查的通知")
        // After signing, the flow goes through SignSuccessActivity and DocRegisterActivity back to
        // a detail titled 登记, so registering reuses the handling screens.
        detail.button("签收")
        waitForToast("签收成功")
        val signed = follow(detail, SignSuccessActivity::class.java)
        signed.tap("登记")
        val register = follow(signed, DocRegisterActivity::class.java)
        register.tap("收文办理")
        val form = follow(register, DocDetailActivity::class.java)
        assertEquals("登记", form.view<TextView>(R.id.toolbar_title).text.toString())
        form.button("下一步")
        val next = follow(form, DocNextStepActivity::class.java)
        next.tap("李四")
        next.tap("提交")
        waitForToast("办理成功")

        // Registering sets document 301's signStatus and leaves one open 拟办 task for 李四, 102.
        assertEquals("Registered", server.store.find("docs", "docId", 301)!!.str("signStatus"))
        assertEquals("102", openTask(301).str("assigneeId"))
        assertEquals("拟办", openTask(301).str("activityName"))
    }

    @Test
    fun sendsADocumentToTheNextStepOnceAHandlerIsPicked() {
        val center = docCenter()
        val detail = center.open(center.list(0, "待办"), "关于调整夏季作息时间的通知")
        commentBox(detail).setText("拟同意，请承办")
        detail.button("下一步")
        val next = follow(detail, DocNextStepActivity::class.java)
        find(next.window.decorView, "李四")
        next.tap("提交")
        // Submitting with no handler picked is refused, and task 502 stays open.
        waitForToast("请选择至少一位办理人")
        assertEquals("open", task(502).str("status"))

        next.tap("李四")
        next.tap("提交")
        waitForToast("办理成功")
        assertEquals("拟同意，请承办", task(502).str("comment"))
        // Task 502 of document 304 is done with the typed comment, and the document's new open
        // task is 承办 for 李四.
        assertEquals("承办", openTask(304).str("activityName"))
        assertEquals("102", openTask(304).str("assigneeId"))

        // A step that names its handlers is proposed with them, in its own transact mode.
        val draft = center.open(center.list(1, "草稿箱"), "关于申请办公设备采购经费的请示")
        commentBox(draft).setText("请核稿")
        draft.button("下一步")
        // No DocNextStepActivity is followed here. The proposal is a dialog matched by its exact
        // question, and confirming it completes task 505.
        waitFor("the proposal") { ShadowDialog.getLatestDialog()?.window?.decorView?.findText("是否把核稿指定给李四办理？") != null }
        tapInDialog("确定")
        waitFor("the draft sent on") { task(505).str("status") == "done" }
        assertEquals("核稿", openTask(311).str("activityName"))
        assertEquals("102", openTask(311).str("assigneeId"))

        // The end step has no handler to pick.
        center.open(center.list(0, "待办"), "关于征集合理化建议的通知").button("检出")
        waitForToast("任务检出成功")
        // A fresh detail is opened after the claim, so its footer belongs to the claimed task.
        val claimed = center.open(center.list(0, "待办"), "关于征集合理化建议的通知")
        commentBox(claimed).setText("已办理")
        claimed.button("下一步")
        val end = follow(claimed, DocNextStepActivity::class.java)
        end.tap("办结")
        end.tap("提交")
        waitForToast("流程办结成功")
        // 办结 ends process instance 406 instead of opening another task.
        assertEquals("done", server.store.find("procinsts", "procInstId", 406)!!.str("status"))
    }

    @Test
    fun returnsADocumentToAnEarlierStep() {
        val center = docCenter()
        val detail = center.open(center.list(0, "待办"), "关于调整夏季作息时间的通知")
        detail.button("退回")
        val back = follow(detail, DocBackActivity::class.java)
        // 登记 is chosen as the step to return to. The reason box is still empty, so commit is
        // refused.
        back.tap("登记")
        back.view<View>(R.id.commit).performClick()
        assertEquals("原因不能为空", toast())

        val reason = reasonBox(back)
        // 41 repeats of the five-character reason give 205 characters. The box warns and keeps
        // 200, its limit.
        reason.setText("请补充附件".repeat(41))
        assertEquals("超出字数限制", toast())
        assertEquals(200, reason.text.length)
        reason.setText("请补充附件")
        back.view<View>(R.id.commit).performClick()
        waitForToast("退回成功")
        // A successful return goes back to the document centre.
        assertEquals(DocCenterActivity::class.java.name, started(back)!!.component!!.className)
        // The reason is stored on the returned task with the prefix 退回：, and document 304 again
        // has an open 登记 task for 李四.
        assertEquals("退回：请补充附件", task(502).str("comment"))
        assertEquals("登记", openTask(304).str("activityName"))
        assertEquals("102", openTask(304).str("assigneeId"))
    }

    @Test
    fun sendsBackAnUnsignedDocumentButNotAFirstStep() {
        val center = docCenter()
        val unsigned = center.open(center.list(0, "待签收"), "关于做好防汛工作的通知")
        // 收文退回 on an unsigned document changes the document's own signStatus rather than a task.
        unsigned.button("收文退回")
        val back = follow(unsigned, DocBackActivity::class.java)
        reasonBox(back).setText("非本单位公文")
        back.view<View>(R.id.commit).performClick()
        waitForToast("退回成功")
        assertEquals("Returned", server.store.find("docs", "docId", 302)!!.str("signStatus"))

        // The draft stands at its first step: there is nothing to return to.
        val draft = center.open(center.list(1, "草稿箱"), "关于申请办公设备采购经费的请示")
        draft.button("退回")
        val first = follow(draft, DocBackActivity::class.java)
        reasonBox(first).setText("重新起草")
        first.view<View>(R.id.commit).performClick()
        waitForToast("当前步骤不支持退回")
        // After the refusal, the draft's task 505 stays open.
        assertEquals("open", task(505).str("status"))
    }

    @Test
    fun showsTheLogOfADocumentByHandler() {
        val center = docCenter()
        val detail = center.open(center.list(0, "已办"), "关于印发节能工作要点的通知")
        detail.button("日志")
        val log = follow(detail, DocLogActivity::class.java)
        waitFor("the log") { texts(log.window.decorView).contains("李四") }
        val shown = texts(log.window.decorView)
        assertTrue(shown.containsAll(listOf("关于印发节能工作要点的通知", "拟办", "登记", "张三")))
        // The newest step first; its remark opens in a dialog.
        assertTrue(shown.indexOf("张三") < shown.indexOf("李四"))
        // The first beizhu view belongs to the top row, the newest step.
        views(log.window.decorView).first { it.id == R.id.beizhu }.performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("请各科室遵照执行"))
    }
}
