/*
 * Adds fixed headers to every outgoing request: app info and device info from helper functions,
 * Accept-Encoding set to identity, and X-Requested-With. It then adds any caller-supplied pairs.
 * addHeader appends rather than replaces, so a supplied name equal to a fixed one sends both
 * values.
 */
package app.network

import android.util.Log
import app.common2.collect
import app.common2.getAppInfoText
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HeaderInterceptor(private val headers: Map<String, String>?): Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        Log.d("start", "HeaderInterceptor")
        val builder = chain.request().newBuilder()
        builder.addHeader("App-Info", getAppInfoText())
        builder.addHeader("Device-Info", collect())
        // With an explicit Accept-Encoding, OkHttp neither requests gzip nor decompresses
        // transparently.
        builder.addHeader("Accept-Encoding", "identity")
        builder.addHeader("X-Requested-With", "XMLHttpRequest")
        headers?.forEach { (name, value) ->
            builder.addHeader(name, value)
        }

        Log.d("end", "HeaderInterceptor")
        val response = chain.proceed(builder.build())


        return response
    }

}
