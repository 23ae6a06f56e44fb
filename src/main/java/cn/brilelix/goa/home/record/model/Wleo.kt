/*
 * Holds one record as Gson parses it from JSON, with each property bound through SerializedName to
 * the JSON key of the same spelling, so renaming a Kotlin property keeps the wire name. Properties
 * typed Any or List<Any> get whatever Gson builds for untyped JSON: maps, lists, strings or
 * Doubles. A JSON 3 therefore arrives as 3.0, and callers must cast it.
 */
package cn.brilelix.goa.home.record.model

import com.google.gson.annotations.SerializedName

/**
 * Being a data class, equality, hashCode and copy cover every constructor property. Gson fills
 * fields without calling this constructor, so an absent key leaves a non-null property such as
 * title holding null; only leaderOpinion is declared nullable.
 */
data class Wleo(
        @SerializedName("achievement")
        val achievement: String,
        @SerializedName("addDate")
        val addDate: String,
        @SerializedName("columns")
        val columns: List<Any>,
        @SerializedName("createDate")
        val createDate: String,
        @SerializedName("createOrganId")
        val createOrganId: Int,
        @SerializedName("createUserId")
        val createUserId: Int,
        @SerializedName("criticism")
        val criticism: Any,
        @SerializedName("criticismStatus")
        val criticismStatus: String,
        @SerializedName("deptId")
        val deptId: Int,
        @SerializedName("editStatus")
        val editStatus: Boolean,
        @SerializedName("id")
        val id: Int,
        @SerializedName("isApproval")
        val isApproval: String,
        @SerializedName("leaderOpinion")
        val leaderOpinion: List<LeaderOpinion>?,
        @SerializedName("listUnit")
        val listUnit: Any,
        @SerializedName("parentId")
        val parentId: Int,
        @SerializedName("receiveUnit")
        val receiveUnit: Any,
        @SerializedName("recordStatus")
        val recordStatus: String,
        @SerializedName("recorder")
        val recorder: String,
        @SerializedName("rules")
        val rules: Int,
        @SerializedName("scope")
        val scope: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("typeName")
        val typeName: String,
        @SerializedName("unitId")
        val unitId: Int,
        @SerializedName("unitName")
        val unitName: String,
        @SerializedName("updateDate")
        val updateDate: String,
        @SerializedName("updateUserId")
        val updateUserId: Int,
        @SerializedName("userId")
        val userId: Int,
        @SerializedName("value")
        val value: Int,
        @SerializedName("workReport")
        val workReport: Any,
        @SerializedName("year")
        val year: Int
)
