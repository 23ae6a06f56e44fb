/*
 * Shows DzxxListFragment search results with no tab or category choice. initViews wires the back
 * buttons and the keyboard search action, fills the search box from the inherited keyword, and
 * calls showResultFragment. That method hands the fragment the keyword and a search flag, then
 * replaces the container contents with it.
 */
package cn.brilelix.goa.home.search.activity

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.resources.ResourceIds
import app.elbeno.fragment.DzxxListFragment
import cn.brilelix.goa.base.activity.BaseSearchActivity
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R

class DZXXSearchResultActivity : BaseSearchActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_home_search_result
    }

    override fun initViews() {
        setSupportActionBar(findViewById<TintToolbar>(ResourceIds.toolbar))
        findViewById<TextView>(ResourceIds.nav_back_tv).setOnClickListener { finish() }
        findViewById<ImageButton>(ResourceIds.nav_back).setOnClickListener { finish() }
        // On the search action the typed text becomes the keyword and search() runs. Any other
        // action returns false and is not consumed.
        findViewById<EditText>(ResourceIds.nav_edit).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = v.text.toString()
                hideKeyboard(findViewById<ImageButton>(ResourceIds.nav_back).windowToken)
                search()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // The hint is fixed here, unlike the other result screens, which build it from intent
        // data.
        findViewById<EditText>(ResourceIds.nav_edit).hint = "请输入党政信息标题"
        findViewById<EditText>(ResourceIds.nav_edit).setText(keyword)
        // The cursor goes to the end of the restored keyword, so a 4-character keyword gives
        // position 4.
        findViewById<EditText>(ResourceIds.nav_edit).setSelection(keyword.length)

        hideKeyboard(findViewById<ImageButton>(ResourceIds.nav_back).windowToken)
        // 直接显示搜索结果
        showResultFragment()

    }

    fun showResultFragment() {
        val fragment = DzxxListFragment()
        val args = Bundle()
        // No category code is passed; the fragment receives only the keyword and the flag.
        args.putString("keyword", keyword)
        args.putBoolean("isFromSearch", true)// 附加个参数用于标识是否是从搜索页面过来的
        // replace removes any fragment already in fragment_container, so a repeated call leaves a
        // single result list.
        fragment.arguments = args
        // Add Fragment to Activity
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }
}
