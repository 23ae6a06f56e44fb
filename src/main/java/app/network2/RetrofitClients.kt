/*
 * Builds Gson-backed Retrofit services on two shared OkHttp clients. defaultClient has the
 * stored-cookie jar and the full interceptor chain, and localTestClient has short timeouts. Base
 * URLs pass through url, which lets the oa.server property replace the host.
 */
package app.network2

import app.network.HeaderInterceptor
import app.network.NetworkStatusInterceptor
import app.network.ReLoginInterceptor
import app.network.WebViewCookieJar
import cn.brilelix.goa.network.async.DevService
import cn.brilelix.goa.network.async.NetEnvService
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClients {

    /**
     * The setting that points the app at a server: the system property oa.server
     * (http://host:port). Unset, the hosts that the code names are used as they are.
     */
    fun url(fixed: String): String {
        val server = System.getProperty("oa.server") ?: return fixed
        return fixed.replaceFirst(Regex("^https?://[^/]+"), server)
    }

    fun baseUrl(): String = url("http://10.12.4.92:8008")

     /**
      * Interceptors run in the order they are added, so the logging interceptor sees each request
      * after the header interceptor has changed it.
      */
     val defaultClient: OkHttpClient = OkHttpClient.Builder()
         .cookieJar(WebViewCookieJar())
         .addInterceptor(HeaderInterceptor(null))
         .addInterceptor(ReLoginInterceptor())
         .addInterceptor(NetworkStatusInterceptor())
         .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
         .build()
    /**
     * Each stage times out after 500 ms, and this client has no cookie jar and no network status
     * check.
     */
    val localTestClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(500,TimeUnit.MILLISECONDS)
        .readTimeout(500,TimeUnit.MILLISECONDS)
        .writeTimeout(500,TimeUnit.MILLISECONDS)
        .addInterceptor(HeaderInterceptor(null))
        .addInterceptor(ReLoginInterceptor())
        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
        .build()

    /**
     * Every call builds a new Retrofit, and the baseUrl default reads the property again each
     * time.
     */
    fun createDevService(okHttpClient: OkHttpClient = defaultClient,baseUrl: String=baseUrl()): DevService {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(DevService::class.java)
    }

    fun createNetEnvService(okHttpClient: OkHttpClient = localTestClient,baseUrl: String=baseUrl()): NetEnvService {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(NetEnvService::class.java)
    }

}
