/*
 * Mutable key/value row with a numeric type and an edit flag.
 */
package cn.brilelix.goa.home.cyridor.model

data class InfoModel(
    var type: Int = 0,
    var key: String? = null,
    var value: String? = null,
    var canEdit: Boolean = false) {

    companion object {
        val TYPE_NORMAL = 0
        var TYPE_REASON = 1
    }
}
