/*
 * Holds one message record as plain mutable fields; every parameter has a default, so an instance
 * can be built with no arguments and then filled in field by field.
 */
package cn.brilelix.goa.home.message.model

class MessageItem(
    var module: String = "",
    var link: String = "",
    var createDateStr: String = "",
    var recOrganId: Int = 0,    //组织机构id
    var title: String = "",
    var receiveId: Int = 0,
    var warnState: String = "",
    var messageStatus: Int = 0,
    var curStep: String = "",
    var sendOrganName: String = "",
    var messageType: Int = 0,
    var sendUserName: String = "",
    var recUserId: Int = 0,   //当前用户id
    var createDate: String = "",
    var messageBusinessType: String = "",
    var newMobileLink: String = "",  //手机端打开链接
    var dueDate: String? = null, //时效日期
    var isInvalid: Int? = null,
    var invalidReason: String? = null  //过期原因
)
