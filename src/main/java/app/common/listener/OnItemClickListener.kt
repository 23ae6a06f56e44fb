/*
 * Callback for a click on a whole RecyclerView item, with the holder and position.
 */
package app.common.listener

import android.view.View
import androidx.recyclerview.widget.RecyclerView

public interface OnItemClickListener {
    fun onItemClicked(holder: RecyclerView.ViewHolder, view: View, position: Int)
}
