package cn.brilelix.goa.home.doc.model

/**
 * @param	sendUnitName		接收单位
 * @param	mainBodyId		    document id
 * @param   sendDate            发送时间
 * @param   lastFinishDate      completion time
 * @param   sendDocNum          document number
 * @param   docTitle            Document title
 * @param	attachList		    附件列表
 */
data class DocSignDetail (val sendUnitName:String? = null,
                     val mainBodyId:String? = null,
                     val mainBodyUri:String? = null,
                     val sendDate:String? = null,
                     val lastFinishDate:String? = null,
                     val sendDocNum:String? = null,
                     val docTitle:String? = null,
                     val attachList:List<FilesItem>?,
                     val status:String? = null
)
