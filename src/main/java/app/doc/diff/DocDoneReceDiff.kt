package app.doc.diff

import cn.brilelix.goa.home.doc.model.DocDoneReceItem

/** The rows of one page and the next, told apart by taskId. */
class DocDoneReceDiff(oldItems: List<DocDoneReceItem>, newItems: List<DocDoneReceItem>) : KeyDiff<DocDoneReceItem>(oldItems, newItems, { it.taskId })
