/*
 * Exercises the approval screens against the test server: browsing and searching the lists,
 * filling the leave and money forms and their checks, moving a task on, closing it, sending it
 * back and reading its log. Private helpers chain the screens (log in, open the centre, open a
 * form or a detail). They also play the screens the app opens for a result, handing their answers
 * back with receiveResult. The detail screen talks to its form page through JavaScript, and the
 * test plays the page by answering each script it evaluates. Results are checked both on screen
 * and in the server's store of forms and tasks.
 */
package cn.brilelix.oa.approval

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import cn.brilelix.goa.home.cyridor.activity.ApprovalCenterActivity
import cn.brilelix.goa.home.cyridor.activity.ApprovalLogActivity
import cn.brilelix.goa.home.cyridor.activity.ApprovalNextStepActivity
import cn.brilelix.goa.home.cyridor.activity.CyriDorDetailActivity
import cn.brilelix.goa.home.cyridor.activity.SendApprovalFormActivity
import cn.brilelix.goa.home.cyridor.activity.SendApprovalFormTypeActivity
import cn.brilelix.goa.home.cyridor.activity.SendApprovalMoneyFormActivity
import cn.brilelix.goa.home.cyridor.activity.SendApprovalTypeActivity
import cn.brilelix.goa.home.doc.activity.DocBackActivity
import cn.brilelix.goa.home.doc.activity.OneEditActivity
import cn.brilelix.goa.home.search.activity.ApprovalSearchResultActivity
import cn.brilelix.goa.pick.file.entity.FileEntity
import cn.brilelix.goa.pick.file.ui.FileSelectorActivity
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.goa.x5.X5WebView
import cn.brilelix.oa.AppTest
import cn.brilelix.oa.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/**
 * Approvals (协同审批): the lists and search, a new approval, handling one, its log.
 * Seeds: 张三 holds the open task of 李四的事假申请 (3001, step 部门经理审批), started 张三的加班申请
 * (3002, with 李四), and approved 李四的差旅费报销 (3003, done).
 */
class ApprovalTest : AppTest() {

    /**
     * Waits for the view to exist and clicks it; one waitFor pass then runs whatever the click
     * queued on the main looper.
     */
    private fun Activity.click(id: Int) {
        waitFor("view $id") { findViewById<View>(id) != null }
        view<View>(id).performClick()
        waitFor { true }
    }

    /** The intent of the [type] screen that [from] opened. */
    private fun opened(from: Activity, type: Class<*>): Intent {
        var intent: Intent? = null
        // Only the intent is taken; the caller decides whether to launch a screen from it.
        waitFor("${type.simpleName} to open") { intent = started(from); intent?.component?.className == type.name }
        return intent!!
    }

    /** Picks [name] on the type screen that [form] opened, and hands it back. */
    private fun pickType(form: Activity, name: String) {
        val intent = opened(form, SendApprovalFormTypeActivity::class.java)
        // The type screen is built from the form's own intent, so the result can go back against
        // that same intent.
        val types = launch(SendApprovalFormTypeActivity::class.java, intent)
        types.tap(name)
        shadowOf(form).receiveResult(intent, shadowOf(types).resultCode, shadowOf(types).resultIntent)
    }

    /** Sets the open date picker and then the time picker, and confirms both. */
    private fun pickTime(year: Int, month: Int, day: Int, hour: Int) {
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(year, month, day) }
            .getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // Running the looper lets the date confirmation open the time picker before it is looked
        // up.
        waitFor { true }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(hour, 0) }
            .getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
        waitFor { true }
    }

    private fun center(): ApprovalCenterActivity {
        val main = login()
        main.tap("协同审批")
        return follow(main, ApprovalCenterActivity::class.java)
    }

    /** The form of type [name], opened from the center's "+". */
    private fun <T : Activity> newForm(name: String, type: Class<T>): T {
        val center = center()
        center.tap("＋ 新建审批")
        val types = follow(center, SendApprovalTypeActivity::class.java)
        types.tap(name)
        return follow(types, type)
    }

    private fun detail(title: String): CyriDorDetailActivity {
        val center = center()
        center.tap(title)
        return follow(center, CyriDorDetailActivity::class.java)
    }

    /**
     * The app's web view wraps a platform WebView, whose shadow records loaded pages and evaluated
     * scripts.
     */
    private fun webView(detail: Activity) = detail.view<X5WebView>(R.id.webView).view as WebView

    /** Waits for the screen to ask the page [script], and answers [value] as the page would. */
    private fun answer(web: WebView, script: String, value: String) {
        // Matches the exact script text, then answers through the callback the screen passed, so
        // the value must be JSON as a page returns it: true, a quoted string or an object.
        waitFor(script) { shadowOf(web).lastEvaluatedJavascript == script }
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(value)
        waitFor { true }
    }

    /** Picks 李四 as the handler of the selected step and submits. */
    private fun submitToLisi(next: ApprovalNextStepActivity) {
        next.tap("请选择办理人")
        // The person is given id 102, the id that tasksOf is later asked about.
        val lisi = SelectItem("李四", "PersonEO202", userId = "102", personName = "李四", type = "Person")
        // This is the base answer, which takes an intent, not the web one above: the picked list
        // goes back under data as if chosen on the selection screen.
        answer(next, Intent().putParcelableArrayListExtra("data", arrayListOf(lisi)), SelectPersonActivity::class.java)
        next.click(R.id.commit)
    }

    /**
     * Only open tasks count, so a task that was finished or moved away no longer matches.
     */
    private fun tasksOf(userId: Int) = server.store.list("approvalTasks").filter {
        it.get("status").asString == "open" && it.get("assigneeId").asInt == userId
    }

    @Test
    fun browsesTheListsAndSearches() {
        val center = center()
        center.tap("李四的事假申请")
        // The row tap is checked by its intent alone, and the detail is not launched.
        assertEquals(CyriDorDetailActivity::class.java.name, started(center)?.component?.className)
        center.view<TabLayout>(R.id.contact_tabbar).getTabAt(2)!!.select()
        center.click(R.id.nav_search)
        val search = follow(center, ApprovalSearchResultActivity::class.java)
        // The search fires through the keyboard's search action once the text is set.
        search.view<EditText>(R.id.nav_edit).apply { setText("加班") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        search.tap("张三的加班申请")
        assertEquals(CyriDorDetailActivity::class.java.name, started(search)?.component?.className)
    }

    @Test
    fun startsANewLeaveApprovalWithAnAttachment() {
        val form = newForm("考勤申请", SendApprovalFormActivity::class.java)
        // The form fills the title in itself after opening, and the wait lasts until it arrives.
        waitFor("the title") { form.view<EditText>(R.id.form_title).text.toString() == "张三的考勤申请" }
        form.type(R.id.reason_edittext, "回老家办理证件")
        form.click(R.id.type_layout)
        pickType(form, "事假")
        form.click(R.id.start_layout)
        // The month argument is zero-based, so 3 is the fourth month; from day 10 at 9 to day 11
        // at 18 the form counts 24 + 9 = 33 hours.
        pickTime(2025, 3, 10, 9)
        form.click(R.id.end_layout)
        pickTime(2025, 3, 11, 18)
        assertEquals("33小时", form.view<TextView>(R.id.total_value).text.toString())
        // A total in half hours, as the form itself writes one, can be saved.
        form.click(R.id.total_layout)
        val total = follow(form, OneEditActivity::class.java)
        // A half hour is accepted; the result is passed back by hand before the total is read.
        total.type(R.id.edittext, "32.5")
        shadowOf(total).clickMenuItem(R.id.save)
        assertTrue(total.isFinishing)
        shadowOf(form).receiveResult(total.intent, shadowOf(total).resultCode, shadowOf(total).resultIntent)
        assertEquals("32.5小时", form.view<TextView>(R.id.total_value).text.toString())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        form.click(R.id.upload)
        tapInDialog("文件")
        // The file really exists in the cache folder, so the upload has content to send.
        val file = File(form.cacheDir, "婚礼请柬.txt").apply { writeText("请假条") }
        answer(form, Intent().putParcelableArrayListExtra(FileSelectorActivity.resultKey,
            arrayListOf(FileEntity(file.name, "txt", false, "9", file.path, "2025-03-03"))), FileSelectorActivity::class.java)
        form.click(R.id.next)
        // Next uploads the attachment first and then opens the step screen.
        waitForToast("上传文件成功")
        val next = follow(form, ApprovalNextStepActivity::class.java)
        next.tap("部门经理审批")
        submitToLisi(next)
        waitForToast("办理成功")
        val created = server.store.list("approvalForms").single { it.get("title").asString == "张三的考勤申请" }
        val fields = created.getAsJsonObject("fields")
        assertEquals("事假", fields.get("ls_lx").asString)
        // The stored start date shows the month one higher than the picker argument.
        assertEquals("2025-04-10", fields.get("ls_ksrq").asString)
        assertTrue(fields.get("ls_scfj").asString.contains("婚礼请柬.txt"))
        // The new form's task is open and assigned to user 102.
        assertTrue(tasksOf(102).any { it.get("processFormId") == created.get("processFormId") })
    }

    @Test
    fun theLeaveFormChecksItsInput() {
        val form = newForm("考勤申请", SendApprovalFormActivity::class.java)
        waitFor("the title") { form.view<EditText>(R.id.form_title).text.isNotEmpty() }
        // Clearing the filled-in title makes the first check fail; each later step fixes one field
        // and meets the next check in order: title, reason, type, end date, start date.
        form.type(R.id.form_title, "")
        form.click(R.id.next)
        waitForToast("标题不能为空")
        form.type(R.id.form_title, "请假")
        form.click(R.id.next)
        waitForToast("事由不能为空")
        form.type(R.id.reason_edittext, "看病")
        form.click(R.id.next)
        waitForToast("请选择考勤类型")
        // No type row was clicked, so pickType expects the form to have opened the type screen
        // itself along with the toast.
        pickType(form, "病假")
        form.click(R.id.next)
        waitForToast("请选择结束日期")
        // The picker open now belongs to the end date, so the end becomes day 10 at 18.
        pickTime(2025, 3, 10, 18)
        form.click(R.id.next)
        waitForToast("请选择开始日期")
        // A start on day 11 at 9 falls after that end, so it is refused and the start stays empty.
        pickTime(2025, 3, 11, 9)
        waitForToast("开始日期应在结束日期之前")
        assertEquals("", form.view<TextView>(R.id.start_value).text.toString())
    }

    @Test
    fun theMoneyFormChecksItsInputAndGoesToTheNextStep() {
        val form = newForm("资金拨款审批", SendApprovalMoneyFormActivity::class.java)
        waitFor("the title") { form.view<EditText>(R.id.form_title).text.toString() == "张三的资金拨款审批" }
        form.click(R.id.next)
        waitForToast("请选择费用类型")
        pickType(form, "差旅费")
        form.click(R.id.next)
        waitForToast("金额不能为空")
        // With two decimal points the field refuses the text and stays empty.
        form.type(R.id.money_edittext, "1.2.3")
        assertEquals("", form.view<EditText>(R.id.money_edittext).text.toString())
        // A new amount replaces the one typed before.
        form.type(R.id.money_edittext, "3000.5")
        form.type(R.id.money_edittext, "1260.5")
        form.click(R.id.next)
        waitForToast("事由不能为空")
        form.type(R.id.reason_edittext, "赴省厅参加培训")
        form.click(R.id.next)
        // The step screen is not launched; its params map shows what the form passes on.
        val params = opened(form, ApprovalNextStepActivity::class.java).getSerializableExtra("params") as Map<*, *>
        assertEquals("1260.5", params["ls_ysje"])
        assertEquals("差旅费", params["ls_lx"])
        assertEquals("521", params["activityId"])
    }

    @Test
    fun handlesAnApprovalToTheNextStep() {
        val detail = detail("李四的事假申请")
        val web = webView(detail)
        // The detail loads the form page for this form and its task.
        waitFor("the form page") { shadowOf(web).lastLoadedUrl?.contains("processFormId=3001&taskId=4002") == true }
        // Fetches the same page from the server to check that it holds the saved reason, the
        // page's script object and the opinion field.
        val page = URL(shadowOf(web).lastLoadedUrl).readText()
        assertTrue(page.contains("回老家办理证件") && page.contains("var Andorid") && page.contains("name='ls_bmjlshyj'"))
        detail.tap("下一步")
        // Next asks the page first to validate and then for its data, in that order.
        answer(web, "Andorid.valid()", "true")
        answer(web, "Andorid.getData()", "{\"ls_bmjlshyj\":\"同意\"}")
        val next = follow(detail, ApprovalNextStepActivity::class.java)
        next.tap("分管领导审批")
        submitToLisi(next)
        waitForToast("办理成功")
        val form = server.store.find("approvalForms", "processFormId", 3001)!!
        assertEquals("同意", form.getAsJsonObject("fields").get("ls_bmjlshyj").asString)
        // The open task for this form, now with user 102, must carry activity 513.
        assertEquals(513, tasksOf(102).single { it.get("processFormId").asInt == 3001 }.get("activityId").asInt)
    }

    @Test
    fun completesAnApprovalOnceThePageIsValid() {
        val detail = detail("李四的事假申请")
        val web = webView(detail)
        detail.click(R.id.more)
        tapInDialog("办结")
        // A quoted string instead of true counts as the error and shows in the toast with its
        // quotes.
        answer(web, "Andorid.valid()", "\"请填写审批意见\"")
        waitForToast("错误提示： \"请填写审批意见\"")
        detail.click(R.id.more)
        tapInDialog("办结")
        answer(web, "Andorid.valid()", "true")
        answer(web, "Andorid.getData()", "{\"ls_bmjlshyj\":\"同意\"}")
        waitForToast("办结成功")
        assertEquals("done", server.store.find("approvalForms", "processFormId", 3001)!!.get("status").asString)
        // Closing the form also leaves user 101 with no open task.
        assertTrue(tasksOf(101).isEmpty())
    }

    @Test
    fun returnsAnApprovalToAnEarlierStep() {
        val detail = detail("李四的事假申请")
        detail.click(R.id.more)
        tapInDialog("退回")
        val back = follow(detail, DocBackActivity::class.java)
        // The step to return to is picked by its name before the reason is typed.
        back.tap("填写申请")
        back.type(R.id.edittext, "请补充证明材料")
        back.click(R.id.commit)
        waitForToast("退回成功")
        // The task goes to user 102 at activity 511, and the back screen then starts the centre.
        assertEquals(511, tasksOf(102).single { it.get("processFormId").asInt == 3001 }.get("activityId").asInt)
        assertEquals(ApprovalCenterActivity::class.java.name, started(back)?.component?.className)
    }

    @Test
    fun showsTheLogOfAnApproval() {
        val center = center()
        center.view<TabLayout>(R.id.contact_tabbar).getTabAt(2)!!.select()
        center.tap("张三的加班申请")
        val detail = follow(center, CyriDorDetailActivity::class.java)
        detail.tap("流程日志")
        val log = follow(detail, ApprovalLogActivity::class.java)
        // Reads every text view, shown or not, so the log's rows count once they exist.
        val texts = { views(log.window.decorView).filterIsInstance<TextView>().map { it.text.toString() } }
        // The wait ends once both steps appear with their handler and state.
        waitFor("the log") { texts().containsAll(listOf("部门经理审批", "李四", "未办理", "填写申请", "张三", "已办理")) }
    }
}
