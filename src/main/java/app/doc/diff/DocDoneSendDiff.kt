package app.doc.diff

import cn.brilelix.goa.home.doc.model.DocDoneSendItem

/** The rows of one page and the next, told apart by taskId. */
class DocDoneSendDiff(oldItems: List<DocDoneSendItem>, newItems: List<DocDoneSendItem>) : KeyDiff<DocDoneSendItem>(oldItems, newItems, { it.taskId })
