package app.theme

import android.content.Context
import androidx.core.content.ContextCompat
import app.common2.PrefsHelper
import cn.brilelix.oa.R

/**
 * The theme colour as a hex string for Color.parseColor.
 */
data class ThemeColor(val color: String?)

/**
 * The theme colour the user picked, kept in the preferences; the app's primary colour until one
 * is picked.
 */
object ThemeManager {

    private const val KEY = "themeColor"

    fun getThemeColor(context: Context): ThemeColor? {
        val stored = PrefsHelper.getString(context, KEY)
        if (stored.isNotEmpty()) {
            return ThemeColor(stored)
        }
        val primary = ContextCompat.getColor(context, R.color.theme_color_primary)
        return ThemeColor(String.format("#%06X", 0xFFFFFF and primary))
    }

    fun setThemeColor(context: Context, color: String) {
        PrefsHelper.putString(context, KEY, color)
    }
}
