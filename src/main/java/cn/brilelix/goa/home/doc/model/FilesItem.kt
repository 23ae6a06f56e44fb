/*
 * A FastAdapter list row for one attached file: it carries the file's metadata and shows it in the
 * list. The adapter inflates the row from layoutRes, tells rows apart by type and wraps the view
 * with getViewHolder. bindView then labels the row by its position, shows fileName and opens a
 * quick preview of uri when tapped.
 */
package cn.brilelix.goa.home.doc.model

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import app.ui.file.openQuickPreview
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R

data class FilesItem(
    val statusDate: String? = null,
    val createUserId: Int = 0,
    val updateDate: String = "",
    val fileName: String? = null,
    val fileIndex: Int = 0,
    val updateUserId: Int = 0,
    val createOrganId: Int = 0,
    val suffix: String? = null,
    val uri: String = "",
    val version: Int = 0,
    val caseType: String = "",
    val unit: String = "",
    val fileSize: Number = 0,
    val caseId: Int = 0,
    val createPersonName: String = "",
    val createDate: String = "",
    val fileId: Int = 0,
    val status: Int = 0,
    val filePath: String? = null
) : AbstractItem<FilesItem.ViewHolder>() {

    override val type: Int
        get() = R.id.item_doc_detail_file

    override val layoutRes: Int
        get() = R.layout.item_doc_detail_file

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<FilesItem>(view) {

        val key = itemView.findViewById<TextView>(R.id.key)
        val value = itemView.findViewById<TintTextView>(R.id.value)

        @SuppressLint("SetTextI18n")
        override fun bindView(item: FilesItem, payloads: List<Any>) {
            // The label number is one-based and follows list position, not fileIndex: the row at
            // layoutPosition 0 reads 附件1.
            key.text = "附件${layoutPosition + 1}"
            value.text = item.fileName
            // The listener is replaced on each bind, so a recycled row always previews the item
            // last bound to it.
            itemView.setOnClickListener {
                openQuickPreview(it.context, item.uri, item.fileName)
            }
        }

        /**
         * Nothing is cleared here; text and listener stay until the next bind.
         */
        override fun unbindView(item: FilesItem) {
        }
    }
}
