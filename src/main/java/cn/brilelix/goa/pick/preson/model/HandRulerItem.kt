package cn.brilelix.goa.pick.preson.model

import com.google.gson.annotations.SerializedName

//选择委员会
data class HandRulerItem(
    @SerializedName("roleId")
    val roleId: Int?,
    @SerializedName("roleName")
    val roleName: String?,
    @SerializedName("unitName")
    val unitName: String?,
    @SerializedName("unitId")
    val unitId: Int = 0,
    @SerializedName("roleCode")
    val roleCode: String?,
    var selected: Boolean = false
)
