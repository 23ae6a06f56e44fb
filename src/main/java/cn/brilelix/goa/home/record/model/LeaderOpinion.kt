/*
 * Holds one leader opinion record as Gson decodes it from JSON, with each property bound to the
 * JSON key named in its annotation, so a Kotlin property can be renamed without breaking parsing.
 */
package cn.brilelix.goa.home.record.model

import com.google.gson.annotations.SerializedName

/**
 * Gson decides the runtime types of hasReply and replyList from the JSON values themselves, so
 * code that reads them must cast.
 */
data class LeaderOpinion(
    @SerializedName("createDate")
    val createDate: String,
    @SerializedName("createOrganId")
    val createOrganId: Int,
    @SerializedName("createUserId")
    val createUserId: Int,
    @SerializedName("hasReply")
    val hasReply: Any,
    @SerializedName("leaderDesc")
    val leaderDesc: String,
    @SerializedName("leaderName")
    val leaderName: String,
    @SerializedName("leaderUnitName")
    val leaderUnitName: String,
    @SerializedName("opinionId")
    val opinionId: Int,
    @SerializedName("recordStatus")
    val recordStatus: String,
    @SerializedName("replyList")
    val replyList: List<Any>,
    @SerializedName("updateDate")
    val updateDate: String,
    @SerializedName("updateUserId")
    val updateUserId: Int,
    @SerializedName("workLogId")
    val workLogId: Int
)
