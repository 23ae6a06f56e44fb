/*
 * Immutable value for one document entry; every property has a default, so an instance can be
 * built from any subset of fields.
 */
package cn.brilelix.goa.home.doc.model

data class DocDoneSignItem(
    val sendUnitName: String?= "" ,
    val sendDate: String ?= "" ,
    val lastFinishDate: String ?= "" ,
    val isManulRegister: Int  ?= 0 ,
    val docTitle: String  ?= "",
    val isDepart: String  ?= "",
    val procInstId: Int  = 0,
    val docNo: String  ?= "" ,
    val docTypeName: String  ?= "",
    val curStep: String = "",
    val dealTime: String = "",
    val processId: Int  = 0,
    val curActinstId: Int  = 0,
    val sendDocNum: String = "",
    val isHistory: String ?= "",
    val receiveDocumentId: String = "",
    val taskId: String ?= "",
    val createDate: String  ?= "",
)
