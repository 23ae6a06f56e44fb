package app.network

import android.util.Log
import com.tencent.mmkv.MMKV
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class WebViewCookieJar:CookieJar {
    private val tag="WebViewCookieHandler"
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        Log.d(tag,"saveFromResponse cookie url: ${url.toString()}")
        MMKV.defaultMMKV().encode("cookie", cookies.joinToString(":") { it.toString() })
        for (cookie in cookies) {

            // only the cookie name is logged, never its value
            Log.d(tag,"saveFromResponse cookie: ${cookie.toString().substringBefore("=")}")
        }
    }

    override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
        Log.d(tag,"loadForRequest cookie url: ${url.toString()}")
        val cookieFromMMKV = MMKV.defaultMMKV().decodeString("cookie", "")
        // only the cookie name is logged, never its value
        Log.d(tag,"loadForRequest cookie: ${cookieFromMMKV.substringBefore("=")}")
        if (cookieFromMMKV.isNotEmpty()) {
            // the stored string is split on ':' and every part that parses becomes a cookie
            val cookies = mutableListOf<Cookie>()
            for (cookieString in cookieFromMMKV.split(":")) {
                val cookie = Cookie.parse(url, cookieString)
                if (cookie!=null) {
                    cookies.add(cookie)
                }
            }
            return cookies
        }

        return mutableListOf()
    }

}
