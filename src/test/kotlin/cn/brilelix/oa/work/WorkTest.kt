/*
 * Walks the work log, supervision, periodical and briefing screens from the home grid, following
 * each activity one starts and checking the texts it shows and the toasts it gives. Views are
 * counted as shown by their own visibility flag, and a text matches when the view's text starts
 * with it, so long titles and rows can be found by their start. Work-log pages are the ViewPager's
 * fragments, found by the tag the pager gives them. Results that reach another screen by
 * onActivityResult or a local broadcast are delivered by hand.
 */
package cn.brilelix.oa.work

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.brilelix.goa.home.Supervision.activity.SupervisionCenterActivity
import cn.brilelix.goa.home.Supervision.activity.SupervisionListDetailActivity
import cn.brilelix.goa.home.Supervision.activity.SupervisionTaskListActivity
import cn.brilelix.goa.home.Supervision.activity.SupervisionTaskListDetailActivity
import cn.brilelix.goa.home.dzxx.activity.DZXXActivity
import cn.brilelix.goa.home.record.activity.RecordDetailActivity
import cn.brilelix.goa.home.record.activity.RecordHomeActivity
import cn.brilelix.goa.home.record.activity.RecordListActivity
import cn.brilelix.goa.home.record.activity.WriteRecordActivity
import cn.brilelix.goa.home.search.activity.DZXXSearchResultActivity
import cn.brilelix.goa.home.search.activity.ZWJBSearchResultActivity
import cn.brilelix.goa.home.zwjb.activity.ZWJBActivity
import cn.brilelix.goa.x5.BrowserActivity
import cn.brilelix.oa.AppTest
import cn.brilelix.oa.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/**
 * Work logs, supervision, periodicals and briefings, from the home grid.
 */
class WorkTest : AppTest() {

    /** Here a view counts as shown by its own flag, and what is typed into a field does not count. */
    override fun shown(view: View): Boolean = view !is EditText && view.visibility == View.VISIBLE

    /** Here a text that starts with the one looked for will do. */
    override fun matches(view: TextView, text: String): Boolean = view.text.startsWith(text)

    /** The page of the work-log home's tabs at [index]. */
    private fun RecordHomeActivity.page(index: Int): View =
        (this as AppCompatActivity).supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$index")!!.view!!

    @Test
    fun writesADailyWorkLog() {
        val main = login()
        main.tap("工作记录")
        val home = follow(main, RecordHomeActivity::class.java)
        // Page 0 holds 张三's own logs, where his earlier log of 2025-03-10 must show first.
        tap(home.page(0), "日工作日志")
        val list = follow(home, RecordListActivity::class.java)
        waitFor("my earlier log") { list.texts().contains("张三的日工作日志（2025-03-10）") }
        // On this list nav_search opens the writing screen.
        list.view<View>(R.id.nav_search).performClick()
        val write = follow(list, WriteRecordActivity::class.java)
        // The title carries today's date, so on 20 June 2025 it is 张三的日工作日志（2025-06-20）; the test
        // waits for the screen to fill it in.
        val title = "张三的日工作日志（${LocalDate.now()}）"
        waitFor("the title") { write.view<TextView>(R.id.record_title).text.toString() == title }
        write.type(R.id.content, "起草督办通知，跟进防汛物资储备。")
        write.view<View>(R.id.send).performClick()
        waitFor("the log to be saved") { write.isFinishing }
        assertEquals("发表成功", toast())
        // The write screen's result is handed to the list under its refresh request code, which
        // makes the list load again and show the new log.
        shadowOf(list).callOnActivityResult(RecordListActivity.refreshRequestCode, shadowOf(write).resultCode, null)
        waitFor("the new log in the list") { list.texts().contains(title) }
    }

    @Test
    fun reviewsALogAndComments() {
        val main = login()
        main.tap("工作记录")
        val home = follow(main, RecordHomeActivity::class.java)
        // Tab 1 is selected before its page is read, so its fragment exists.
        home.view<TabLayout>(R.id.contact_tabbar).getTabAt(1)!!.select()
        tap(home.page(1), "日工作日志")
        val list = follow(home, RecordListActivity::class.java)
        // The title only needs to start with 李四的日工作日志, as matches allows.
        list.tap("李四的日工作日志")
        val detail = follow(list, RecordDetailActivity::class.java)
        waitFor("the log's opinion") { detail.texts().contains("纪要请周五前报送。") }
        assertTrue(detail.texts().any { it.startsWith("整理会议纪要，报送周例会材料。") })
        detail.type(R.id.comment, "已阅，按计划推进。")
        detail.view<View>(R.id.sendText).performClick()
        waitFor("the new opinion") { detail.texts().contains("已阅，按计划推进。") }
        assertEquals("发送成功", toast())
    }

    @Test
    fun rejectsEmptyInputAndASecondLogOnTheSameDay() {
        login()
        val context = RuntimeEnvironment.getApplication()
        // A detail opened straight from an intent must refuse an empty comment.
        val detail = launch(RecordDetailActivity::class.java, Intent(context, RecordDetailActivity::class.java).putExtra("wlcId", 301).putExtra("type", 1))
        detail.view<View>(R.id.sendText).performClick()
        assertEquals("内容不能为空", toast())

        val intent = Intent(context, WriteRecordActivity::class.java).putExtra("wlcId", 2).putExtra("type", 0)
        val write = launch(WriteRecordActivity::class.java, intent)
        waitFor("the title") { write.view<TextView>(R.id.record_title).text.isNotEmpty() }
        // An empty log is refused, and the screen saves and finishes only once content is typed.
        write.view<View>(R.id.send).performClick()
        waitFor("the refusal") { toast() == "请输入内容" }
        write.type(R.id.content, "本周审核三份来文。")
        write.view<View>(R.id.send).performClick()
        waitFor("the first log to be saved") { write.isFinishing }

        // The same intent again writes a second log of the same day, which the server refuses; the
        // screen stays open.
        val again = launch(WriteRecordActivity::class.java, intent)
        waitFor("the title") { again.view<TextView>(R.id.record_title).text.isNotEmpty() }
        again.type(R.id.content, "再写一篇。")
        again.view<View>(R.id.send).performClick()
        waitFor("the refusal") { toast()?.contains("今天已经添加了日志") == true }
        assertFalse(again.isFinishing)
    }

    @Test
    fun followsASupervisedTaskToItsChecklist() {
        val main = login()
        main.tap("督查督办")
        val center = follow(main, SupervisionCenterActivity::class.java)
        // The task row is found by its label text, then its detail lists the files and the number
        // of checklist items.
        center.tap("任务名称：全市防汛工作部署")
        val detail = follow(center, SupervisionListDetailActivity::class.java)
        waitFor("the supervision files") { detail.texts().contains("防汛工作督办通知.txt") }
        assertTrue(detail.texts().contains("清单条数：2"))
        // The checklist opens from the detail's menu item, not from a view.
        shadowOf(detail).clickMenuItem(R.id.task_list_btn)
        val tasks = follow(detail, SupervisionTaskListActivity::class.java)
        tasks.tap("排查重点河段隐患")
        val task = follow(tasks, SupervisionTaskListDetailActivity::class.java)
        assertEquals("牵头单位：办公室", task.view<TextView>(R.id.leadUnitName).text.toString())
        // This task's status reads 即将超时.
        assertEquals("即将超时", task.view<TextView>(R.id.taskStatus).text.toString())
        // A local broadcast named finished closes the detail, as the checklist screens can send
        // it.
        LocalBroadcastManager.getInstance(detail).sendBroadcast(Intent("finished"))
        waitFor("the detail to close") { detail.isFinishing }
    }

    @Test
    fun readsAndSearchesPeriodicals() {
        val main = login()
        main.tap("党政信息")
        val dzxx = follow(main, DZXXActivity::class.java)
        waitFor("the periodicals") { dzxx.texts().contains("春节期间安全生产工作情况") }
        dzxx.tap("全市一季度经济运行情况")
        // The periodical opens in the browser, and the page at the loaded URL holds the article's
        // text.
        assertTrue(fetch(loadedUrl(follow(dzxx, BrowserActivity::class.java))).contains("一季度全市经济运行总体平稳"))
        dzxx.view<View>(R.id.nav_search).performClick()
        val search = follow(dzxx, DZXXSearchResultActivity::class.java)
        search.type(R.id.nav_edit, "经济")
        search.view<EditText>(R.id.nav_edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the match") { search.texts().contains("全市一季度经济运行情况") }
        assertFalse(search.texts().contains("春节期间安全生产工作情况"))
    }

    @Test
    fun readsAndSearchesBriefings() {
        val main = login()
        // One unread briefing shows as 1 on the grid cell's badge.
        waitFor("the unread badge") { main.gridCell("政务简报", R.id.edge).let { it.isShown && it.text == "1" } }
        main.tap("政务简报")
        val zwjb = follow(main, ZWJBActivity::class.java)
        waitFor("the briefings") { zwjb.texts().contains("政务简报：优化营商环境十条措施") }
        zwjb.tap("政务简报：数字政府建设进展")
        assertTrue(fetch(loadedUrl(follow(zwjb, BrowserActivity::class.java))).contains("数字政府建设稳步推进"))
        // Logging in again reloads the counts; waiting on the work-log badge first makes sure they
        // have loaded before the briefing badge is checked as hidden now that the briefing has
        // been read.
        val again = login()
        waitFor("the counts") { again.gridCell("工作记录", R.id.edge).isShown }
        assertFalse(again.gridCell("政务简报", R.id.edge).isShown)
        zwjb.view<View>(R.id.nav_search).performClick()
        val search = follow(zwjb, ZWJBSearchResultActivity::class.java)
        // The search keeps only the briefing whose title has 营商.
        search.type(R.id.nav_edit, "营商")
        search.view<EditText>(R.id.nav_edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the match") { search.texts().contains("政务简报：优化营商环境十条措施") }
        assertFalse(search.texts().contains("政务简报：数字政府建设进展"))
    }
}
