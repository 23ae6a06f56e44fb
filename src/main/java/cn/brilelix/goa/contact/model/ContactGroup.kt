/*
 * Data class for a contact group, with nullable numeric ids that default to null.
 */
package cn.brilelix.goa.contact.model

/**
 * Only selected and platformCode are var, so they can change after construction. Both take part in
 * the generated equals and hashCode.
 */
data class ContactGroup(
    val createUserId: Int? = null,
    val updateDate: String = "",
    val recordStatus: String = "",
    val updateUserId: Int? = null,
    val groupContentType: Int? = null,
    val name: String = "",
    val unitId: Int? = null,
    val sortNum: Int? = null,
    val id: Int? = null,
    val type: String = "",
    val createOrganId: Int? = null,
    val createDate: String = "",
    var selected:Boolean = false,
    var platformCode: String? = null,
    val dn: String? = null
)
