/*
 * Thin wrappers over the private SharedPreferences file "lsbase". Every method reopens it by name,
 * so all reads and writes share one store. Writes use commit, which saves synchronously on the
 * calling thread, and its boolean result is ignored. clear wipes the whole store but puts back the
 * first-use marker.
 */
package app.common2

import android.content.Context
import com.blankj.utilcode.util.LogUtils

class PrefsHelper {
    companion object {
        fun clear(context: Context) {

            // Read before the wipe so that the earlier value can drive the restore below.
            val isFirst:Boolean = isFirstUse(context)

            val sp = context.getSharedPreferences("lsbase", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.clear()
            editor.commit()

            // Keep the first-use state across the wipe
            if (!isFirst)
                markFirstUseDone(context)

            // Logs the state after the restore.
            LogUtils.d(isFirstUse(context))
        }

        fun putString(context: Context, key: String, value: String) {
            val sp = context.getSharedPreferences("lsbase", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString(key, value)
            editor.commit()
        }

        fun putBoolean(context: Context, key: String, value: Boolean) {
            val sp = context.getSharedPreferences("lsbase", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean(key, value)
            editor.commit()
        }

        fun remove(context: Context, key: String) {
            val sp = context.getSharedPreferences("lsbase", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.remove(key)
            editor.commit()
        }

        fun putLong(context: Context, key: String, value: Long) {
            val sp = context.getSharedPreferences("lsbase", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putLong(key, value)
            editor.commit()
        }

        fun putInt(context: Context, key: String, value: Int) {
            val sp = context.getSharedPreferences("lsbase", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putInt(key, value)
            editor.commit()
        }

        /**
         * Unlike getString and getLong, the caller supplies the default for a missing key.
         */
        fun getInt(context: Context, key: String,default:Int): Int {
            val sp = context.getSharedPreferences("lsbase", Context.MODE_PRIVATE)
            return sp.getInt(key, default)
        }

        fun getString(context: Context, key: String): String {
            val sp = context.getSharedPreferences("lsbase", Context.MODE_PRIVATE)
            // A missing key yields an empty string rather than null.
            return sp.getString(key, "")
        }

        fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean {
            val sp = context.getSharedPreferences("lsbase", Context.MODE_PRIVATE)
            return sp.getBoolean(key, defValue)
        }

        fun getLong(context: Context, key: String): Long {
            val sp = context.getSharedPreferences("lsbase", Context.MODE_PRIVATE)
            // A missing key yields 0, which cannot be told apart from a stored 0.
            return sp.getLong(key, 0)
        }
    }
}
