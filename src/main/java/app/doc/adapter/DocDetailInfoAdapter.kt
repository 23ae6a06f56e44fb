/*
 * Binds a fixed three-row header of label/value pairs for a document's details. Each row's label
 * depends on its position and on sendMode, and its value comes from the element at the same index
 * in elements. The key and value views come from DocDetailAdapter.FieldViewHolder. A tap on a row
 * passes the holder, the tapped view and the position to the registered listener.
 */
package app.doc.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import cn.brilelix.goa.home.doc.model.DocEditElement
import cn.brilelix.oa.R

/**
 * 公文详情信息Adapter
 */
class DocDetailInfoAdapter(private val context: Context,
                           private val elements: List<DocEditElement>?,
                           private val sendMode: Boolean) : RecyclerView.Adapter<DocDetailAdapter.FieldViewHolder>() {
    /**
     * Set only through setOnItemClickListener; while it is null, row taps do nothing.
     */
    var itemClickListener: OnItemClickListener? = null
        private set

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    override fun onBindViewHolder(holder: DocDetailAdapter.FieldViewHolder, position: Int) {
        when (position) {
            0 -> holder.key.text = if (sendMode) "机关代字" else "收文类型"
            1 -> holder.key.text = if (sendMode) "年份" else "年份"
            2 -> holder.key.text = if (sendMode) "文号" else "收文号"
        }
        if (elements != null) {
            // When elements is non-null it must hold at least three entries, because the row count
            // is fixed at three and each row reads elements[position].
            when (elements[position]?.attribute?.type) {
                // A null type leaves the value view's text untouched.
                null -> {
                }
                "select" ->
                    elements[position].dataList?.let {
                        // Every checked item overwrites the text, so if several are checked the
                        // last one shown is the last checked in dataList.
                        for (item in it) {
                            if (item.isChecked) {
                                holder.value.text = item.text
                            }
                        }
                    }
                else ->
                    when (elements[position].attribute?.validModel?.validType) {
                        null -> {
                        }
                        "number" -> elements[position].dataInt?.let { holder.value.text = it.toLong().toString() }
                        else -> holder.value.text = elements[position].dataString ?: ""
                    }
            }
        }
        // 设置监听
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClicked(holder, it, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocDetailAdapter.FieldViewHolder {
        return DocDetailAdapter.FieldViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_doc_detail_info, parent, false))
    }

    override fun getItemCount(): Int {
        // Always three rows, whatever the size of elements.
        return 3
    }

}
