/*
 * Holds one meeting issue record read from JSON through Gson field names, and turns it into
 * labelled display rows. getInfos builds a fresh ordered list of MeetingInfo rows from the current
 * field values: name, issue units, attending units, report time, materials and confirmed items.
 * The last two rows also carry issueId as a string and a type constant, TYPE_FILES or TYPE_THINGS,
 * which a consumer can use to tell them apart from the plain text rows.
 */
package cn.brilelix.goa.home.meeting.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so a JSON key that is absent stays null.
 */
data class IssueItem(
    @SerializedName("attendPerson")
    var attendPerson: String? = null,
    @SerializedName("attendUnitNames")
    var attendUnitNames: String? = null,
    @SerializedName("createDate")
    var createDate: String? = null,
    @SerializedName("createOrganId")
    var createOrganId: Int? = null,
    @SerializedName("createUserId")
    var createUserId: Int? = null,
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
    @SerializedName("mrCount")
    var mrCount: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("recordStatus")
    var recordStatus: String? = null,
    @SerializedName("reportOrgan")
    var reportOrgan: String? = null,
    @SerializedName("reportPerson")
    var reportPerson: String? = null,
    @SerializedName("reportUnitNames")
    var reportUnitNames: String? = null,
    @SerializedName("startTime")
    var startTime: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("updateDate")
    var updateDate: String? = null,
    @SerializedName("updateUserId")
    var updateUserId: Int? = null
) {
    fun getInfos(): MutableList<MeetingInfo> {
        val infos = mutableListOf<MeetingInfo>()
        infos.add(MeetingInfo("议题名称", name))
        var itemUnit = ""
        // The issue-unit row depends on reportUnitNames and the attending row on attendUnitNames.
        // When that name is null or blank the row is empty, even if exReportUnit or exAttendUnit is set.
        if (!reportUnitNames.isNullOrBlank()) {
            // The comma is added before the extra unit is checked, so reportUnitNames "A" with no
            // extra unit gives "A,", and with "B" gives "A,B".
            itemUnit += reportUnitNames + ","
            // A blank exReportUnit, such as "  ", is treated as absent, so only the trailing comma
            // remains.
            itemUnit += "" + if (exReportUnit.isNullOrBlank()) {
                ""
            } else {
                exReportUnit
            }

        }
        infos.add(MeetingInfo("议题单位", itemUnit))
        // The attending-units row follows the same rule: attendUnitNames "A" with exAttendUnit "C"
        // gives "A,C".
        var lxUnit = ""
        if (!attendUnitNames.isNullOrBlank()) {
            lxUnit += attendUnitNames + ","
            lxUnit += "" + if (exAttendUnit.isNullOrBlank()) {
                ""
            } else {
                exAttendUnit
            }

        }

        infos.add(MeetingInfo("列席单位", lxUnit))

        // 汇报时间
        infos.add(MeetingInfo("汇报时间", "${startTime} - ${endTime}"))

        // 汇报材料
        infos.add(MeetingInfo("汇报材料", "材料", issueId.toString(), TYPE_FILES))

        // 议题确定事项
        infos.add(MeetingInfo("议题确定事项", "${mrCount} 个", issueId.toString(), TYPE_THINGS))

        // The list always holds six rows in a fixed order. The time row joins startTime and
        // endTime with " - ", for example "09:00 - 10:00". The confirmed-items row shows mrCount
        // followed by a counter word, so 3 gives "3 个".
        return infos
    }
}
