/*
 * Gson fills data and dataType from JSON keys of the same names. dataString, dataInt and dataList
 * are extra typed slots.
 */
package cn.brilelix.goa.home.doc.model

import com.google.gson.annotations.SerializedName

data class ReadElement(
        @SerializedName("data")
        val data: Any?,
        var dataString: String? = null,
        var dataInt: Long?,
        var dataList: List<ReadElementItem>?,

        @SerializedName("dataType")
        val dataType: String? = null
)
