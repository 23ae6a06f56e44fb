/*
 * Resolves colours for screens, either from a colour resource or from a theme attribute that may
 * point at a colour resource or hold a colour inline.
 */
package app.common.ui.util

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object ThemeUtils {

    /**
     * What a screen does once its views exist and when it sets its task colour.
     */
    interface Callback {
        fun onViewReady(view: View?)
        fun setTaskDescription(activity: Activity?)
    }

    fun getColor(context: Context, @ColorRes colorId: Int): Int = ContextCompat.getColor(context, colorId)

    fun getAttrColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        // A resourceId of 0 means the attribute held the colour value itself, so its data is
        // returned instead of looking up a resource.
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}
