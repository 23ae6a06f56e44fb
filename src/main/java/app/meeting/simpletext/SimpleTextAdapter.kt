/*
 * Shows a list of plain strings in a RecyclerView, one item_simple_text row each, with the text
 * set into its name view. ListAdapter works out updates with DiffCallback. Because both checks
 * compare strings by equality, equal strings count as the same row with unchanged content.
 */
package app.meeting.simpletext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.brilelix.oa.R

/**
 * 简单文字适配器
 */
class SimpleTextAdapter : ListAdapter<String, SimpleTextAdapter.ViewHolder>(DiffCallback()) {

    /**
     * Looks up the name view once, when the row is created, so binding only sets its text.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
    }

    class DiffCallback : DiffUtil.ItemCallback<String>() {
        /**
         * Identity and content are the same test here, so an edited string looks like a removal
         * plus an insertion, not a change.
         */
        override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_simple_text,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = getItem(position)
    }
}
