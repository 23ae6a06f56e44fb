/*
 * Runs the person pickers, the person search and edit screens and the file selector on their own,
 * launched from built intents instead of from another screen. Rows are found by forcing a layout
 * of the visible RecyclerView and matching a row's text by its start, then tapped; each test
 * checks the confirm counter or a toast along the way. Results are read from the finished
 * activity's result code and data extra. Where the picker starts the search, the search's result
 * is handed back to the picker by hand.
 */
package cn.brilelix.oa.pick

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import cn.brilelix.goa.pick.file.entity.FileEntity
import cn.brilelix.goa.pick.file.ui.FileSelectorActivity
import cn.brilelix.goa.pick.preson.activity.PersonEditActivity
import cn.brilelix.goa.pick.preson.activity.PersonSearchActivity
import cn.brilelix.goa.pick.preson.activity.SelectPersonActivity
import cn.brilelix.goa.pick.preson.model.SelectItem
import cn.brilelix.oa.AppTest
import cn.brilelix.oa.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The person pickers and the file selector, as the document, notice and mail screens open them.
 */
class PickerTest : AppTest() {

    /**
     * Every picker gets the type extra; each pair adds one int extra, such as the single-choice
     * mode.
     */
    private fun picker(type: String, vararg extras: Pair<String, Int>): SelectPersonActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectPersonActivity::class.java)
            .putExtra("type", type)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return launch(SelectPersonActivity::class.java, intent)
    }

    /** The list of the picker's current level, or the screen's own list. */
    private fun Activity.list(): RecyclerView {
        // A picker shows each level as a fragment in fragment_container, while the search, edit
        // and file screens hold the list directly, so the decor view is the fallback.
        val level = (this as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.fragment_container)
        val rv = (level?.view ?: window.decorView).findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out at 480 by 4000 makes the RecyclerView create its rows as
        // children; only those rows are seen by tapRow and childCount, and 4000 is tall enough for
        // every list used here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 4000)
        return rv
    }

    /** Waits for the row that shows [text] (by its start) and taps it. */
    private fun Activity.tapRow(text: String, rowId: Int = R.id.name) {
        // The list is laid out again on each try, so rows that arrive after a load are picked up;
        // 李四 also matches a row whose name goes on after it.
        var row: View? = null
        waitFor("row $text") {
            val rv = list()
            row = (0 until rv.childCount).map { rv.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(rowId)?.text?.startsWith(text) == true }
            row != null
        }
        row!!.performClick()
        waitFor { true }
    }

    private fun Activity.tap(id: Int) {
        view<View>(id).performClick()
        waitFor { true }
    }

    private fun Activity.result(): List<SelectItem> {
        // A result is only read after the screen has set RESULT_OK, so a refused confirm fails
        // here rather than on missing data.
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        return shadowOf(this).resultIntent.getParcelableArrayListExtra<SelectItem>("data")!!
    }

    @Test
    fun picksPersonsThroughTheOrganTree() {
        login()
        val picker = picker("crossDepUser")
        // Confirming with nothing picked gives a toast and leaves the picker open.
        picker.tap(R.id.confirm)
        assertEquals("至少选择一个", toast())
        assertFalse(picker.isFinishing)

        picker.tapRow("公共通讯录")
        picker.tapRow("市政府")
        picker.tapRow("办公室")
        picker.tapRow("李四")
        // Tapping a person adds to the count on the confirm button, 确定(1) after one pick.
        assertEquals("确定(1)", picker.view<TextView>(R.id.confirm).text.toString())
        picker.tap(R.id.confirm)
        val picked = picker.result().single()
        assertEquals("PersonEO202" to "102", picked.id to picked.userId)
    }

    @Test
    fun singleModeKeepsOnlyTheLastPick() {
        login()
        val picker = picker("crossDepUser", SelectPersonActivity.MODE_KEY to SelectPersonActivity.MODE_SIGNLE)
        // In single mode the counter shows picks over the limit, and picking 李四 after 张三 keeps it
        // at 1/1.
        assertEquals("确定(0/1)", picker.view<TextView>(R.id.confirm).text.toString())
        picker.tapRow("本单位通讯录")
        picker.tapRow("办公室")
        picker.tapRow("张三")
        picker.tapRow("李四")
        assertEquals("确定(1/1)", picker.view<TextView>(R.id.confirm).text.toString())

        // A pick made through the search replaces the one before it, too.
        picker.tap(R.id.nav_search)
        // The search the picker starts is launched from that same intent, and its result goes back
        // with receiveResult as if it had returned.
        val started = shadowOf(picker).nextStartedActivityForResult
        val search = launch(PersonSearchActivity::class.java, started.intent)
        search.type(R.id.nav_edit, "张")
        search.view<EditText>(R.id.nav_edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        search.tapRow("张三")
        search.tap(R.id.confirm)
        shadowOf(picker).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        assertEquals("确定(1/1)", picker.view<TextView>(R.id.confirm).text.toString())
        picker.tap(R.id.confirm)
        assertEquals(listOf("张三"), picker.result().map { it.name })
    }

    @Test
    fun picksAWholeGroupOfThePersonalContacts() {
        login()
        val picker = picker("crossDepUser")
        picker.tapRow("个人通讯录")
        picker.tapRow("项目组")
        // selectAll is only tapped once both members are shown, so both are picked.
        waitFor("the group members") { picker.list().childCount == 2 }
        picker.tap(R.id.selectAll)
        picker.tap(R.id.confirm)
        assertEquals(listOf("李四", "王五"), picker.result().map { it.name })
    }

    @Test
    fun searchRefusesAnEmptyKeywordAndFindsByName() {
        login()
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonSearchActivity::class.java)
            .putExtra("type", "crossDepUser")
        val search = launch(PersonSearchActivity::class.java, intent)
        search.view<EditText>(R.id.nav_edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Searching with an empty field is refused before any request.
        assertEquals("关键字不能为空", toast())

        search.type(R.id.nav_edit, "王")
        search.view<EditText>(R.id.nav_edit).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        search.tapRow("王五")
        search.tap(R.id.confirm)
        assertEquals(listOf("PersonEO203"), search.result().map { it.id })
    }

    @Test
    fun editReturnsOnlyTheCheckedPersons() {
        login()
        val given = arrayListOf(SelectItem("张三", "PersonEO201"), SelectItem("李四", "PersonEO202"))
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonEditActivity::class.java)
            .putExtra("type", "crossDepUser").putParcelableArrayListExtra("data", given)
        val edit = launch(PersonEditActivity::class.java, intent)
        // The given persons come in checked; tapping 张三 unchecks him, leaving only 李四 to be
        // returned.
        edit.tapRow("张三")
        shadowOf(edit).clickMenuItem(R.id.confirm)
        assertEquals(listOf("李四"), edit.result().map { it.name })
    }

    @Test
    fun fileSelectorStopsAtTheMaximum() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        // Three files are written to the storage root so that the third tap goes past the maximum
        // of 2.
        listOf("a.txt", "b.txt", "c.txt").forEach { File(root, it).writeText(it) }
        login()
        val intent = Intent(RuntimeEnvironment.getApplication(), FileSelectorActivity::class.java).putExtra("max", 2)
        val selector = launch(FileSelectorActivity::class.java, intent)
        selector.tapRow("a.txt", R.id.tv_file_name)
        selector.tapRow("b.txt", R.id.tv_file_name)
        selector.tapRow("c.txt", R.id.tv_file_name)
        // The third tap is refused with a toast, and the returned list keeps a.txt and b.txt in
        // the order tapped.
        assertEquals("最多选择2 个", toast())
        shadowOf(selector).clickMenuItem(1)
        val files = shadowOf(selector).resultIntent.getParcelableArrayListExtra<FileEntity>(FileSelectorActivity.resultKey)!!
        assertEquals(listOf("a.txt", "b.txt"), files.map { it.name })
    }
}
