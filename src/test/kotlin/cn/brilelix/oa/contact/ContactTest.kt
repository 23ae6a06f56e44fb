/*
 * Drives the contacts tab of a logged-in MainActivity through the screens it opens and checks both
 * what those screens show and what the test server's store holds afterwards. Most tests start from
 * contacts(), which waits for the tab's first data. frequent() reads the store directly, so an add
 * or a removal is proven on the server side and not only by its toast. Because taps do not wait
 * here, each screen change is picked up with follow and each load is awaited with waitFor before
 * the next tap.
 */
package cn.brilelix.oa.contact

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.contact.fragment.ContactHomeFragment
import cn.brilelix.goa.MainActivity
import cn.brilelix.goa.contact.activity.ContactCenterActivity
import cn.brilelix.goa.contact.activity.ContactCenterWithIndicatorActivity
import cn.brilelix.goa.contact.activity.ContactCenterWithTabbarActivity
import cn.brilelix.goa.contact.activity.ContactInfoActivity
import cn.brilelix.goa.contact.activity.ContactListActivity
import cn.brilelix.goa.contact.activity.ContactSearchActivity
import cn.brilelix.goa.home.email.activity.SendEmailActivity
import cn.brilelix.goa.home.email.model.EmailPerson
import cn.brilelix.oa.AppTest
import cn.brilelix.oa.R
import cn.brilelix.swiprecyclerview.SwipeMenuLayout
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * 通讯录: the directories, search and frequent contacts, the contact card.
 */
class ContactTest : AppTest() {

    /** Here a tap takes what is on the screen at once, and the tests wait for what follows. */
    override val tapWaits = false

    /**
     * Returns only once both a directory entry (公共) and a frequent contact (李四) are on screen, so
     * callers can tap either one right away.
     */
    private fun contacts(): MainActivity {
        val main = login()
        main.openTab(R.id.navigation_notifications)
        waitFor("the contacts tab") { main.shows("公共") && main.shows("李四") }
        return main
    }

    /**
     * The userIds in owner 101's group 1, in store order. The tests treat this as the frequent
     * list, where 李四 is 102 and 王五 is 103.
     */
    private fun frequent(): List<Int> = server.store.list("contactMembers")
        .filter { it.get("groupId").asInt == 1 && it.get("ownerId").asInt == 101 }.map { it.get("userId").asInt }

    @Test
    fun theDirectoriesLeadToTheirContacts() {
        val main = contacts()

        main.tap("个人")
        val personal = follow(main, ContactCenterActivity::class.java)
        waitFor("the groups") { personal.shows("项目组") }
        personal.tap("项目组")
        val group = follow(personal, ContactListActivity::class.java)
        waitFor("the group's members") { group.shows("李四") && group.shows("王五") }

        main.tap("单位")
        val unit = follow(main, ContactCenterActivity::class.java)
        waitFor("the organs") { unit.shows("信息科(1)") }
        // Organ entries carry their member count in brackets, so the tapped text must include it.
        // The drill stays in the same activity, so no follow is needed.
        unit.tap("办公室(2)")
        waitFor("the organ's persons") { unit.shows("张三") && unit.shows("李四") }

        main.tap("公共")
        val public = follow(main, ContactCenterWithIndicatorActivity::class.java)
        waitFor("the units") { public.shows("市教育局(1)") }
        public.tap("市教育局(1)")
        // After the tap, the unit name appears without its count as a breadcrumb, next to its
        // child entry, which does show a count.
        waitFor("the breadcrumbs") { public.shows("市教育局") && public.shows("综合科(1)") }

        main.tap("共享")
        val shared = follow(main, ContactCenterWithTabbarActivity::class.java)
        waitFor("the groups shared with me") { shared.shows("教育局联络") }
        // Tab 1 switches from groups shared with the user to groups the user shared. The same name
        // 项目组 then opens share records rather than members.
        shared.view<TabLayout>(R.id.contact_tabbar).getTabAt(1)!!.select()
        waitFor("the groups I shared") { shared.shows("项目组") }
        shared.tap("项目组")
        val records = follow(shared, ContactListActivity::class.java)
        waitFor("the share records") { records.shows("被分享人：李四") }
    }

    @Test
    fun aSearchedContactIsKeptAsFrequentAndRemovedAgain() {
        val main = contacts()
        // The search box belongs to ContactHomeFragment's view, not the activity's own layout, so
        // it is reached through the fragment manager.
        val home = main.supportFragmentManager.fragments.first { it is ContactHomeFragment }.requireView()
        // The editor action, not the text change, is what the test relies on to start the search.
        home.findViewById<EditText>(R.id.nav_edit).apply { setText("王") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val search = follow(main, ContactSearchActivity::class.java)
        waitFor("the results") { search.shows("王五") }
        search.tap("添加")
        waitFor("the add") { toast() == "已添加" }
        assertTrue(103 in frequent())

        // Switching to the tab again lets the frequent list reload with the newly added member.
        main.openTab(R.id.navigation_notifications)
        waitFor("the frequent list") { main.shows("王五") }
        var row: View = main.window.decorView.findText("王五")!!
        // The delete button sits in the row's swipe menu, so the walk climbs from the name's view
        // to its SwipeMenuLayout ancestor. If there is no such ancestor, casting the view root to
        // View fails and the test errors.
        while (row !is SwipeMenuLayout) row = row.parent as View
        row.findViewById<View>(R.id.delete).performClick()
        waitFor("the removal") { toast() == "已移出" }
        // Exactly [102] remains: the removal takes 103 out and leaves the member that was there
        // from the start.
        assertEquals(listOf(102), frequent())
    }

    @Test
    fun theFrequentContactsShowWhenNoMenuLoads() {
        // Clearing the menus before login makes the tab load no directories. The frequent list
        // must still appear, which is why contacts() and its wait for 公共 are not used here.
        server.store.list("contactMenus").clear()
        val main = login()
        main.openTab(R.id.navigation_notifications)
        waitFor("the frequent contacts") { main.shows("李四") }
    }

    @Test
    fun searchRefusesAnEmptyKeyword() {
        login()
        // The activity is launched directly with an empty box. The toast is read without waiting,
        // so the refusal must happen synchronously on the editor action.
        val search = launch(ContactSearchActivity::class.java)
        search.view<EditText>(R.id.nav_edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("关键字不能为空", toast())
    }

    @Test
    fun theContactCardCallsTextsMailsAndRemovesFromFrequent() {
        val main = contacts()
        main.tap("李四")
        val card = follow(main, ContactInfoActivity::class.java)
        waitFor("the card") { card.shows("市政府") }
        // Granting both permissions up front lets the call and text actions go straight to their
        // intents.
        shadowOf(card.application).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS)

        // 电话 opens a dialog listing numbers. Picking item 0 must start a tel: intent for
        // 13800000002.
        card.tap("电话")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        assertEquals("tel:13800000002", shadowOf(card).nextStartedActivity.data.toString())
        card.tap("短信")
        val sms = shadowOf(card).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:13800000002", sms.data.toString())
        // 传文件 starts the mail composer, with the contact passed as an EmailPerson extra named
        // person.
        card.tap("传文件")
        val mail = shadowOf(card).nextStartedActivity
        assertEquals(SendEmailActivity::class.java.name, mail.component!!.className)
        assertEquals("李四", mail.getParcelableExtra<EmailPerson>("person")!!.personName)

        // The remove action is the card list's last item, so the list is scrolled there first to
        // get its view laid out and findable by text.
        card.view<RecyclerView>(R.id.recyclerView).apply { scrollToPosition(adapter!!.itemCount - 1) }
        waitFor("the card's foot") { card.shows("移出常用联系人") }
        card.tap("移出常用联系人")
        waitFor("the removal") { toast() == "已移出" }
        assertFalse(102 in frequent())
    }

    @Test
    fun aCardWithoutAnIdSaysTheDataIsWrong() {
        login()
        // No extras are passed, so the card has no contact id to load and must refuse at once.
        launch(ContactInfoActivity::class.java)
        assertEquals("数据有误，请返回重试", toast())
    }
}
