/*
 * Maps one document record from JSON through Gson, each property bound by its field annotation to
 * the same-named key, with dates kept as unparsed strings.
 */
package cn.brilelix.goa.home.doc.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin adds a no-argument constructor, and absent keys leave
 * the ids at 0 and the text fields null.
 */
data class DocUnSendItem(

        @field:SerializedName("recordId") val recordId: Int = 0,

        @field:SerializedName("preAssignee") val preAssignee: String? = null,

        @field:SerializedName("docKind") val docKind: String? = null,

        @field:SerializedName("duedate") val duedate: String? = null,

        @field:SerializedName("sendDocNum") val sendDocNum: String? = null,

        @field:SerializedName("arriveDate") val arriveDate: String? = null,

        @field:SerializedName("name") val name: String? = null,

        @field:SerializedName("prevName") val prevName: String? = null,

        @field:SerializedName("title") val title: String? = null,

        @field:SerializedName("createPersonName") val createPersonName: String? = null,

        @field:SerializedName("taskId") val taskId: Int = 0

)
