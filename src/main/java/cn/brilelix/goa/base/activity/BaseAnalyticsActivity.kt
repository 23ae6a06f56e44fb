/*
 * Turns on the swipe-back gesture when the screen is created and reports each pause and resume to
 * MobclickAgent for analytics.
 */
package cn.brilelix.goa.base.activity

import android.os.Bundle
import com.umeng.analytics.MobclickAgent
import me.imid.swipebacklayout.lib.app.SwipeBackActivity

open class BaseAnalyticsActivity : SwipeBackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeBackEnable(true)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
}
