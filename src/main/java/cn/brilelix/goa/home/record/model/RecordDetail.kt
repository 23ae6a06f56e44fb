/*
 * Wraps the Wleo object that Gson reads from the JSON key wleo.
 */
package cn.brilelix.goa.home.record.model

import com.google.gson.annotations.SerializedName

data class RecordDetail(
    @SerializedName("wleo")
    val wleo: Wleo
)
