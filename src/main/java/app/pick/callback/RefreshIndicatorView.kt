/*
 * Draws the pull-to-refresh indicator as a CircularProgressDrawable inside an image view and
 * implements the layout's RefreshView callbacks. While the user drags, onPull maps the pull
 * distance to the arc's trim and rotation. doRefresh starts the spinning animation and stop ends
 * it, and pulls that arrive while it spins are ignored. The measured size is a fixed square taken
 * from currentSize, which setSize switches between the dp values in the companion object. Those
 * companion values are mutable, shared by every instance, and read at construction and on each
 * pull.
 */
package app.pick.callback

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import cn.brilelix.lsrefresh.LSPullRefreshLayout
import cn.brilelix.oa.R

@SuppressLint("ViewConstructor")
class RefreshIndicatorView(context: Context) : AppCompatImageView(context),
    LSPullRefreshLayout.RefreshView {
    private val progressDrawable: CircularProgressDrawable = CircularProgressDrawable(context)
    private var currentSize: Int

    init {
        setColorSchemeColors(
            context.resources.getColor(
                R.color.qmui_config_color_blue
            )
        )
        progressDrawable.setStyle(CircularProgressDrawable.LARGE)
        progressDrawable.setAlpha(drawableAlpha)
        progressDrawable.setArrowScale(0.8f)
        setImageDrawable(progressDrawable)
        val metrics = resources.displayMetrics
        // The default size is smallSize dp in pixels; for example, 40 dp at density 2.0 gives 80
        // px.
        currentSize = (smallSize * metrics.density).toInt()
    }

    override fun onPull(pullDistance: Int, totalDistance: Int, configDistance: Int) {

        // Once refresh has started, dragging must not reset the trim of the running animation.
        if (progressDrawable.isRunning) {
            return
        }

        var scale = scaleFactor
        var offsetFactor = startOffsetFactor
        val progress = 0f
        val rate = pullDistance.toFloat()
        // Worked example: a pull of 100 out of a total of 200 gives end = 100*0.85/200 = 0.425 and
        // start = 100*0.4/200 = 0.2. With configDistance 100, rotation = 0.2 + 0.4*100/200 = 0.4.
        val end = rate * scale / totalDistance
        val start: Float = rate * offsetFactor / totalDistance

        val endTrim = if (configDistance > 0) {
            start + offsetFactor * configDistance / totalDistance
        } else {
            start
        }

        progressDrawable.setArrowEnabled(true)
        // The arc always begins at 0, so only its end grows with the pull.
        progressDrawable.setStartEndTrim(progress, end)
        progressDrawable.setProgressRotation(endTrim)
    }

    fun setColorSchemeColors(vararg colors: Int) {
        progressDrawable.setColorSchemeColors(*colors)

    }

    /**
     * Each resource ID is resolved to a color int in order before the result is applied as the
     * scheme.
     */
    fun setColorSchemeResources(vararg colorResIds: Int) {
        val context: Context = context
        val colorRes = IntArray(colorResIds.size)
        for (i in colorRes.indices) {
            colorRes[i] = ContextCompat.getColor(context, colorResIds[i])
        }
        setColorSchemeColors(*colorRes)
    }

    override fun doRefresh() {
        progressDrawable.start()
    }

    fun setSize(size: Int) {
        // Values other than the two drawable styles are ignored, which leaves both size and style
        // unchanged.
        if (size != CircularProgressDrawable.LARGE && size != CircularProgressDrawable.DEFAULT) {
            return
        }
        val metrics = resources.displayMetrics
        if (size == CircularProgressDrawable.LARGE) {
            currentSize = (largeSize * metrics.density).toInt()
        } else {
            currentSize = (smallSize * metrics.density).toInt()
        }

        // ImageView ignores being given the same drawable again, so clearing it first makes the
        // view re-read the restyled drawable.
        setImageDrawable(null)
        progressDrawable.setStyle(size)
        setImageDrawable(progressDrawable)
    }

    override fun stop() {
        progressDrawable.stop()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored, so both sides are always currentSize pixels.
        setMeasuredDimension(currentSize, currentSize)
    }

    companion object {
        var scaleFactor = 0.85f
        var startOffsetFactor = 0.4f
        var smallSize = 40
        var largeSize = 56
        var drawableAlpha = 255
    }
}
