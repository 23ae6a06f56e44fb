/*
 * Holds one organisation entry for contact lists; only selected can change after construction.
 */
package cn.brilelix.goa.contact.model

data class ContactOrgan(
        val isParent: Boolean = false,
        val name: String? = null,
        val organId: String? = null,
        val childCount: Int = 0,
        val dn: String? = null,
        val type: String? = null,
        var selected: Boolean = false
)
