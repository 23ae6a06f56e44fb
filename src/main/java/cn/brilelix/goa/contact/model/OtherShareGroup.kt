/*
 * Holds one share-group record as immutable values, with the linked UserEO object nested inside
 * it.
 */
package cn.brilelix.goa.contact.model

/**
 * Every field except userEO has a default, so callers must always pass userEO. Generated equals
 * and copy cover all fifteen fields, userEO included.
 */
data class OtherShareGroup(
        val groupType: String="",
        val createUserId: Int=0,
        val updateDate: String="",
        val updateUserId: Int=0,
        val groupId: Int=0,
        val createOrganId: Int=0,
        val toUserId: String="",
        val personName: String="",
        val groupName: String="",
        val recordStatus: String="",
        val groupContentType: Int=0,
        val id: Int=0,
        val userEO: UserEO,
        val isSelf: Boolean=false,
        val createDate: String=""
)
