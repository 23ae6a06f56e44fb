/*
 * Checks connectivity before each request. When offline, it posts a toast onto the main thread and
 * cancels the call. It still forwards the request down the chain, where later stages see a
 * cancelled call.
 */
package app.network

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.oa.R
import com.blankj.utilcode.util.NetworkUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class NetworkStatusInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        Log.d("start", "NetworkStatusInterceptor")
        val builder = chain.request().newBuilder()
        if (!NetworkUtils.isConnected()) {
            // Interceptors run off the main thread, so the toast is posted through a main-looper
            // Handler. ShowNoNetworkRunnable is a single shared object reused for every post.
            Handler(Looper.getMainLooper()).post(ShowNoNetworkRunnable)
            chain.call().cancel()
            //没有网络的请求
        }

        Log.d("end", "NetworkStatusInterceptor")
        val response = chain.proceed(builder.build())
        return response
    }

    object ShowNoNetworkRunnable : Runnable {
        override fun run() {
            ToastUtils.showLong(R.string.net_not_connected)
        }
    }

}
