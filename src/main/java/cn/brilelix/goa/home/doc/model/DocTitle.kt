/*
 * A form field with label, right type, edit, read and hidden elements.
 */
package cn.brilelix.goa.home.doc.model

import com.google.gson.annotations.SerializedName

data class DocTitle(
    @field:SerializedName("editElement")
    val editElement: DocEditElement? = null,
    @field:SerializedName("fieldRightType")
    val fieldRightType: String? = null,
    @field:SerializedName("readElement")
    val readElement: ReadElement? = null,
    @field:SerializedName("label")
    val label: String? = null,
    @field:SerializedName("hiddenElements")
    val hiddenElements: List<HiddenListItem>?=null
)
