package app.doc.diff

import cn.brilelix.goa.home.doc.model.DocUnReceItem

/** The rows of one page and the next, told apart by taskId. */
class DocUnReceDiff(oldItems: List<DocUnReceItem>, newItems: List<DocUnReceItem>) : KeyDiff<DocUnReceItem>(oldItems, newItems, { it.taskId })
