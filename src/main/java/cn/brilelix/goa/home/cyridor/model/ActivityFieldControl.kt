/*
 * Gson model of one approval node's field rules. If fields are absent, writableFields defaults to
 * an empty string, hasProtectFields to false, and the others to null.
 */
package cn.brilelix.goa.home.cyridor.model

import com.google.gson.annotations.SerializedName

data class ActivityFieldControl(
    /** 保护字段 */
    @SerializedName("protectFields") val protectFields: String? = null,
    /** 当前节点是否存在保护字段 */
    @SerializedName("hasProtectFields") val hasProtectFields: Boolean = false,
    /** 可填字段*/
    @SerializedName("writableFields") val writableFields: String = "",
    /** 会签字段 */
    @SerializedName("commentFields") val commentFields: String? = null
)
