/*
 * Carries a nullable payload with a nullable description string and status integer.
 */
package cn.brilelix.goa.network.async

data class DataWrapper<T>(
    val desc: String?,
    val status: Int?,
    var data: T?
)
