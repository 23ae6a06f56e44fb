package cn.brilelix.oa.account

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.brilelix.goa.MainActivity
import cn.brilelix.oa.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/** The view under this one that shows [text], or null. */
fun View.findText(text: String): TextView? {
    if (this is TextView && this.text.toString() == text && isShown) return this
    if (this is ViewGroup) {
        for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
    }
    return null
}

/** Taps what shows [text] as a finger would: the nearest view that listens for clicks gets it. */
fun View.tap(text: String) {
    var view: View? = findText(text) ?: throw AssertionError("nothing shows $text")
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    (view ?: throw AssertionError("$text is not clickable")).performClick()
}

fun Activity.tap(text: String) = window.decorView.tap(text)

fun Activity.shows(text: String): Boolean = window.decorView.findText(text) != null

/** Opens a tab of the main screen: 首页, 待办, 通讯录 or 我的. */
fun MainActivity.openTab(id: Int) {
    findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = id
}
