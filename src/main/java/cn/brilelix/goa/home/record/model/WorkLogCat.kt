/*
 * Pairs a category title with its wlcId, which Gson fills from the matching JSON keys.
 */
package cn.brilelix.goa.home.record.model

import com.google.gson.annotations.SerializedName

data class WorkLogCat(
        @SerializedName("title")
        val title: String,
        @SerializedName("wlcId")
        val wlcId: Int
)
