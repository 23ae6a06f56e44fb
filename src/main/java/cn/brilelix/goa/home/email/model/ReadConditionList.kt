/*
 * Gson maps the JSON data array to items and total to a separate int.
 */
package cn.brilelix.goa.home.email.model

import com.google.gson.annotations.SerializedName

data class ReadConditionList(
        @SerializedName("data")
        val data: List<ReadConditionItem>,
        @SerializedName("total")
        val total: Int = 0

)
