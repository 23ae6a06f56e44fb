/*
 * Persists the logged-in user as Gson JSON under the preference key "user" through PrefsHelper.
 * loadUser parses that JSON back, and clearUser removes the key.
 */
package app.user

import android.content.Context
import app.common2.PrefsHelper
import cn.brilelix.goa.user.home.model.UserLoginInfo
import com.google.gson.Gson

class UserStore {
    companion object {
        /**
         * 将用户信息保存至preference
         */
        fun saveUser(context: Context, userInfo: UserLoginInfo?) {

            // A null userInfo leaves any stored user untouched rather than clearing it.
            userInfo?.also {
                val json = Gson().toJson(it)

                PrefsHelper.putString(context, "user", json)
            }
        }

        /**
         * 从preference中取出用户信息
         */
        fun loadUser(context: Context): UserLoginInfo? {
            val json = PrefsHelper.getString(context, "user")
            // An empty string means no user is stored.
            if (json.isNotEmpty()) {
                val logInfo: UserLoginInfo?
                try {
                    // Malformed JSON yields null instead of an exception; the bad entry stays
                    // stored until clearUser or a new save replaces it.
                    logInfo = Gson().fromJson(json, UserLoginInfo::class.java)

                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }

                return logInfo
            }
            return null
        }

        /**
         * 清除用户信息
         */
        fun clearUser(context: Context) {
            PrefsHelper.remove(context, "user")
        }

    }
}
