/*
 * Immutable record for one comment entry on a document: its field, comment text, optional
 * signature image and image list, and the names and date strings of handler and creator.
 */
package cn.brilelix.goa.home.doc.model

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class ReadElementItem(
        val fieldName: String = "",
        val signatureImgUri: String? = null,
        val userId: Int = 0,
        val content: String? = null,
        val dealPersonName: String? = null,
        val sendCommentId: Int = 0,
        val activityId: Int = 0,
        val sendDocId: Int = 0,
        val isUseSignatureImg: Boolean = false,
        val field: String? = null,
        val isAgent: Int = 0,
        val dealDate: String? = null,
        val webSignFieldId: String? = null,
        val createPersonName: String? = null,
        val createDate: String? = null,
        val images: List<String>? = null
)
