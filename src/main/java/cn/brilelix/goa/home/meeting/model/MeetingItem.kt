package cn.brilelix.goa.home.meeting.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 会议列表的一行（个人/单位接收、公开、我发起的），也是详情页的入参
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class MeetingItem(
    var meetingId: Int? = null,
    var receiveId: Int? = null,
    var qrCodePath: String? = null,
    var meetingName: String? = null,
    var startTime: String? = null,
    var typeName: String? = null,
    var userName: String? = null,
    var unitName: String? = null,
    var isReply: Int? = null,
    var docId: String? = null,
    var isPublic: Int? = null,
    /** INVALID: 已作废 */
    var meetingStatus: String? = null,
    /** BACK: 已退回 */
    var status: String? = null,
    var isTimeOut: Int? = null,
    var isApprove: Int? = null,
    var type: Int? = null,
    /** 列表里设置：0 单位、1 个人、2 公开/我发起的 */
    var meetingType: Int = 0
) : Parcelable
