/*
 * Holds one list entry as parsed from the server's JSON, and each property is bound to its JSON
 * key by Gson's SerializedName annotation, so a Kotlin property can be renamed without breaking
 * parsing. ZWJBListFragment adds whole pages of these to the list its adapter draws from.
 */
package app.welvolia.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so a key missing from the JSON stays null and
 * readers must null-check each field. Identifier types are mixed: createUnitId and receiveId are
 * Int, while receiveUnitId and contentRecordId are String. Dates stay as raw strings and are not
 * parsed.
 */
data class ZWJBItem(
    @SerializedName("createUnitId")
    val createUnitId: Int? = null,
    @SerializedName("readStatus")
    val readStatus: Int? = null,
    @SerializedName("attachIds")
    val attachIds: String? = null,
    @SerializedName("createUserId")
    val createUserId: Int? = null,
    @SerializedName("updateDate")
    val updateDate: String? = null,
    @SerializedName("serialnum")
    val serialnum: Int? = null,
    @SerializedName("createUnitName")
    val createUnitName: String? = null,
    @SerializedName("msgUuid")
    val msgUuid: String? = null,
    @SerializedName("catelogUuid")
    val catelogUuid: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("receiveUserId")
    val receiveUserId: Int? = null,
    @SerializedName("receiveUnitId")
    val receiveUnitId: String? = null,
    @SerializedName("createDate")
    val createDate: String? = null,
    @SerializedName("readerStatus")
    val readerStatus: Int? = null,
    @SerializedName("receiveOrganName")
    val receiveOrganName: String? = null,
    @SerializedName("updateUserId")
    val updateUserId: Int? = null,
    @SerializedName("filePath")
    val filePath: String? = null,
    @SerializedName("createOrganId")
    val createOrganId: Int? = null,
    @SerializedName("receiveUserName")
    val receiveUserName: String? = null,
    @SerializedName("receiveId")
    val receiveId: Int? = null,
    @SerializedName("messageStatus")
    val messageStatus: Int? = null,
    @SerializedName("baseOrgCode")
    val baseOrgCode: String? = null,
    @SerializedName("receiveUnitName")
    val receiveUnitName: String? = null,
    @SerializedName("contentRecordId")
    val contentRecordId: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("catelogName")
    val catelogName: String? = null,
    @SerializedName("receiveOrganId")
    val receiveOrganId: Int? = null,
    @SerializedName("invalidReason")
    val invalidReason: String? = null
)
