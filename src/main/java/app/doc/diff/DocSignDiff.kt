package app.doc.diff

import cn.brilelix.goa.home.doc.model.DocSignItem

/** The rows of one page and the next, told apart by receiveDocumentId. */
class DocSignDiff(oldItems: List<DocSignItem>, newItems: List<DocSignItem>) : KeyDiff<DocSignItem>(oldItems, newItems, { it.receiveDocumentId })
