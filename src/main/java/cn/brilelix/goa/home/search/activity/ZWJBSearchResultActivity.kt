/*
 * Shows ZWJBListFragment search results under a fixed hint. initViews wires back and search
 * handling, fills the edit field from keyword, then calls showZwjbFragment. That method passes
 * keyword and the search flag to the fragment in fragment_container. No intent extras are read
 * here.
 */
package cn.brilelix.goa.home.search.activity

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import app.welvolia.ui.ZWJBListFragment
import cn.brilelix.goa.base.activity.BaseSearchActivity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_home_search_result.*

class ZWJBSearchResultActivity : BaseSearchActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_home_search_result
    }

    override fun initViews() {
        setSupportActionBar(toolbar)
        nav_back_tv.setOnClickListener {
            finish()
        }
        nav_back.setOnClickListener {
            finish()
        }
        // Stores the submitted text in keyword before search runs, so later uses of keyword see
        // the new text.
        nav_edit.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = view.text.toString()
                hideKeyboard(nav_back.windowToken)
                search()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        nav_edit.hint = "请输入政务简报标题"
        nav_edit.setText(keyword)
        nav_edit.setSelection(keyword.length)

        hideKeyboard(nav_back.windowToken)
        showZwjbFragment()
    }

    // keyword is read at call time, so this must run after keyword is set.
    fun showZwjbFragment() {
        val fragment = ZWJBListFragment()
        val bundle = Bundle()
        bundle.putString("keyword", keyword)
        bundle.putBoolean("isFromSearch", true)
        fragment.arguments = bundle

        // replace swaps out any fragment already in the container.
        supportFragmentManager?.beginTransaction()?.run {
            replace(R.id.fragment_container, fragment)
            commit()
        }
    }
}
