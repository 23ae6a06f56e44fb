/*
 * Gson model of one published announcement; each property is filled from the JSON key named in its
 * SerializedName annotation.
 */
package cn.brilelix.goa.home.main.model

import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any take whatever Gson builds for that key, such as a string, Double, map, list
 * or null. Dates stay as the received strings, unparsed. Gson sets fields by reflection, bypassing
 * Kotlin null checks, so an absent key can leave a non-null property null.
 */
data class PublishedNew(
    @SerializedName("announcementType")
    val announcementType: Int,
    @SerializedName("auditOrganId")
    val auditOrganId: Any,
    @SerializedName("auditReason")
    val auditReason: Any,
    @SerializedName("auditUnitId")
    val auditUnitId: Any,
    @SerializedName("auditUserId")
    val auditUserId: Any,
    @SerializedName("auditUserName")
    val auditUserName: Any,
    @SerializedName("baseOrganCode")
    val baseOrganCode: Any,
    @SerializedName("content")
    val content: String,
    @SerializedName("createDate")
    val createDate: String,
    @SerializedName("createOrganId")
    val createOrganId: Int,
    @SerializedName("createPersonName")
    val createPersonName: String,
    @SerializedName("createUnitId")
    val createUnitId: Int,
    @SerializedName("createUserId")
    val createUserId: Int,
    @SerializedName("endDate")
    val endDate: String,
    @SerializedName("infoId")
    val infoId: Int,
    @SerializedName("infoStatus")
    val infoStatus: Int,
    @SerializedName("infoUuid")
    val infoUuid: String,
    @SerializedName("publishDate")
    val publishDate: String,
    @SerializedName("publishStatus")
    val publishStatus: Int,
    @SerializedName("recordStatus")
    val recordStatus: String,
    @SerializedName("scroll")
    val scroll: Int,
    @SerializedName("startDate")
    val startDate: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("updateDate")
    val updateDate: String,
    @SerializedName("updateUserId")
    val updateUserId: Int
)
