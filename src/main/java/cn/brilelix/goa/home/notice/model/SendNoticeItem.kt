/*
 * Holds one notice record as it arrives in JSON and is read through Gson, with each property tied
 * by @SerializedName to its exact wire key. The class has no logic of its own. Values go from the
 * parser into read-only properties and leave through the generated accessors, equals, hashCode,
 * toString and copy. Most ids, flags and names arrive as plain strings, including plural-named
 * fields such as uids, mobiles and receiveIds. Nothing here splits those strings, so consumers
 * must parse them themselves. A few ids and counters are Int, and startDate, endDate, createDate,
 * updateDate and replyTime are Long. sendTime is kept as a String, so it cannot be compared
 * numerically with the other time fields without conversion.
 */
package cn.brilelix.goa.home.notice.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin on the JVM also emits a parameterless
 * constructor, and Gson builds the object through it. Any key missing from the JSON keeps its
 * default: null for strings, and 0 or 0L for numbers. A missing numeric key therefore looks the
 * same as a real zero; for example, an absent sendStatus reads as 0. The JSON key "class" maps to
 * className because class is a reserved word in Kotlin. Equality compares all properties, so two
 * records with the same infoId but different sendStatus values are not equal.
 */
data class SendNoticeItem(
        @SerializedName("reason")
        val reason: String? = null,
        @SerializedName("createUserId")
        val createUserId: Int = 0,
        @SerializedName("infoId")
        val infoId: Int = 0,
        @SerializedName("endDate")
        val endDate: Long = 0L,
        @SerializedName("modelId")
        val modelId: String? = null,
        @SerializedName("infoStatus")
        val infoStatus: String? = null,
        @SerializedName("receiveOrganIds")
        val receiveOrganIds: String? = null,
        @SerializedName("meetingId")
        val meetingId: String? = null,
        @SerializedName("userDepartmentIds")
        val userDepartmentIds: String? = null,
        @SerializedName("isShowSendInfo")
        val isShowSendInfo: String? = null,
        @SerializedName("organIds")
        val organIds: String? = null,
        @SerializedName("infoUuid")
        val infoUuid: String? = null,
        @SerializedName("uids")
        val uids: String? = null,
        @SerializedName("mobiles")
        val mobiles: String? = null,
        @SerializedName("auditUnitId")
        val auditUnitId: String? = null,
        @SerializedName("createUid")
        val createUid: String? = null,
        @SerializedName("sealUnitId")
        val sealUnitId: String? = null,
        @SerializedName("sealUserId")
        val sealUserId: String? = null,
        @SerializedName("isExternal")
        val isExternal: Int = 0,
        @SerializedName("baseOrganCode")
        val baseOrganCode: String? = null,
        @SerializedName("updateUserId")
        val updateUserId: String? = null,
        @SerializedName("dns")
        val dns: String? = null,
        @SerializedName("isInvalid")
        val isInvalid: String? = null,
        @SerializedName("receiveNames")
        val receiveNames: String? = null,
        @SerializedName("receiveIds")
        val receiveIds: String? = null,
        @SerializedName("receiveNodeTypes")
        val receiveNodeTypes: String? = null,
        @SerializedName("sendTime")
        val sendTime: String? = null,
        @SerializedName("isByHw")
        val isByHw: String? = null,
        @SerializedName("auditUserId")
        val auditUserId: String? = null,
        @SerializedName("auditUserName")
        val auditUserName: String? = null,
        @SerializedName("hasDoc")
        val hasDoc: String? = null,
        @SerializedName("sealUserName")
        val sealUserName: String? = null,
        @SerializedName("auditOrganId")
        val auditOrganId: String? = null,
        @SerializedName("startDate")
        val startDate: Long = 0L,
        @SerializedName("invalidReason")
        val invalidReason: String? = null,
        @SerializedName("remindType")
        val remindType: String? = null,
        @SerializedName("createUnitId")
        val createUnitId: Int = 0,
        @SerializedName("externalTypes")
        val externalTypes: String? = null,
        @SerializedName("updateDate")
        val updateDate: Long = 0L,
        @SerializedName("createUnitName")
        val createUnitName: String? = null,
        @SerializedName("unitNames")
        val unitNames: String? = null,
        @SerializedName("docId")
        val docId: String? = null,
        @SerializedName("remark")
        val remark: String? = null,
        @SerializedName("noticeTitle")
        val noticeTitle: String? = null,
        @SerializedName("isSendSMS")
        val isSendSMS: String? = null,
        @SerializedName("attachment")
        val attachment: String? = null,
        @SerializedName("createOrganName")
        val createOrganName: String? = null,
        @SerializedName("smsContent")
        val smsContent: String? = null,
        @SerializedName("place")
        val place: String? = null,
        @SerializedName("createPersonName")
        val createPersonName: String? = null,
        @SerializedName("class")
        val className: String? = null,
        @SerializedName("receiveUserIds")
        val receiveUserIds: String? = null,
        @SerializedName("createDate")
        val createDate: Long = 0L,
        @SerializedName("sealOrganId")
        val sealOrganId: String? = null,
        @SerializedName("organNames")
        val organNames: String? = null,
        @SerializedName("hasReplyLimit")
        val hasReplyLimit: Int = 0,
        @SerializedName("receiveUserNames")
        val receiveUserNames: String? = null,
        @SerializedName("noticeType")
        val noticeType: Int = 0,
        @SerializedName("smsDesc")
        val smsDesc: String? = null,
        @SerializedName("receiveScopType")
        val receiveScopType: String? = null,
        @SerializedName("createOrganId")
        val createOrganId: Int = 0,
        @SerializedName("sealStatus")
        val sealStatus: String? = null,
        @SerializedName("replyTime")
        val replyTime: Long = 0L,
        @SerializedName("recordStatus")
        val recordStatus: String? = null,
        @SerializedName("platformCodes")
        val platformCodes: String? = null,
        @SerializedName("receiveOrganNames")
        val receiveOrganNames: String? = null,
        @SerializedName("sendStatus")
        val sendStatus: Int = 0,
        @SerializedName("dn")
        val dn: String? = null
)
