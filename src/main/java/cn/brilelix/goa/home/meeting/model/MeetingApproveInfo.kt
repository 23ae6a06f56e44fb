package cn.brilelix.goa.home.meeting.model

import com.google.gson.annotations.SerializedName

/**
 * 会议申请审批对象
 */
data class MeetingApproveInfo(
    @SerializedName("auditId")
    var auditId: Int? = null,
    @SerializedName("auditOpinion")
    var auditOpinion: String? = null,
    @SerializedName("auditOrganId")
    var auditOrganId: Int? = null,
    @SerializedName("auditPersonName")
    var auditPersonName: String? = null,
    @SerializedName("auditStatus")
    var auditStatus: String? = null,
    @SerializedName("auditTime")
    var auditTime: String? = null,
    @SerializedName("auditUserId")
    var auditUserId: Int? = null,
    @SerializedName("createDate")
    var createDate: String? = null,
    @SerializedName("createOrganId")
    var createOrganId: Int? = null,
    @SerializedName("createPersonName")
    var createPersonName: String? = null,
    @SerializedName("createUserId")
    var createUserId: Int? = null,
    @SerializedName("meetingId")
    var meetingId: Int? = null,
    @SerializedName("reason")
    var reason: String? = null,
    @SerializedName("receiveId")
    var receiveId: Int? = null,
    @SerializedName("recordStatus")
    var recordStatus: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("updateDate")
    var updateDate: String? = null,
    @SerializedName("updateUserId")
    var updateUserId: Int? = null
)
