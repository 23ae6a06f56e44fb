/*
 * Gson-mapped record of createPerson and createDate strings, each defaulting to an empty string.
 */
package cn.brilelix.goa.home.cyridor.model

import com.google.gson.annotations.SerializedName

data class CommentInfoItem(
    @SerializedName("createPerson")
    val createPerson: String = "",
    @SerializedName("createDate")
    val createDate: String = ""
)
