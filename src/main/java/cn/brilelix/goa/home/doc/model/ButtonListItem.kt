/*
 * Describes one button entry that Gson parses from JSON, mapping each key named in SerializedName
 * onto a read-only property.
 */
package cn.brilelix.goa.home.doc.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an instance can be built with no arguments; unset strings stay
 * null, and operId and winType stay 0.
 */
data class ButtonListItem(

    @field:SerializedName("winWidth")
    val winWidth: String? = null,

    @field:SerializedName("code")
    val code: String? = null,

    @field:SerializedName("winHeight")
    val winHeight: String? = null,

    @field:SerializedName("name")
    val name: String? = null,

    @field:SerializedName("icon")
    val icon: String? = null,

    @field:SerializedName("operId")
    val operId: Int = 0,

    @field:SerializedName("winSize")
    val winSize: String? = null,

    @field:SerializedName("href")
    val href: String? = null,

    @field:SerializedName("scripts")
    val scripts: String? = null,

    @field:SerializedName("type")
    val type: String? = null,

    @field:SerializedName("winType")
    val winType: Int = 0,

    @field:SerializedName("desc")
    val desc: String? = null
)
