/*
 * Search screen that reads its starting keyword from the intent and passes the nav_edit text to
 * the SearchFragment hosted in fragment_container.
 */
package cn.brilelix.goa.base.activity

import android.os.Bundle
import android.widget.EditText
import app.resources.ResourceIds
import app.base.fragment.SearchFragment
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.oa.R

abstract class BaseSearchActivity : BaseActivity() {
    var keyword = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate so initViews can use it; if the extra is missing, the
        // empty default is kept.
        keyword = intent.getStringExtra("keyword") ?: keyword
        super.onCreate(savedInstanceState)
    }

    open fun search() {
        val content = findViewById<EditText>(ResourceIds.nav_edit).text?.toString()
        when {
            // A blank input only shows a toast and never reaches the fragment.
            content.isNullOrBlank() -> ToastUtils.showShort("请输入关键字")
            else -> {
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (fragment is SearchFragment) {
                    fragment.search(findViewById<EditText>(ResourceIds.nav_edit).text?.toString()!!)
                }
            }
        }
    }
}
