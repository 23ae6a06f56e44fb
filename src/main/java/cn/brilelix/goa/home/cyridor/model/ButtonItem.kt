/*
 * Describes one action button as parsed by Gson, with each property bound to the JSON key named in
 * its SerializedName annotation. Every parameter has a default, so keys missing from the JSON
 * leave nulls, empty strings or a winType of 0.
 */
package cn.brilelix.goa.home.cyridor.model

import com.google.gson.annotations.SerializedName

data class ButtonItem(
    @SerializedName("winWidth")
    val winWidth: String? = null,
    @SerializedName("code")
    val code: String = "",
    @SerializedName("winHeight")
    val winHeight: String? = null,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("icon")
    val icon: String = "",
    @SerializedName("operId")
    val operId: String? = null,
    @SerializedName("winSize")
    val winSize: String = "",
    @SerializedName("href")
    val href: String? = null,
    @SerializedName("scripts")
    val scripts: String? = null,
    @SerializedName("type")
    val type: String = "",
    @SerializedName("winType")
    val winType: Int = 0,
    @SerializedName("desc")
    val desc: String? = null
)
