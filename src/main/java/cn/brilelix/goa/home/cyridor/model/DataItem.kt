/*
 * Holds one form field as parsed from JSON by Gson: its name, value and display text, its options
 * and default, hidden name and value, display and value types, and its list of comments. Each
 * property is bound to the JSON key of the same name through SerializedName on its backing field.
 * Only fieldValue and commentInfos are var, so they can be changed after parsing.
 */
package cn.brilelix.goa.home.cyridor.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor, and keys missing from
 * the JSON keep these defaults: null, or false for readOnly.
 */
data class DataItem(

        @field:SerializedName("fieldName")
        val fieldName: String? = null,

        @field:SerializedName("fieldOptions")
        val fieldOptions: String? = null,

        @field:SerializedName("fieldValueText")
        val fieldValueText: String? = null,

        @field:SerializedName("fieldDefault")
        val fieldDefault: String? = null,

        @field:SerializedName("readOnly")
        val readOnly: Boolean = false,

        @field:SerializedName("hiddenValue")
        val hiddenValue: String? = null,

        @field:SerializedName("fieldValueName")
        val fieldValueName: String? = null,

        @field:SerializedName("fieldValue")
        var fieldValue: String? = null,

        @field:SerializedName("commentInfos")
        var commentInfos: List<CommentInfoItem>? = null,

        @field:SerializedName("hiddenName")
        val hiddenName: String? = null,

        @field:SerializedName("fieldIndex")
        val fieldIndex: Int? = null,

        @field:SerializedName("valueType")
        val valueType: String? = null,

        @field:SerializedName("showType")
        val showType: String? = null,

        @field:SerializedName("fieldShowType")
        val fieldShowType: String? = null,

        @field:SerializedName("disabled")
        val disabled: Boolean? = null,

        @field:SerializedName("fieldValueType")
        val fieldValueType: String? = null,

        @field:SerializedName("commentReadOnly")
        val commentReadOnly: Boolean? = null
)
