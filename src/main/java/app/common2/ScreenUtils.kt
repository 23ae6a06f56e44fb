/*
 * Converts dp to pixels and finds the status bar height, either by looking up the public android
 * dimen or by reading the internal dimen class through reflection, chosen by SystemCheck.
 */
package app.common2

import android.content.Context
import android.content.res.Resources

class ScreenUtils {

    companion object ScreenHelper {
        /**
         * Read once from system resources when the companion loads, unlike getDensity's
         * per-context lookup.
         */
        val density = Resources.getSystem().displayMetrics.density

        /**
         * 获取密度
         */
        fun getDensity(context: Context) : Float{
            return context.resources.displayMetrics.density
        }


        /**
         * dp转px
         */
        fun dpToPx(context: Context, dpValue: Int): Int {
            // Adding 0.5 rounds: 10 dp at density 2.75 is 27.5 + 0.5 = 28 px.
            return (dpValue * getDensity(context) + 0.5).toInt()
        }


        /**
         * 获取状态栏高度
         */
        fun getStatusBarHeight(context: Context): Int {
            return if (SystemCheck.check.isSupported()) {
                val resourceId = context.resources.getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android"
                )

                // getIdentifier returns 0 when no such resource exists.
                if (resourceId > 0) {
                    context.resources.getDimensionPixelSize(resourceId)
                } else {
                    0
                }
            } else {
                // Any failure to load the class, create it or read the field yields 0.
                try {
                    val clazz = Class.forName("com.android.internal.R\$dimen")
                    val dimen = clazz.newInstance()// 实例化 R.dimen 对象
                    val resId = Integer.parseInt(clazz.getField("status_bar_height").get(dimen).toString())

                    if (resId > 0) {
                        context.resources.getDimensionPixelSize(resId)
                    } else {
                        0
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
            }
        }
    }
}
