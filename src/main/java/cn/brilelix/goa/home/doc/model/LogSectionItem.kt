/*
 * Groups LogItem entries under one section with a name, id and time.
 */
package cn.brilelix.goa.home.doc.model

class LogSectionItem(
    var name: String? = null,
    var id: Int?,
    var time: String? = null,
    var list: List<LogItem>
) {
}
