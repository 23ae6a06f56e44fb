/*
 * Holds a form payload parsed by Gson: form, record and activity ids, the current comment text, a
 * Data object and the comment field name.
 */
package cn.brilelix.goa.home.cyridor.model

import com.google.gson.annotations.SerializedName

/**
 * All properties are read-only, nullable and default to null, so absent keys stay null.
 */
data class FormDataContent(

        @field:SerializedName("formId")
        val formId: Int? = null,

        @field:SerializedName("recordId")
        val recordId: Int? = null,

        @field:SerializedName("activityId")
        val activityId: Int? = null,

        @field:SerializedName("curCommentContent")
        val curCommentContent: String? = null,

        @field:SerializedName("data")
        val data: Data? = null,

        @field:SerializedName("commentField")
        val commentField: String? = null
)
