/*
 * Holds one process form record read from JSON through Gson, with each property bound to the JSON
 * key of the same name.
 */
package cn.brilelix.goa.home.cyridor.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which Gson can
 * use to leave absent keys at 0 or an empty string. Only formSerialValue is nullable, and both
 * dates stay unparsed strings.
 */
data class ProcessForm(
    @SerializedName("formId") val formId: Int = 0,
    @SerializedName("createUnitId") val createUnitId: Int = 0,
    @SerializedName("formVer") val formVer: Int = 0,
    @SerializedName("formSerialValue") val formSerialValue: String? = null,
    @SerializedName("createUserId") val createUserId: Int = 0,
    @SerializedName("updateDate") val updateDate: String = "",
    @SerializedName("moduleCode") val moduleCode: String = "",
    @SerializedName("updateUserId") val updateUserId: Int = 0,
    @SerializedName("procInstId") val procInstId: Int = 0,
    @SerializedName("createOrganId") val createOrganId: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("recordId") val recordId: Int = 0,
    @SerializedName("mainBodyId") val mainBodyId: String = "",
    @SerializedName("curActivityName") val curActivityName: String = "",
    @SerializedName("processId") val processId: Int = 0,
    @SerializedName("curActinstId") val curActinstId: Int = 0,
    @SerializedName("processFormId") val processFormId: Int = 0,
    @SerializedName("formStatus") val formStatus: Int = 0,
    @SerializedName("createPersonName") val createPersonName: String = "",
    @SerializedName("createDate") val createDate: String = ""
)
