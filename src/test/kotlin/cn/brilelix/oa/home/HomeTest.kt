/*
 * Exercises the home screen after login. It covers the module grid with its counts and previews,
 * the banner, the add menu, global search, the message centre, the to-do tab, and the browser,
 * health and file-preview screens. Results are checked two ways: what the screens show or start,
 * read through Robolectric shadows, and what changed in the test server's store or on disk. Grid
 * cells are found by module name with gridCell, and open clicks the cell's parent, which carries
 * the click.
 */
package cn.brilelix.oa.home

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.message.list.MessageListFragment
import app.ui.file.openQuickPreview
import cn.brilelix.goa.base.activity.FileQuickPreviewActivity
import cn.brilelix.goa.home.doc.activity.DocCenterActivity
import cn.brilelix.goa.home.heath.HealthReportActivity
import cn.brilelix.goa.home.email.activity.EmailDetailActivity
import cn.brilelix.goa.home.message.activity.MessageCenterActivity
import cn.brilelix.goa.home.notice.activity.NoticeDetailActivity
import cn.brilelix.goa.home.notice.activity.SendNoticeActivity
import cn.brilelix.goa.home.search.activity.HomeSearchActivity
import cn.brilelix.goa.home.search.activity.HomeSearchResultActivity
import cn.brilelix.goa.x5.BrowserActivity
import cn.brilelix.goa.x5.X5WebView
import cn.brilelix.oa.AppTest
import cn.brilelix.oa.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The workbench, global search, the message centre and the web and file viewers.
 */
class HomeTest : AppTest() {

    /** Here a view counts as shown when it and all its parents are visible, in a window or not. */
    override fun shown(view: View): Boolean = generateSequence(view) { it.parent as? View }.all { it.visibility == View.VISIBLE }

    /** Taps the module [name] of the grid. */
    private fun Activity.open(name: String) = (gridCell(name).parent as View).performClick()

    @Test
    fun dashboardShowsModulesCountsPreviewsBannerAndMenusAndOpensThem() {
        val main = login()
        // The grid is awaited by its item count, ten modules for zhangsan.
        waitFor("the module grid") { main.view<RecyclerView>(R.id.home_recyclerView).adapter?.itemCount == 10 }
        // Open tasks and documents to sign, and 李四's log that waits for 张三's review.
        waitFor("the counts") { main.gridCell("公文处理", R.id.edge).text == "6" }
        // 工作记录 counts 1, and the mail badge is its own view, edge_email, which is checked by
        // visibility only.
        assertEquals("1", main.gridCell("工作记录", R.id.edge).text)
        assertEquals(View.VISIBLE, main.gridCell("传文件", R.id.edge_email).visibility)
        waitFor("the previews") { main.texts().containsAll(listOf("关于申请办公设备采购经费的请示", "李四的事假申请", "请审阅活动方案")) }
        waitFor("the banner") { main.view<View>(R.id.top_tips).visibility == View.VISIBLE }
        assertEquals("关于清明节放假安排的通知", main.view<TextView>(R.id.top_tips_tv).text.toString())

        main.view<View>(R.id.nav_increase).performClick()
        // The add menu is a PopupWindow, so it is read from the application shadow's latest popup.
        // zhangsan gets both entries.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals(listOf("发邮件", "发通知"), texts(menu))
        target(menu, "发通知").performClick()
        assertEquals(SendNoticeActivity::class.java.name, started(main)!!.component!!.className)
        main.open("公文处理")
        assertEquals(DocCenterActivity::class.java.name, started(main)!!.component!!.className)
    }

    @Test
    fun searchesAcrossModulesAndOpensAResult() {
        val main = login()
        main.view<View>(R.id.nav_edit).performClick()
        val search = follow(main, HomeSearchActivity::class.java)
        search.type(R.id.nav_edit, "安全生产")
        search.view<EditText>(R.id.nav_edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val result = follow(search, HomeSearchResultActivity::class.java)
        waitFor("the results") { result.texts().containsAll(listOf("关于开展安全生产检查的通知", "关于开展安全生产大检查的通知")) }
        // Every title starting with 关于 must contain the keyword, so no unrelated document slips
        // into the results.
        assertTrue(result.texts().none { it.startsWith("关于") && "安全生产" !in it })

        target(result.window.decorView, "关于开展安全生产检查的通知").performClick()
        val detail = started(result)!!
        assertEquals(NoticeDetailActivity::class.java.name, detail.component!!.className)
        // The notice opens with its received id as an Int extra named receivedId.
        assertEquals(7302, detail.getIntExtra("receivedId", 0))
    }

    @Test
    fun sendingANoticeNeedsThePermission() {
        val main = login("lisi")
        main.view<View>(R.id.nav_increase).performClick()
        // lisi lacks the permission to send notices, so the same menu holds only 发邮件.
        assertEquals(listOf("发邮件"), texts(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView))
    }

    @Test
    fun searchRefusesAnEmptyKeyword() {
        val main = login()
        main.view<View>(R.id.nav_edit).performClick()
        val search = follow(main, HomeSearchActivity::class.java)
        // A keyword of only spaces counts as empty, and no result screen is started.
        search.type(R.id.nav_edit, "  ")
        search.view<EditText>(R.id.nav_edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入关键字", toast())
        assertNull(started(search))
    }

    @Test
    fun messageCentreOpensAMessageAndTheCountsFollow() {
        val main = login("wangwu")
        // wangwu starts with unread mail, so the mail badge is visible at first.
        waitFor("the unread mail") { main.gridCell("传文件", R.id.edge_email).visibility == View.VISIBLE }
        main.view<View>(R.id.nav_message).performClick()
        val centre = follow(main, MessageCenterActivity::class.java)
        centre.view<TabLayout>(R.id.contact_tabbar).getTabAt(4)!!.select()
        waitFor { true }
        // Tab 4 is the mail list. Its fragment is found by the tag FragmentPagerAdapter gives
        // pages: android:switcher, the pager id, then the position.
        val mails = centre.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:4")!!.requireView()
        target(mails, "关于下周值班的安排").performClick()
        val open = started(centre)!!
        assertEquals(8302L, open.getLongExtra("id", 0))
        // The click only starts an intent. Launching EmailDetailActivity with it is what marks
        // receipt 8302 read in the store.
        launch(EmailDetailActivity::class.java, open)
        waitFor("the mail to be read") { server.store.find("mailReceipts", "recFileId", 8302)!!.get("isRead").asInt == 1 }

        main.view<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
        // Back on the home tab the counts reload, and with no unread mail left the badge becomes
        // GONE.
        waitFor("the counts") { main.gridCell("传文件", R.id.edge_email).visibility == View.GONE }
    }

    @Test
    fun toDoTabListsOpenItemsOnly() {
        val main = login("lisi")
        main.view<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_dashboard
        val todo = main.supportFragmentManager.fragments.first { it is MessageListFragment }.requireView()
        waitFor("the open items") { texts(todo).containsAll(listOf("关于报送上半年工作总结的通知", "张三的加班申请")) }
        // Only open items are listed, so 教育工作统计表 must not appear.
        assertTrue("教育工作统计表" !in texts(todo))
    }

    @Test
    fun bannerAndHealthPagesOpenInTheBrowser() {
        val main = login()
        waitFor("the banner") { main.view<View>(R.id.top_tips).visibility == View.VISIBLE }
        main.view<View>(R.id.top_tips).performClick()
        val banner = follow(main, BrowserActivity::class.java)
        // fetch reads the page at the loaded URL, so the check is on what the server serves, not
        // on the view.
        assertTrue(fetch(loadedUrl(banner)).contains("4月4日至6日放假调休"))

        main.open("健康上报")
        val health = follow(main, BrowserActivity::class.java)
        assertTrue(fetch(loadedUrl(health)).contains("姓名：张三"))
        val report = launch(HealthReportActivity::class.java)
        // HealthReportActivity loads the same URL as the browser opened from the grid.
        assertEquals(loadedUrl(health), loadedUrl(report, R.id.mWebView))

        // A download asked for before the storage permission was granted starts once it is.
        val page = report.findViewById<X5WebView>(R.id.mWebView).view as android.webkit.WebView
        // The download starts through the WebView's listener. A dialog then asks to proceed, and
        // its positive button leads to the permission request.
        shadowOf(page).downloadListener.onDownloadStart("files/1/2025年工作要点.txt", "", "", "text/plain", 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the permission request") { shadowOf(report).lastRequestedPermission != null }
        val asked = shadowOf(report).lastRequestedPermission
        shadowOf(report.application).grantPermissions(*asked.requestedPermissions)
        // Granting in the shadow does not deliver the result, so onRequestPermissionsResult is
        // called by hand with every entry 0, which is PERMISSION_GRANTED.
        report.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // The file is saved in the app's external Downloads directory under the file name that
        // ends the URL.
        val file = File(report.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "2025年工作要点.txt")
        waitFor("the download") { file.exists() && file.readText().startsWith("2025年工作要点") }
    }

    @Test
    fun quickPreviewShowsTheTextOrFallsBackToTheBrowser() {
        val main = login()
        openQuickPreview(main, "files/1/2025年工作要点.txt", "2025年工作要点.txt")
        val preview = follow(main, FileQuickPreviewActivity::class.java)
        val web = preview.findViewById<X5WebView>(R.id.webView).view as android.webkit.WebView
        // A text file is previewed inline: its content goes into the WebView through
        // loadDataWithBaseURL.
        waitFor("the text") { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("推进数字政府建设") == true }
        // A link followed in the viewer takes the session cookie to the server alone.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://other.example/page")
        assertNull(CookieManager.getInstance().getCookie("http://other.example/page"))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, server.url + "/page")
        assertTrue(CookieManager.getInstance().getCookie(server.url + "/page").contains("JSESSIONID="))

        openQuickPreview(main, "files/9/missing.docx", "missing.docx")
        val missing = follow(main, FileQuickPreviewActivity::class.java)
        // A file the server cannot serve makes the preview finish and open the browser instead,
        // which shows the 无法预览 page.
        val browser = follow(missing, BrowserActivity::class.java)
        assertTrue(missing.isFinishing)
        assertTrue(fetch(loadedUrl(browser)).contains("无法预览该文件"))
    }

    @Test
    fun downloadsAnAttachmentAndOpensIt() {
        val main = login()
        openQuickPreview(main, "files/1/2025年工作要点.txt", "2025年工作要点.txt")
        val preview = follow(main, FileQuickPreviewActivity::class.java)
        // The preview menu item downloads the file and then starts an ACTION_VIEW intent. The wait
        // ends as soon as any activity is started.
        shadowOf(preview).clickMenuItem(R.id.preview)
        var open: Intent? = null
        waitFor("the file to open") { open = started(preview); open != null }
        assertEquals(Intent.ACTION_VIEW, open!!.action)
        val file = File(preview.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "2025年工作要点.txt")
        // The downloaded copy must hold the served text from its first line on.
        assertTrue(file.readText().startsWith("2025年工作要点\n一、推进数字政府建设。"))
    }
}
