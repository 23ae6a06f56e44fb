package app.doc.diff

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.doc.detail.BaseDocListFragment
import app.theme.ThemeManager
import cn.brilelix.oa.R

/**
 * The step badge of document rows, the detail header and the log: framed in the theme colour
 * while the document waits for the user, in grey once it is handled (the done lists) or, with
 * type -1, as history.
 */
object DocStepStyle {

    fun applyStepColor(type: Int, tv: TextView) {
        val context = tv.context
        val color = if (type == -1 || type == BaseDocListFragment.TYPE_SECOND || type == BaseDocListFragment.TYPE_FIFTH) {
            ContextCompat.getColor(context, R.color.doc_title_grey)
        } else {
            ThemeManager.getThemeColor(context)?.color?.let { Color.parseColor(it) }
                ?: ContextCompat.getColor(context, R.color.theme_color_primary)
        }
        tv.setTextColor(color)
        tv.background = GradientDrawable().apply {
            setStroke(2, color)
            cornerRadius = 6 * context.resources.displayMetrics.density
        }
    }

    /** The time the document reached the user, as the lists show it. */
    fun setArriveText(docType: Int?, timeDesc: String?, tv: TextView) {
        tv.text = if (timeDesc.isNullOrEmpty()) "" else "$timeDesc 到达"
    }
}
