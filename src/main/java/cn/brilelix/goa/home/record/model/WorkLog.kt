/*
 * Holds one work-log entry as Gson maps it from JSON keys of the same names. Here criticismStatus
 * is an Int, whereas Wleo declares it a String.
 */
package cn.brilelix.goa.home.record.model

import com.google.gson.annotations.SerializedName

data class WorkLog(
        @SerializedName("title")
        val title: String,
        @SerializedName("wlId")
        val wlId: Int,
        @SerializedName("criticismStatus")
        val criticismStatus: Int,
        @SerializedName("createDate")
        val createDate: String,
        @SerializedName("userName")
        val userName: String
)
