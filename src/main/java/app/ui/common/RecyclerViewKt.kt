/*
 * RecyclerView extensions for paging and dividers. setLoadMoreListener fires its callback when
 * scrolling stops on the last item of a list holding at least ten items. The divider helpers add
 * vertical dividers, either the default one or a 10dp drawable.
 */
package app.ui.common

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.brilelix.oa.R

fun RecyclerView.setLoadMoreListener(onLoadMoreListener: () -> Unit) {
    this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        // Kept across callbacks, so with an unrecognised layout manager the previous value is
        // reused.
        var lastVisiblePosition: Int = 0
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val layoutManager: RecyclerView.LayoutManager = recyclerView.getLayoutManager()!!
            if (layoutManager is LinearLayoutManager) {
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            } else if (layoutManager is GridLayoutManager) {
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            } else if (layoutManager is StaggeredGridLayoutManager) {
                val into: IntArray? = null
                val lastPositions: IntArray = layoutManager.findLastVisibleItemPositions(into)
                // Takes the entry for the last span from the per-span array, which is not
                // necessarily the largest position.
                lastVisiblePosition = lastPositions[lastPositions.size - 1]
            }
            // Fires only at idle, on the adapter's last index, and when that index is at least 9.
            // With 10 items and last visible 9 it fires; with 8 items and last visible 7 it does
            // not.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == recyclerView.getAdapter()!!.getItemCount() - 1 && lastVisiblePosition >= 10 - 1) {
                onLoadMoreListener()
            }
        }
    })
}

fun RecyclerView.addDefaultItemDecoration(context: Context) {
    this.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
}

fun RecyclerView.add10dpItemDecoration(context: Context) {
    val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
    // If the 10dp divider drawable cannot be loaded, the decoration keeps its default divider.
    val drawable = ContextCompat.getDrawable(context, R.drawable.shape_divider_10dp)
    if (drawable != null) {
        itemDecoration.setDrawable(drawable)
    }
    this.addItemDecoration(itemDecoration)
}
