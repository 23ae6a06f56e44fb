package com.umeng.analytics

import android.content.Context

/**
 * Stand-in for Umeng analytics: the page and session calls the app makes, reported nowhere.
 */
object MobclickAgent {
    @JvmStatic
    fun onResume(context: Context) {}

    @JvmStatic
    fun onPause(context: Context) {}

    @JvmStatic
    fun onPageStart(page: String) {}

    @JvmStatic
    fun onPageEnd(page: String) {}
}
