/*
 * Groups meeting log entries under a named section with an id and time.
 */
package cn.brilelix.goa.home.meeting.model

class MeetingLogSectionItem(
        var name: String? = null,
        var id: Int?,
        var time: String? = null,
        var list: List<MeetingLog>
)
