/*
 * getInstance answers even before createInstance has run, while the X5 class throws
 * IllegalStateException until createInstance has been called.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

/** Stand-in for the X5 CookieSyncManager: the system one. */
public class CookieSyncManager {

    private static final CookieSyncManager INSTANCE = new CookieSyncManager();

    public static CookieSyncManager createInstance(Context context) {
        android.webkit.CookieSyncManager.createInstance(context);
        return INSTANCE;
    }

    public static CookieSyncManager getInstance() {
        return INSTANCE;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
