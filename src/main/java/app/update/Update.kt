/*
 * Gson model of the server's version file. Every field has a default, so missing keys keep it, and
 * strict defaults to false, which selects the cancelable update dialog.
 */
package app.update

import com.google.gson.annotations.SerializedName

data class Update(
    @SerializedName("version")
    var version: String? = null,
    @SerializedName("time")
    var time: String? = null,
    @SerializedName("downloadUrl")
    var downloadUrl: String? = null,
    @SerializedName("codeUrl")
    var codeUrl: String? = null,
    @SerializedName("downloadPageUrl")
    var downloadPageUrl: String? = null,
    @SerializedName("desc")
    var desc: String? = null,
    @SerializedName("strict")
    var strict: Boolean = false
)
