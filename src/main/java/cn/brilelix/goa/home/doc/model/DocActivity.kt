/*
 * Holds one activity record that Gson reads from JSON, with each property bound to the JSON key of
 * the same spelling. It has no logic of its own. As a data class, it gets generated equals,
 * hashCode, toString, copy and component functions over these properties.
 */
package cn.brilelix.goa.home.doc.model

import com.google.gson.annotations.SerializedName

data class DocActivity(
    @SerializedName("participation")
    val participation: String? = null,
    @SerializedName("aheadTime")
    val aheadTime: String? = null,
    @SerializedName("assigneeOrgId")
    val assigneeOrgId: String? = null,
    @SerializedName("assigneeUnitId")
    val assigneeUnitId: String? = null,
    @SerializedName("hasTransact")
    val hasTransact: Int?,
    @SerializedName("limitDay")
    val limitDay: String? = null,
    @SerializedName("assigneeOrgName")
    val assigneeOrgName: String? = null,
    @SerializedName("assigneeUnitName")
    val assigneeUnitName: String? = null,
    @SerializedName("createOrgid")
    val createOrgid: String? = null,
    @SerializedName("gatewayType")
    val gatewayType: String? = null,
    @SerializedName("limitAhead")
    val limitAhead: Boolean?,
    @SerializedName("assigneeName")
    val assigneeName: String? = null,
    @SerializedName("processId")
    val processId: Int?,
    @SerializedName("canAutoToOwner")
    val canAutoToOwner: Int?,
    @SerializedName("commentType")
    val commentType: String? = null,
    @SerializedName("isCriticalActivity")
    val isCriticalActivity: Boolean?,
    @SerializedName("expValue")
    val expValue: String? = null,
    @SerializedName("canAgent")
    val canAgent: Int?,
    @SerializedName("elementId")
    val elementId: Int?,
    @SerializedName("formId")
    val formId: String? = null,
    @SerializedName("formType")
    val formType: String? = null,
    @SerializedName("createUserid")
    val createUserid: String? = null,
    @SerializedName("fullClassName")
    val fullClassName: String? = null,
    @SerializedName("canPeriodicAgent")
    val canPeriodicAgent: Int?,
    @SerializedName("previousActivityId")
    val previousActivityId: Int?,
    @SerializedName("eventType")
    val eventType: String? = null,
    @SerializedName("expDesc")
    val expDesc: String? = null,
    @SerializedName("assigneeId")
    val assigneeId: String? = null,
    @SerializedName("transactType")
    val transactType: String? = null,
    @SerializedName("transactScope")
    val transactScope: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("formHref")
    val formHref: String? = null,
    @SerializedName("isLimit")
    val isLimit: Boolean = false,
    @SerializedName("category")
    val category: String? = null,
    @SerializedName("activityType")
    val activityType: String? = null,
    @SerializedName("fallbackSet")
    val fallbackSet: String? = null


)
