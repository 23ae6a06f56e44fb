package app.elbeno.model

import com.google.gson.annotations.SerializedName

/**
 * 党政信息数据
 */
data class DZXXItem(
        @SerializedName("recordId") val recordId: String? = null,
        @SerializedName("magazineName") val magazineName: String? = null,
        @SerializedName("unitName") val unitName: String? = null,
        @SerializedName("noText") val noText: String? = null,
        @SerializedName("publishDate") val publishDate: String? = null,
        @SerializedName("isHistory") val isHistory: Int? = null,
        @SerializedName("fileDownPath") val fileDownPath: String? = null,
        @SerializedName("magazineId") val magazineId: Int = 0,
        @SerializedName("title") val title: String? = null


)
