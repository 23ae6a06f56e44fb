package cn.brilelix.goa.home.notice.model

/**
 *  回复状态以及该条回复的时间
 */
class ReplyItem
/**
 * @param replyDesc   回复内容 nullable
 * @param createDate  接受指示时间 nullable
 */
constructor(val replyDesc: String? = null, val createDate: String? = null)
