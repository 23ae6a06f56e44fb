/*
 * Open RecyclerView view holder with no extra state, meant for subclassing.
 */
package app.common.listener

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
