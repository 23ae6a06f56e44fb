/*
 * Shows search results for the keyword in a fragment chosen from the module list passed in the
 * intent. initViews reads the intent extras first, wires the back buttons and the search action,
 * fills the edit field from keyword, then calls showResultFragment. That method packs the extras
 * into fragment arguments and replaces the contents of fragment_container.
 */
package cn.brilelix.goa.home.search.activity

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import app.message.list.MessageListFragment
import app.search.tabs.SearchTabsFragment
import cn.brilelix.goa.base.activity.BaseSearchActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_home_search_result.*

class HomeSearchResultActivity : BaseSearchActivity() {
    private var modules: ArrayList<String>? = null
    private var fromHome = false
    // Passed through to the fragment unchanged. It is kept when the intent has no messageStatus
    // extra.
    private var messageStatus = "0,1,2"

    override fun layoutId(): Int {
        return R.layout.activity_home_search_result
    }

    override fun initViews() {
        fromHome = intent.getBooleanExtra("fromHome", fromHome)
        modules = intent.getStringArrayListExtra("module")
        messageStatus = intent.getStringExtra("messageStatus") ?: messageStatus

        setSupportActionBar(toolbar)
        nav_back_tv.setOnClickListener {
            finish()
        }
        nav_back.setOnClickListener {
            finish()
        }
        nav_edit.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = view.text.toString()
                hideKeyboard(nav_back.windowToken)
                search()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        nav_edit.setText(keyword)
        nav_edit.setSelection(keyword.length)

        hideKeyboard(nav_back.windowToken)
        showResultFragment()
    }

    fun showResultFragment() {
        val fragment: Fragment

        val bundle = Bundle()
        // True when modules is null or empty, so SearchTabsFragment is shown. A list such as
        // ["document","notice"] selects MessageListFragment and becomes "document,notice".
        if (modules?.isEmpty() != false) {
            fragment = SearchTabsFragment()
        } else {
            bundle.putString("module", modules?.joinToString(","))
            fragment = MessageListFragment()
        }
        bundle.putBoolean("fromHome", fromHome)
        bundle.putString("keyword", keyword)
        bundle.putString("messageStatus", messageStatus)
        bundle.putBoolean("isFromSearch", true)
        fragment.arguments = bundle
        // replace drops any fragment already in the container, so each call shows a single result
        // fragment.
        supportFragmentManager?.beginTransaction()?.run {
            replace(R.id.fragment_container, fragment)
            commit()
        }
    }
}
