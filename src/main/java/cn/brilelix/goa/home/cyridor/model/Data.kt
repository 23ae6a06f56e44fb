/*
 * Maps a JSON object onto twenty-one nullable DataItem properties, each bound by @SerializedName
 * to a key spelled exactly like the property. Every property defaults to null, so a key that is
 * absent or given as JSON null leaves that property null. Callers must null-check each field
 * before reading it.
 */
package cn.brilelix.goa.home.cyridor.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. The
 * annotations fix the JSON keys, so renaming a property leaves its key unchanged.
 */
data class Data(
    @SerializedName("ls_scfj")
    val ls_scfj: DataItem? = null,
    @SerializedName("ls_fzshyj")
    val ls_fzshyj: DataItem? = null,
    @SerializedName("ls_lx")
    val ls_lx: DataItem? = null,
    @SerializedName("ls_bm")
    val ls_bm: DataItem? = null,
    @SerializedName("form_ver")
    val form_ver: DataItem? = null,
    @SerializedName("ls_bmjlshyj")
    val ls_bmjlshyj: DataItem? = null,
    @SerializedName("ls_jsrq")
    val ls_jsrq: DataItem? = null,
    @SerializedName("ls_bmjlshsfty")
    val ls_bmjlshsfty: DataItem? = null,
    @SerializedName("ls_sqr")
    val ls_sqr: DataItem? = null,
    @SerializedName("ls_jssj")
    val ls_jssj: DataItem? = null,
    @SerializedName("ls_ksrq")
    val ls_ksrq: DataItem? = null,
    @SerializedName("ls_kqsqb_id")
    val ls_kqsqb_id: DataItem? = null,
    @SerializedName("ls_fzsfty")
    val ls_fzsfty: DataItem? = null,
    @SerializedName("ls_qjsz")
    val ls_qjsz: DataItem? = null,
    @SerializedName("ls_sy")
    val ls_sy: DataItem? = null,
    @SerializedName("ls_kssj")
    val ls_kssj: DataItem? = null,
    @SerializedName("ls_lsbm")
    val ls_lsbm: DataItem? = null,
    @SerializedName("ls_sqrq")
    val ls_sqrq: DataItem? = null,
    @SerializedName("ls_ysje")
    val ls_ysje: DataItem? = null,
    @SerializedName("ls_bmjlsp")
    val ls_bmjlsp: DataItem? = null,
    @SerializedName("ls_fgldsp")
    val ls_fgldsp: DataItem? = null
)
