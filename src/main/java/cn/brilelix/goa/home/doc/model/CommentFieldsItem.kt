/*
 * Holds one comment field read from Gson JSON: a read element, an optional edit element and hidden
 * inputs.
 */
package cn.brilelix.goa.home.doc.model

import com.google.gson.annotations.SerializedName

/**
 * Only readElement lacks a default, so Kotlin callers must pass it.
 */
data class CommentFieldsItem(

    @field:SerializedName("editElement")
    val editElement: DocEditElement? = null,

    @field:SerializedName("fieldRightType")
    val fieldRightType: String? = null,

    @field:SerializedName("readElement")
    val readElement: ReadElement,

    @field:SerializedName("label")
    val label: String? = null,

    @field:SerializedName("hiddenElements")
    val hiddenElements: List<HiddenListItem>? = null
)
