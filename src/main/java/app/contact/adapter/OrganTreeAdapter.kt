/*
 * Draws a fixed three-row organisation-tree preview: it has no data source, and each row's look
 * depends only on its position. Each row indents 15dp per level by shifting either its
 * OrganTreeView or its content container.
 */
package app.contact.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common2.ScreenUtils
import cn.brilelix.goa.contact.views.OrganTreeView
import cn.brilelix.oa.R

class OrganTreeAdapter(private val context: Context) : RecyclerView.Adapter<OrganTreeAdapter.OrganTreeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganTreeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_orgin_tree, parent, false)
        return OrganTreeViewHolder(view)
    }

    /**
     * With the fixed count of 3, position 0 shows the tree view's bitmap and position 2 hides its
     * bottom line.
     */
    override fun onBindViewHolder(holder: OrganTreeViewHolder, position: Int) {
        if (position == 0) {
            holder.organTreeView.showBitmap()
        }
        if (position == itemCount - 1) {
            holder.organTreeView.hideBottomLine()
        }
        // Rows 0 and 1 shift the whole tree view, by 0dp and 15dp. Row 2 instead shifts only its
        // content by 30dp, which leaves its tree view in place.
        if (position == 0 || position == 1) {
            holder.organTreeView.translationX = ScreenUtils.dpToPx(context, 15).toFloat() * position
        } else {
            holder.content.translationX = ScreenUtils.dpToPx(context, 15).toFloat() * position
        }
    }

    /**
     * The row count is fixed and does not depend on any data.
     */
    override fun getItemCount(): Int {
        return 3
    }

    class OrganTreeViewHolder(itemView: View ): RecyclerView.ViewHolder(itemView) {
        val content: RelativeLayout
        val organTreeView: OrganTreeView

        init {
            val nameView: TextView = itemView.findViewById(R.id.name)
            content = itemView.findViewById(R.id.content)
            organTreeView = itemView.findViewById(R.id.organTreeView)
        }
    }
}
