/*
 * Holds one page of results with index, size and total, all nullable and null by default.
 */
package app.network2

data class PageResult<T>(
    var pageIndex: Int? = null,
    var pageSize: Int? = null,
    var data: T? = null,
    var total: Int? = null,
) {
    override fun toString(): String {
        return "PageWrapper2(pageIndex=$pageIndex, pageSize=$pageSize, data=$data, total=$total)"
    }
}
