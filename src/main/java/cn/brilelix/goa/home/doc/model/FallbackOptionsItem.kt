/*
 * Holds one option Gson reads from JSON; the mutable checked flag has no annotation but still maps
 * to the key checked, and it stays false when absent.
 */
package cn.brilelix.goa.home.doc.model

import com.google.gson.annotations.SerializedName

data class FallbackOptionsItem(

        @field:SerializedName("handleUserName") val handleUserName: String?,

        @field:SerializedName("activityName") val activityName: String?,

        @field:SerializedName("activityInstId") val activityInstId: Int?,

        var checked: Boolean = false

)
