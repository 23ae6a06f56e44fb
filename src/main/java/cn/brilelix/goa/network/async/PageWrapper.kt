/*
 * Paging fields with a nullable payload; out T makes PageWrapper<String> a PageWrapper<Any>.
 */
package cn.brilelix.goa.network.async

data class PageWrapper<out T>(
    val pageIndex: String?,
    val pageSize: Int?,
    val data: T?,
    val total: Int?
)
