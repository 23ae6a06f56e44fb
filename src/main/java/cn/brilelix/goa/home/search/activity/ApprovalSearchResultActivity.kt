package cn.brilelix.goa.home.search.activity

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.resources.ResourceIds
import app.todo.tabs.TodoTabs
import app.cyridor.fragment.ApprovalListFragment
import cn.brilelix.goa.base.activity.BaseSearchActivity
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R

class ApprovalSearchResultActivity : BaseSearchActivity() {

    private var tabIndex = 0

    override fun layoutId(): Int {
        return R.layout.activity_home_search_result
    }

    override fun initViews() {
        tabIndex = intent.getIntExtra("index", 0)
        setSupportActionBar(findViewById<TintToolbar>(ResourceIds.toolbar))
        findViewById<TextView>(ResourceIds.nav_back_tv).setOnClickListener { finish() }
        findViewById<ImageButton>(ResourceIds.nav_back).setOnClickListener { finish() }
        // The keyboard search key stores the typed text as keyword and calls search(). Returning
        // true consumes that action; any other action returns false and is not consumed.
        findViewById<EditText>(ResourceIds.nav_edit).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = v.text.toString()
                hideKeyboard(findViewById<ImageButton>(ResourceIds.nav_back).windowToken)
                search()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // The hint uses the first element of the tab's pair, between a fixed prefix and suffix.
        findViewById<EditText>(ResourceIds.nav_edit).hint = "请输入" + TodoTabs.todoTabs[tabIndex].first + "标题"
        findViewById<EditText>(ResourceIds.nav_edit).setText(keyword)
        // Puts the cursor after the last character, so keyword "abc" gives selection 3.
        findViewById<EditText>(ResourceIds.nav_edit).setSelection(keyword.length)

        hideKeyboard(findViewById<ImageButton>(ResourceIds.nav_back).windowToken)
        // 直接显示搜索结果
        showResultFragment()

    }

    fun showResultFragment() {
        val fragment = ApprovalListFragment()
        val args = Bundle()
        // The second element of the same pair is the code the list is loaded with.
        args.putString("code", TodoTabs.todoTabs[tabIndex].second)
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
