/*
 * Data class for a menu entry. Selected is its only mutable property, and count and textIcon
 * default to null.
 */
package cn.brilelix.goa.contact.model

data class ContactMenu(
    val indicatorId: Int = 0,
    val name: String = "",
    val count: String? = null,
    val uri: String = "",
    val isShowSons: Boolean = false,
    val textIcon: String? = null,
    var selected: Boolean = false
)
