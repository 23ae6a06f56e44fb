/*
 * Paints this text view's glyphs through a horizontal gradient that sweeps across it in a
 * repeating loop. onLayout measures the width, then rebuilds both the gradient and a looping
 * animator. Each animator tick stores a pixel offset and requests a redraw. onDraw shifts the
 * gradient by that offset before the text is drawn. The pull-refresh callbacks do nothing, so the
 * sweep runs whenever the view is laid out and attached, not in response to pulling.
 */
package cn.brilelix.lsrefresh

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.pick.callback.TypefaceCache

class ShimmerRefreshView : AppCompatTextView, LSPullRefreshLayout.PullRefreshHandler {
    private var paint: Paint? = null
    /**
     * Horizontal translation in pixels applied to the gradient, from 0 up to twice the measured
     * width.
     */
    private var shimmerOffset = 0
    private var gradient: LinearGradient? = null
    private var shimmerAnimator: ValueAnimator? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        // This is the TextView's own text paint, so a shader set on it colours the drawn text.
        paint = getPaint()
        textSize = 50f
        typeface = TypefaceCache.loadTypeface(context, "Satisfy-Regular.ttf")
    }

    override fun onDraw(canvas: Canvas) {
        val matrix = Matrix()
        matrix.setTranslate(shimmerOffset.toFloat(), 0f)
        // The gradient only exists after onLayout, so this relies on layout running before the
        // first draw.
        gradient!!.setLocalMatrix(matrix)
        paint!!.shader = gradient
        super.onDraw(canvas)
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Each layout pass replaces the animator, and cancelling the previous one keeps only one
        // loop updating the offset.
        shimmerAnimator?.cancel()
        val animator = ValueAnimator.ofInt(0, measuredWidth * 2)
        shimmerAnimator = animator
        animator.addUpdateListener { valueAnimator ->
            shimmerOffset = valueAnimator.animatedValue as Int
            postInvalidate()
        }
        animator.repeatMode = ValueAnimator.RESTART
        animator.repeatCount = ValueAnimator.INFINITE
        animator.duration = 2000
        animator.start()

        // The band spans -width to 0 with green at its middle; for width 400 the green sits at
        // -200, reaches x=200 at offset 400, and leaves the right edge past offset 600, with CLAMP
        // extending the text colour elsewhere.
        gradient = LinearGradient(
                -measuredWidth.toFloat(), 0f, 0f, 0f,
                intArrayOf(currentTextColor, Color.GREEN, currentTextColor),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.CLAMP)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts a loop that onDetachedFromWindow cancelled when the view comes back without a
        // new layout.
        if (shimmerAnimator?.isStarted == false) shimmerAnimator?.start()
    }

    override fun onDetachedFromWindow() {
        shimmerAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onPull(offset: Int, headRefreshHeight: Int, refreshMaxOffset: Int) {}
    override fun onRelease() {}
    override fun stop() {}
}
