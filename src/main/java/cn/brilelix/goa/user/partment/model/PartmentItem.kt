/*
 * Holds one record that Gson maps to and from JSON, with each annotated property bound to its JSON
 * key, plus a changeable selected flag.
 */
package cn.brilelix.goa.user.partment.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and keys absent from the
 * JSON keep these defaults; selected is the only var, so it can change after parsing, and Gson
 * uses its field name.
 */
data class PartmentItem(
        @SerializedName("unitName")
        val unitName: String = "",
        @SerializedName("isPluralistic")
        val isPluralistic: Boolean = false,
        @SerializedName("signatureImgUri")
        val signatureImgUri: String? = null,
        @SerializedName("userId")
        val userId: Int = 0,
        @SerializedName("token")
        val token: String? = null,
        @SerializedName("personName")
        val personName: String = "",
        @SerializedName("uid")
        val uid: String = "",
        @SerializedName("organName")
        val organName: String = "",
        @SerializedName("coreMail")
        val coreMail: String = "",
        @SerializedName("isUseSignatureImg")
        val isUseSignatureImg: Boolean = false,
        @SerializedName("organId")
        val organId: Int = 0,
        @SerializedName("unitId")
        val unitId: Int = 0,
        @SerializedName("personId")
        val personId: Int = 0,
        @SerializedName("status")
        val status: String = "",
        var selected: Boolean = false
)
