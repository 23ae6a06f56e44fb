package cn.brilelix.goa.pick.preson.model

/**
 * 组织树节点（getNodes、searchPerson）。type 为 "Organ"（单位）、"OrganUnit"（部门）或 "Person"。
 */
data class NodeItem(
    val id: String? = null,
    val name: String? = null,
    val type: String? = null,
    val isParent: Boolean = false,
    val userId: String? = null,
    val unitId: Int? = null,
    val unitName: String? = null,
    val personName: String? = null,
    val organId: Int? = null,
    val organName: String? = null,
    val platformCode: String? = null,
    val dn: String? = null
)
