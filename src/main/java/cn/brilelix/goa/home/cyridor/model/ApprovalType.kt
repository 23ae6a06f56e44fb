/*
 * Group of approval types: a title and the list under JSON key "public".
 */
package cn.brilelix.goa.home.cyridor.model

import com.google.gson.annotations.SerializedName

class ApprovalType(
    var title: String? = null,
    @SerializedName("public") var `public`: MutableList<ApprovalTypeItem>? = null
)
