package me.imid.swipebacklayout.lib.app

import androidx.appcompat.app.AppCompatActivity

/**
 * Stand-in for SwipeBackLayout's SwipeBackActivity (closing a screen with a swipe from its left
 * edge): an AppCompatActivity that keeps the switch the app sets.
 */
open class SwipeBackActivity : AppCompatActivity() {

    var isSwipeBackEnabled = true
        private set

    fun setSwipeBackEnable(enable: Boolean) {
        isSwipeBackEnabled = enable
    }
}
