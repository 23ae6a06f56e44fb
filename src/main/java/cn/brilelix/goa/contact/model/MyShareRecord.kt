/*
 * Mirrors MyShareGroup, but id is an Int and more text fields are non-null, defaulting to empty.
 */
package cn.brilelix.goa.contact.model

data class MyShareRecord(
        val organName: String? = null,
        val groupName: String = "",
        val unitName: String? = null,
        val createTime: String = "",
        val groupContentType: Int = 0,
        val groupId: Int = 0,
        val toUserName: String = "",
        val id: Int = 0,
        val toUserId: String? = null,
        val shareUserName: String = ""
)
