/*
 * Holds one shared contact group; every field has a default, so partial data still constructs.
 */
package cn.brilelix.goa.contact.model

/**
 * groupName defaults to an empty string instead of null.
 */
data class MyShareGroup(
        val organName: String? = null,
        val groupName: String = "",
        val unitName: String? = null,
        val createTime: String? = null,
        val groupContentType: Int = 0,
        val groupId: Int = 0,
        val toUserName: String? = null,
        val id: String? = null,
        val toUserId: String? = null,
        val shareUserName: String? = null
)
