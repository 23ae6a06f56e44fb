/*
 * Holds a menu entry's code, title and url, all nullable, which Gson maps from the matching JSON
 * keys.
 */
package cn.brilelix.goa.home.meeting.model

import com.google.gson.annotations.SerializedName

data class MeetingMenu(@SerializedName("code") var code: String? = null,
                       @SerializedName("title")var title: String? = null,
                       @SerializedName("url")var url: String? = null)
