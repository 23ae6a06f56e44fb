/*
 * Extends the X5 WebView with fixed settings and its own client, set up in both constructors.
 * Every link the page follows goes through X5WebViewClient, which calls syncCookie and then loads
 * the URL in this view. syncCookie copies the cookie string stored in MMKV into both the X5 and
 * the platform cookie managers, but only when the target host equals the host of
 * RetrofitClients.baseUrl().
 */
package cn.brilelix.goa.x5

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import app.network2.RetrofitClients

import com.blankj.utilcode.util.NetworkUtils
import com.tencent.mmkv.MMKV
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class X5WebView : WebView {

    /**
     * Assigned in each constructor before the settings are applied, and installed as this view's
     * client.
     */
    private val webViewClient: X5WebViewClient
    private val tag = "X5WebView"

    /**
     * Only this code-created form sets a background color; the layout constructor leaves the
     * background to the attributes.
     */
    constructor(context: Context) : super(context) {
        Log.d(tag, "constructor(context: Context)")
        setBackgroundColor(85621)
        webViewClient = X5WebViewClient()
        setWebViewClient(webViewClient)
        initWebViewSettings()
        this.view.isClickable = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        Log.d(tag, "constructor(context: Context, attrs: AttributeSet)")
        webViewClient = X5WebViewClient()
        setWebViewClient(webViewClient)
        initWebViewSettings()
        this.view.isClickable = true
    }
    /**
     * The cache mode is chosen once, at construction, from the connectivity at that moment:
     * connected gives LOAD_DEFAULT, offline prefers the cache. It is not updated if connectivity
     * changes later.
     */
    private fun initWebViewSettings() {
        Log.d(tag, "initWebViewSettings")
        val webSetting = settings
        webSetting.setJavaScriptEnabled(true) //能够与 Javascript 进行交互
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true) //允许 Javascript 自动打开窗口
        webSetting.setAllowFileAccess(true) //设置可以访问文件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS) //支持内容重新布局
        webSetting.setSupportZoom(true) //支持缩放
        webSetting.builtInZoomControls = true //启用内置的缩放控件
        webSetting.setUseWideViewPort(true) //支持 viewport
        webSetting.setSupportMultipleWindows(true)
        webSetting.setAppCacheEnabled(true) //开启 H5(APPCache)缓存功能
        webSetting.domStorageEnabled = true //开启 DOM storage API 功能
        webSetting.setGeolocationEnabled(true) //开启 Geolocation 定位
        webSetting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND) //管理插件状态
        val netWorkStatus = NetworkUtils.isConnected()
        if (netWorkStatus) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT) //根据 Cache-Control 决定是否从网络上取数据
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK) //设置本地缓存模式
        }
    }

    /**
     * 设置Cookie，同步到原生WebView中；会话 Cookie 只给接口服务器，其他主机不设置
     */
    private fun syncCookie(url: String?) {
        if (Uri.parse(url).host != Uri.parse(RetrofitClients.baseUrl()).host) return
        val cookie = MMKV.defaultMMKV().decodeString("cookie", "")
        Log.d(tag, "syncCookie from MMKV")
        // WebViewCookieJar stores every cookie of a response joined with ':'; setCookie takes one
        // cookie at a time. Only a ':' followed by a new name=value starts a cookie, so the
        // colons of an expires date stay in place.
        val cookies = cookie.split(Regex(":(?=[^;:]*=)"))
        // For "a=1; expires=X 10:20:30 GMT:b=2" the list is "a=1; expires=X 10:20:30 GMT" and
        // "b=2", each set separately.
        cookies.forEach { CookieManager.getInstance().setCookie(url, it) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush(); // 立即写入持久化存储
        }
        CookieSyncManager.getInstance().sync()
        // The same cookies are also written to the platform CookieManager, so both engines hold
        // the session.
        cookies.forEach { android.webkit.CookieManager.getInstance().setCookie(url, it) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.CookieManager.getInstance().flush(); // 立即写入持久化存储
        }
        android.webkit.CookieSyncManager.getInstance().sync()
    }

    private inner class X5WebViewClient : WebViewClient() {

        /**
         * Every navigation is loaded here rather than by the engine, so the cookie sync runs
         * before each load; returning true marks the URL as handled.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            Log.d(tag, "shouldOverrideUrlLoading = $url")
            if (null != url) syncCookie(url)
            view.loadUrl(url)
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Logs the view's current URL, not the url parameter being started.
            Log.d(tag, "onPageStarted: ${this@X5WebView.url}")
            super.onPageStarted(view, url, favicon)
        }

    }
}
