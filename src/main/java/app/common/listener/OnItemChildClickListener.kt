/*
 * Callback for a click on a child view inside a RecyclerView item, with its position.
 */
package app.common.listener

import android.view.View
import androidx.recyclerview.widget.RecyclerView

public interface OnItemChildClickListener {
    fun onItemChildClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int)
}
