/*
 * Passes each message to android.util.Log at the matching level.
 */
package com.garsadex.bugreport.logger;

/**
 * Stand-in for the VPN SDK's bug-report logger: writes to android.util.Log.
 */
public class Log {

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void debug(String tag, String format, Object... args) {
        android.util.Log.d(tag, String.format(format, args));
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
