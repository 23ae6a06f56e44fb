/*
 * Immutable value for one document entry; every property has a default, so an instance can be
 * built from any subset of fields.
 */
package cn.brilelix.goa.home.doc.model

data class DocDoneSendItem(
    val draftDate: String ?= null,
    val docKind: String ?= null,
    val docTitle: String ?= null,
    val procInstId: Int ?= 0,
    val sendDocId: Int  ?= 0,
    val dealTime: String  ?= null,
    val curActivityName: String  ?= null ,
    val curActinstId: Int  ?= 0,
    val sendDocNum: String  ?= null,
    val isHistory: String  ?= null,
    val createPersonName: String  ?= null,
    val taskId: String  ?= null,
    val createDate: String  ?= null
)
