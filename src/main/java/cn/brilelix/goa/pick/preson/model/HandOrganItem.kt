package cn.brilelix.goa.pick.preson.model

import com.google.gson.annotations.SerializedName

//选择部门
data class HandOrganItem(
    @SerializedName("organName")
    val organName: String = "",
    @SerializedName("unitName")
    val unitName: String = "",
    @SerializedName("organId")
    val organId: Int = 0,
    @SerializedName("unitId")
    val unitId: Int = 0,
    var selected: Boolean = false
)
