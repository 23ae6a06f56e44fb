/*
 * Holds one page of results like PageResult and adds startNumber and pageCount, with every field
 * nullable and null by default.
 */
package app.network2

data class PageResultExt<T>(
    var pageIndex: Int? = null,
    var pageSize: Int? = null,
    var data: T? = null,
    var total: Int? = null,
    var startNumber: Int? = null,
    var pageCount: Int? = null,
) {
    override fun toString(): String {
        return "PageWrapper3(pageIndex=$pageIndex, pageSize=$pageSize, data=$data, total=$total, startNumber=$startNumber, pageCount=$pageCount)"
    }
}
