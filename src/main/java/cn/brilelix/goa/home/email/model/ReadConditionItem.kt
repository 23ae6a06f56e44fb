/*
 * Plain Gson-mapped record for one person's read state, with name, unit, read date and reply text
 * all nullable.
 */
package cn.brilelix.goa.home.email.model

import com.google.gson.annotations.SerializedName

/**
 * isRead and personId are plain ints that default to 0, not booleans.
 */
data class ReadConditionItem(
        @SerializedName("recIsExternalPerson")
        val recIsExternalPerson: Boolean = false,
        @SerializedName("recPersonName")
        val recPersonName: String? = null,
        @SerializedName("recUnitName")
        val recUnitName: String? = null,
        @SerializedName("organizationName")
        val organizationName: String? = null,
        @SerializedName("readDate")
        val readDate: String? = null,
        @SerializedName("isRead")
        val isRead: Int = 0,
        @SerializedName("personId")
        val personId: Int = 0,
        @SerializedName("replyContent")
        val replyContent: String? = null
)
