/*
 * Gson model for one meeting log entry. Every field is nullable with a null default, so keys
 * missing from the JSON stay null. Each SerializedName matches its property name, which keeps the
 * JSON mapping if a property is renamed. Dates are kept as raw strings.
 */
package cn.brilelix.goa.home.meeting.model

import com.google.gson.annotations.SerializedName

data class MeetingLog(
        @SerializedName("createDate")
        var createDate: String? = null,
        @SerializedName("createOrganId")
        var createOrganId: Int? = null,
        @SerializedName("createPersonName")
        var createPersonName: String? = null,
        @SerializedName("createUserId")
        var createUserId: Int? = null,
        @SerializedName("description")
        var description: String? = null,
        @SerializedName("id")
        var id: Int? = null,
        @SerializedName("meetingId")
        var meetingId: Int? = null,
        @SerializedName("operation")
        var operation: String? = null,
        @SerializedName("reason")
        var reason: String? = null,
        @SerializedName("recordStatus")
        var recordStatus: String? = null,
        @SerializedName("type")
        var type: String? = null,
        @SerializedName("updateDate")
        var updateDate: String? = null,
        @SerializedName("updateUserId")
        var updateUserId: Int? = null
)
