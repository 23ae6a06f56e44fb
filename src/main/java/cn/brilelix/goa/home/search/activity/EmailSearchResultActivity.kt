/*
 * Shows mail search results for one folder. initViews reads the folder name and tab index from the
 * intent, wires the back buttons and the keyboard search action, builds the hint from the folder
 * name and shows results at once. showResultFragment picks the receive or send list from tabIndex
 * and passes it the keyword and a search flag. It then replaces the container content with that
 * list.
 */
package cn.brilelix.goa.home.search.activity

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.resources.ResourceIds
import app.email.receive.ui.EmailReceiveListFragment
import app.email.receive.ui.EmailSendListFragment
import cn.brilelix.goa.base.activity.BaseSearchActivity
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R

class EmailSearchResultActivity : BaseSearchActivity() {
    /**
     * Chooses the list type in showResultFragment.
     */
    private var tabIndex = 0

    /**
     * Used only in the hint; this default is kept when the intent has no "name" extra.
     */
    private var folderName = "发件箱"

    override fun layoutId(): Int {
        return R.layout.activity_home_search_result
    }

    override fun initViews() {
        folderName = intent?.getStringExtra("name") ?: folderName
        // Defaults to 0, which selects the receive list.
        tabIndex = intent.getIntExtra("index", 0)
        setSupportActionBar(findViewById<TintToolbar>(ResourceIds.toolbar))
        findViewById<TextView>(ResourceIds.nav_back_tv).setOnClickListener { finish() }
        findViewById<ImageButton>(ResourceIds.nav_back).setOnClickListener { finish() }
        // The search key stores the typed text as keyword, hides the keyboard via the back
        // button's window token and calls search(); other actions return false.
        findViewById<EditText>(ResourceIds.nav_edit).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = v.text.toString()
                hideKeyboard(findViewById<ImageButton>(ResourceIds.nav_back).windowToken)
                search()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // The hint is the prefix, then folderName, then the suffix.
        findViewById<EditText>(ResourceIds.nav_edit).hint = "请输入$folderName"+"标题"
        findViewById<EditText>(ResourceIds.nav_edit).setText(keyword)
        findViewById<EditText>(ResourceIds.nav_edit).setSelection(keyword.length)

        hideKeyboard(findViewById<ImageButton>(ResourceIds.nav_back).windowToken)
        // 直接显示搜索结果
        showResultFragment()

    }

    fun showResultFragment() {
        val args = Bundle()
        // Index 0 picks EmailReceiveListFragment; any other value, such as 1 or -1, picks
        // EmailSendListFragment.
        val fragment: Fragment = if (tabIndex == 0) {
            EmailReceiveListFragment()
        } else {
            EmailSendListFragment()
        }
        // Only the keyword and the flag are passed; the folder name is not sent to the fragment.
        args.putString("keyword", keyword)
        args.putBoolean("isFromSearch", true)// 附加个参数用于标识是否是从搜索页面过来的
        fragment.arguments = args
        // Add Fragment to Activity
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }
}
