package app.doc.diff

import cn.brilelix.goa.home.doc.model.DocUnSendItem

/** The rows of one page and the next, told apart by taskId. */
class DocUnSendDiff(oldItems: List<DocUnSendItem>, newItems: List<DocUnSendItem>) : KeyDiff<DocUnSendItem>(oldItems, newItems, { it.taskId })
