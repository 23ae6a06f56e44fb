/*
 * Retrofit GET to a caller-supplied full URL, returning the raw Response.
 */
package cn.brilelix.goa.network.async

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface NetEnvService {

    companion object

    @GET
    suspend fun getTestPage(@Url url: String): Response<Any>
}
