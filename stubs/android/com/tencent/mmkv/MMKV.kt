package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

/**
 * Stand-in for Tencent MMKV (a key-value store over mmap'd files whose native library can't load
 * here): the members the app calls, kept in SharedPreferences.
 */
class MMKV private constructor(private val prefs: SharedPreferences) {

    fun encode(key: String, value: String?): Boolean {
        prefs.edit().putString(key, value).commit()
        return true
    }

    fun decodeString(key: String, defaultValue: String): String = prefs.getString(key, defaultValue) ?: defaultValue

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            val ctx = context ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            return MMKV(ctx.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
        }
    }
}
