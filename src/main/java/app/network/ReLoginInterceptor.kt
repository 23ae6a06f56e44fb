/*
 * Inspects each successful response body as JSON after the request completes. A data of "-9" or
 * the re-login desc sends the user to LoginHomeActivity, with data cleared from the body. A status
 * of "-1" while the login screen is on top shows an update prompt through ReLoginRunnable. Reading
 * the body consumes it, so the response is rebuilt from the content string.
 */
package app.network

import android.content.Intent
import android.util.Log
import app.update.UpdateManager
import cn.brilelix.goa.login.activity.LoginHomeActivity
import cn.brilelix.goa.network.async.DataWrapper
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class ReLoginInterceptor: Interceptor {
    companion object {
        /**
         * Compile-time false, so every DEBUG-guarded log call is skipped.
         */
        const val DEBUG = false
    }
    override fun intercept(chain: Interceptor.Chain): Response {
        Log.d("start", "ReLoginInterceptor")
        val response = chain.proceed(chain.request())

        if (response.isSuccessful && response.body != null) {
            var reBody = response.body
            // string() reads the whole body into memory and consumes it, which is why a new body
            // must be built below.
            var content = response.body!!.string()

            try {
                // 没有登录的，跳转登陆页重新登录
                if (DEBUG) Log.d("ReLoginInterceptor", "content = $content")
                // Bodies that are not a JSON object throw JSONException, which is caught below;
                // the content is then passed on unchanged.
                val jsonObject = JSONObject(content)
                // 返回值：data:"-9", desc:"请重新登录"
                if (jsonObject.optString("data") == "-9" || jsonObject.optString("desc") == "请重新登录") {
                    // An already visible login screen is not started again.
                    if (ActivityUtils.getTopActivity() !is LoginHomeActivity) {
                        if (DEBUG) Log.d("ReLoginInterceptor", "to splash")
                        // 直接清除data数据
                        val dw = Gson().fromJson(content, DataWrapper::class.java)
                        dw.data = null
                        content = Gson().toJson(dw)

                        // 通知跳转至登陆界面
                        ActivityUtils.startActivity(Intent(ActivityUtils.getTopActivity(), LoginHomeActivity::class.java))
                    }
                } else if ("-1" == jsonObject.optString("status")) {
                    if (ActivityUtils.getTopActivity() is LoginHomeActivity) {
                        // Interceptors run on a network thread, so the prompt is posted to the UI
                        // thread.
                        ActivityUtils.getTopActivity().runOnUiThread(ReLoginRunnable(jsonObject))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            if (DEBUG) Log.d("end", "ReLoginInterceptor")
            // The rebuilt body keeps the original content type.
            val newResponse = response.newBuilder()
                .body(ResponseBody.create(reBody!!.contentType(), content))
                .build()
            return newResponse
        } else {
            if (DEBUG) Log.d("end", "ReLoginInterceptor")
            return response
        }

    }

    /**
     * Passes the response's data string to UpdateManager.showUpdatePrompt, after binding it to the
     * current top activity with ignored set to false.
     */
    class ReLoginRunnable internal constructor(private val jsonObject: JSONObject) : Runnable {

        override fun run() {
            val updateManager = UpdateManager()
            val currentActivity = ActivityUtils.getTopActivity()
            updateManager.setContext(currentActivity)
            updateManager.setIgnored(false)
            updateManager.showUpdatePrompt(jsonObject.optString("data"))
        }
    }
}
