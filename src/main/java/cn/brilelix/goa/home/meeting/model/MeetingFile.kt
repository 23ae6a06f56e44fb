/*
 * Holds one meeting record as Gson maps it from JSON. Each property is bound to its JSON key
 * through @SerializedName, and the nested arrays become lists of FilesItem and MeetingThing. Every
 * field is nullable with a null default, so a key missing from the payload leaves its property
 * null.
 */
package cn.brilelix.goa.home.meeting.model

import cn.brilelix.goa.home.doc.model.FilesItem

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor that
 * reflective mappers such as Gson can use. The annotations pin each JSON key, so renaming a
 * property keeps its wire name.
 */
data class MeetingFile(
    @SerializedName("attachments")
    var attachments: String? = null,
    @SerializedName("attendPerson")
    var attendPerson: String? = null,
    @SerializedName("attendUnitNames")
    var attendUnitNames: String? = null,
    @SerializedName("endTime")
    var endTime: String? = null,
    @SerializedName("exAttendUnit")
    var exAttendUnit: String? = null,
    @SerializedName("exReportPerson")
    var exReportPerson: String? = null,
    @SerializedName("exReportUnit")
    var exReportUnit: String? = null,
    @SerializedName("issueId")
    var issueId: Int? = null,
    @SerializedName("meetingId")
    var meetingId: Int? = null,
    @SerializedName("meetingUuId")
    var meetingUuId: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("receiveAttUnit")
    var receiveAttUnit: String? = null,
    @SerializedName("receiveOrgan")
    var receiveOrgan: String? = null,
    @SerializedName("receiveRepUnit")
    var receiveRepUnit: String? = null,
    @SerializedName("reportOrgan")
    var reportOrgan: String? = null,
    @SerializedName("reportPerson")
    var reportPerson: String? = null,
    @SerializedName("reportUnitNames")
    var reportUnitNames: String? = null,
    @SerializedName("reportUser")
    var reportUser: String? = null,
    @SerializedName("startTime")
    var startTime: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("fileList")
    var fileList: List<FilesItem>? = null,
    @SerializedName("resolution")
    var resolution: List<MeetingThing>? = null
)
