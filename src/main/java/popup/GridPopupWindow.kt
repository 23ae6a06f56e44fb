package popup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A popup menu below an anchor view. Its content is a list or, with a GridLayoutManager, a grid of
 * spanCount columns; spacing pads the content, offsetY moves the popup down from the anchor.
 */
class GridPopupWindow(activity: Activity, private var spanCount: Int) : PopupWindow(activity) {

    private var offsetY = 0
    private var spacing = 0

    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    fun setSpanCount(count: Int) {
        spanCount = count
    }

    fun setOffsetY(y: Int) {
        offsetY = y
    }

    fun setSpacing(px: Int) {
        spacing = px
    }

    /** Shows the popup below [anchor]. */
    fun setAnchorView(anchor: View) {
        ((contentView as? RecyclerView)?.layoutManager as? GridLayoutManager)?.spanCount = spanCount
        contentView.setPadding(contentView.paddingLeft, spacing, contentView.paddingRight, spacing)
        showAsDropDown(anchor, 0, offsetY)
    }
}
