/*
 * Shows document search results for the submenu passed in the intent. initViews reads the
 * DocSubMenu, wires the back buttons and the keyboard search action, builds the hint from the
 * submenu title and shows results straight away. showResultFragment picks a list fragment from the
 * submenu code and attaches the submenu, an optional receiveStatus and a search flag. It then
 * replaces the container with that fragment. subMenu has to be read before showResultFragment
 * runs, or the default branch is taken.
 */
package cn.brilelix.goa.home.search.activity

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.resources.ResourceIds
import app.doc.detail.DocDoneReceListFragment
import app.doc.detail.DocDoneSendListFragment
import app.doc.detail.DocSignListFragment
import app.doc.detail.DocUnReceListFragment
import app.doc.detail.DocUnSendListFragment
import app.doc.detail.RegisterListFragment
import cn.brilelix.goa.base.activity.BaseSearchActivity
import cn.brilelix.goa.home.doc.model.DocSubMenu
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R

class DocSearchResultActivity : BaseSearchActivity() {
    /**
     * Null when the intent has no "submenu" extra. The hint then gets an empty title and the
     * default fragment is used.
     */
    private var subMenu: DocSubMenu? = null
    override fun layoutId(): Int {
        return R.layout.activity_home_search_result
    }

    override fun initViews() {
        subMenu = intent?.getParcelableExtra("submenu")
        setSupportActionBar(findViewById<TintToolbar>(ResourceIds.toolbar))
        findViewById<TextView>(ResourceIds.nav_back_tv).setOnClickListener { finish() }
        findViewById<ImageButton>(ResourceIds.nav_back).setOnClickListener { finish() }
        // The search action stores the typed text as keyword and calls search(); other actions
        // return false.
        findViewById<EditText>(ResourceIds.nav_edit).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = v.text.toString()
                hideKeyboard(findViewById<ImageButton>(ResourceIds.nav_back).windowToken)
                search()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        // A null submenu or title leaves the middle part empty, so the hint is only the fixed
        // prefix and suffix.
        findViewById<EditText>(ResourceIds.nav_edit).hint = "请输入" + (subMenu?.title ?: "") + "标题"
        findViewById<EditText>(ResourceIds.nav_edit).setText(keyword)
        findViewById<EditText>(ResourceIds.nav_edit).setSelection(keyword.length)

        hideKeyboard(findViewById<ImageButton>(ResourceIds.nav_back).windowToken)
        // 直接显示搜索结果
        showResultFragment()

    }

    fun showResultFragment() {
        val args = Bundle()
        // "SignedRecDoc" and "waitSignRecDoc" both map to DocSignListFragment, and the
        // receiveStatus set below tells them apart. An unknown or null code falls through to
        // DocDoneSendListFragment, the same class as "doneSendDoc".
        val fragment: Fragment = when (subMenu?.code) {
            "RegistereDoc" -> {
                RegisterListFragment()
            }
            "doneSendDoc" -> {
                DocDoneSendListFragment()
            }
            "SignedRecDoc" -> {
                DocSignListFragment()
            }
            "doneRecDoc" -> {
                DocDoneReceListFragment()
            }
            "undoSendDoc" -> {
                DocUnSendListFragment()
            }
            "waitSignRecDoc" -> {
                DocSignListFragment()
            }
            "undoRecDoc" -> {
                DocUnReceListFragment()
            }
            else -> {
                DocDoneSendListFragment()
            }

        }
        // The whole submenu, which may be null, is passed so the fragment sees the same code and
        // title that chose it.
        args.putParcelable("submenu", subMenu)
        // Only the two signing codes get a receiveStatus: "waitSignRecDoc" gives "Unsigned" and
        // "SignedRecDoc" gives "Signed". Every other code leaves the key absent.
        when (subMenu?.code) {
            "waitSignRecDoc" -> {
                args.putString("receiveStatus", "Unsigned")
            }
            "SignedRecDoc" -> {
                args.putString("receiveStatus", "Signed")
            }
        }
        args.putBoolean("isFromSearch", true)// 附加个参数用于标识是否是从搜索页面过来的
        fragment.arguments = args
        // Add Fragment to Activity
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }
}
