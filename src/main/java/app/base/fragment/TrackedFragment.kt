/*
 * Reports page start on resume and page end on pause to the Umeng analytics agent, keyed by the
 * page name, and runs clearData after the view is destroyed.
 */
package app.base.fragment

import com.umeng.analytics.MobclickAgent

open class TrackedFragment : BaseFragment() {

    override fun onPause() {
        super.onPause()
        // Pairs with onPageStart in onResume(), using the same name.
        MobclickAgent.onPageEnd(getPageName())
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(getPageName())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearData()
    }

    override fun clearData() {
    }



}
