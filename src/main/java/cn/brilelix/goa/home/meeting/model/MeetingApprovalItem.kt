package cn.brilelix.goa.home.meeting.model

import com.google.gson.annotations.SerializedName

/**
 * 待审批/其他状态会议item
 */
data class MeetingApprovalItem(
        @SerializedName("auditId")
        var auditId: Int? = null,
        @SerializedName("auditStatus")
        var auditStatus: String? = null,
        @SerializedName("auditTime")
        var auditTime: String? = null,
        //会议创建时间
        @SerializedName("createDate")
        var createDate: String? = null,
        //会议创建人
        @SerializedName("createPersonName")
        var createPersonName: String? = null,
        //会议id
        @SerializedName("meetingId")
        var meetingId: Int? = null,
        //会议名称
        @SerializedName("meetingName")
        var meetingName: String? = null,
        //会议uuid
        @SerializedName("meetingUuId")
        var meetingUuId: String? = null,
        @SerializedName("receiveId")
        var receiveId: Int? = null,
        @SerializedName("type")
        var type: String? = null,
        @SerializedName("typeId")
        var typeId: Int? = null,
        //会议类别名称
        @SerializedName("typeName")
        var typeName: String? = null,
        @SerializedName("unitName")
        var unitName: String? = null,
        //二维码图片路径
        @SerializedName("qrCodePath")
        var qrCodePath: String? = null
)
