package cn.brilelix.goa.home.meeting.model

import com.google.gson.annotations.SerializedName

/**
 *@description 会议用户反馈信息
 */
data class FeedUser(
        @SerializedName(value = "backDesc") var backDesc: String? = null,//退回描述
        @SerializedName(value = "createDate") var createDate: String? = null,//创建时间
        @SerializedName(value = "createOrganId") var createOrganId: Int? = null,//创建的部门ID
        @SerializedName(value = "createUserId") var createUserId: Int? = null,//创建人ID
        @SerializedName(value = "headSendId") var headSendId: Int? = null,
        @SerializedName(value = "isApprove") var isApprove: Int? = null,//是否需要审核
        @SerializedName(value = "isForward") var isForward: Int? = null,//是否转发
        @SerializedName(value = "isGo") var isGo: Int? = null,//是否出席
        @SerializedName(value = "isIn") var isIn: Int? = null,
        @SerializedName(value = "isLeave") var isLeave: Int? = null,//是否请假
        @SerializedName(value = "isReply") var isReply: Int? = null,//是否需要回执
        @SerializedName(value = "isReplyMeet") var isReplyMeet: Int? = null,
        @SerializedName(value = "leaveContent") var leaveContent: String? = null,//请假内容
        @SerializedName(value = "meetingId") var meetingId: Int? = null,//会议ID
        @SerializedName(value = "mobile") var mobile: String? = null,//手机号
        @SerializedName(value = "noGoContent") var noGoContent: String? = null,//不出席理由
        @SerializedName(value = "originalId") var originalId: Int? = null,
        @SerializedName(value = "readTime") var readTime: String? = null,//阅读时间
        @SerializedName(value = "readUserName") var readUserName: String? = null,//阅读人员中文名
        @SerializedName(value = "readUserOrgan") var readUserOrgan: String? = null,//阅读部门中文名
        @SerializedName(value = "receiveId") var receiveId: Int? = null,//接收ID
        @SerializedName(value = "receiveOrganId") var receiveOrganId: Int? = null,//被接收的部门ID
        @SerializedName(value = "receiveOrganName") var receiveOrganName: String? = null,//被接收的部门名称
        @SerializedName(value = "receiveType") var receiveType: Int? = null,//接收类型
        @SerializedName(value = "receiveUnitId") var receiveUnitId: String? = null,//被接收的单位ID
        @SerializedName(value = "receiveUnitName") var receiveUnitName: String? = null,//被接收的单位名称
        @SerializedName(value = "receiveUserId") var receiveUserId: Int? = null,//被接收人ID
        @SerializedName(value = "receiveUserName") var receiveUserName: String? = null,//被接收人中文名
        @SerializedName(value = "receptUserList") var receptUserList: List<String>? = null,//接收回执的人员
        @SerializedName(value = "recordStatus") var recordStatus: String? = null,
        @SerializedName(value = "status") var status: String? = null,//状态
        @SerializedName(value = "type") var type: Int? = null,
        @SerializedName(value = "updateDate") var updateDate: String? = null,//更新时间
        @SerializedName(value = "updateUserId") var updateUserId: Int? = null//更新人ID
)
