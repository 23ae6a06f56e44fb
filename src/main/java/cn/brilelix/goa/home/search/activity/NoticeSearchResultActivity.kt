/*
 * Shows notice search results for one NoticeMenu that arrives as a parcelable intent extra.
 * initViews reads the menu, wires back and search handling, sets a hint built from the menu title,
 * then calls showNoticeFragment. That method hands the menu and the search flag to a
 * NoticeListFragment in fragment_container.
 */
package cn.brilelix.goa.home.search.activity

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import app.notice.detail.NoticeListFragment
import cn.brilelix.goa.base.activity.BaseSearchActivity
import cn.brilelix.goa.home.notice.model.NoticeMenu
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_home_search_result.*

class NoticeSearchResultActivity : BaseSearchActivity() {

    private var menu: NoticeMenu? = null

    override fun layoutId(): Int {
        return R.layout.activity_home_search_result
    }

    override fun initViews() {

        // Stays null if the intent or the extra is missing. The hint and the fragment arguments
        // then carry no menu.
        menu = intent?.getParcelableExtra("menu")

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
        // A null menu or title leaves an empty gap inside the hint text.
        nav_edit.hint = "请输入${menu?.title ?: ""}标题"
        nav_edit.setText(keyword)
        nav_edit.setSelection(keyword.length)

        hideKeyboard(nav_back.windowToken)
        showNoticeFragment()
    }

    fun showNoticeFragment() {
        val fragment = NoticeListFragment()
        val bundle = Bundle()
        // The fragment receives only the menu and the flag. keyword is not put into this bundle.
        bundle.putParcelable("menu", menu)
        bundle.putBoolean("isFromSearch", true)
        fragment.arguments = bundle
        supportFragmentManager?.beginTransaction()?.run {
            replace(R.id.fragment_container, fragment)
            commit()
        }
    }
}
