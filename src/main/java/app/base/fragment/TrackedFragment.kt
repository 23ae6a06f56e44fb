package app.base.fragment

import com.umeng.analytics.MobclickAgent

/**
 * Reports page start and end to MobclickAgent under getPageName().
 */
open class TrackedFragment : BaseFragment() {

    override fun R() {
        super.R()
        // Pairs with onPageStart in S(), using the same name.
        MobclickAgent.onPageEnd(getPageName())
    }

    override fun S() {
        super.S()
        MobclickAgent.onPageStart(getPageName())
    }

    override fun P() {
        super.P()
        clearData()
    }

    override fun clearData() {
        throw NullPointerException()
    }



}
