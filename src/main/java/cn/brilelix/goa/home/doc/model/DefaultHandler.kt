package cn.brilelix.goa.home.doc.model

/**
 * 默认处理人数据模型
 */
data class DefaultHandler(
    /**
     * 人员
     */
    val receiver: List<ReceiverItem>?,
    /**
     * 环节
     */
    val nextActivity: DefaultHandlerActivity?
)
