/*
 * Immutable data class that holds one contact's fields. Every property has a default of zero,
 * false or an empty string, so a Contact can be built with no arguments.
 */
package cn.brilelix.goa.contact.model

data class Contact(
    val childCount: Int = 0,
    val dn: String = "",
    val isExternal: Boolean = false,
    val isParent: Boolean = false,
    val name: String = "",
    val organId: String = "",
    val personId: String = "",
    val platformCode: String = "",
    val type: String = "",
    val unitId: String = "",
    val userId: String = "",
    val positions: String = "",
    val mobile: String = ""
)
