package com.tencent.smtt.utils;

import android.util.Log;

/** Stand-in for the X5 engine's log: the system log. */
public class TbsLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
