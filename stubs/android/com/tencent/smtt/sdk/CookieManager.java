/*
 * Only the system web view's cookie store is set and flushed here, while the X5 class writes to
 * the X5 core's own store whenever that core is loaded.
 */
package com.tencent.smtt.sdk;

/** Stand-in for the X5 CookieManager: the system cookie manager. */
public class CookieManager {

    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public void setCookie(String url, String value) {
        android.webkit.CookieManager.getInstance().setCookie(url, value);
    }

    public void flush() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
