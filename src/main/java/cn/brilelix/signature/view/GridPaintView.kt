/*
 * Draws finger strokes into one Path over a cross of two grey centre lines, and exports them
 * scaled into a square bitmap. onTouchEvent grows the path and marks it drawn on each lift;
 * exportBitmap reads the same path and gives null until then, and clear empties both. The optional
 * listener hears each touch down and, on each lift, that event's time.
 */
package cn.brilelix.signature.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Handwriting pad on a 田 grid: the strokes follow the finger; exportBitmap gives them scaled
 * into a square of the asked size, so each written character can go inline into a text.
 */
class GridPaintView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    interface GetTimeListener {
        fun onTouchDown()
        fun onTouchUp(time: Long)
    }

    var getTimeListener: GetTimeListener? = null

    private val path = Path()
    private var drawn = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 14f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val gridPaint = Paint().apply {
        color = Color.LTGRAY
        strokeWidth = 2f
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawLine(w / 2, 0f, w / 2, h, gridPaint)
        canvas.drawLine(0f, h / 2, w, h / 2, gridPaint)
        canvas.drawPath(path, paint)
    }

    /**
     * Returning true for every event keeps the MOVE and UP events of a gesture coming here.
     * ACTION_DOWN starts a new subpath with moveTo, so separate strokes stay unjoined.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                getTimeListener?.onTouchDown()
                path.moveTo(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                drawn = true
                getTimeListener?.onTouchUp(event.eventTime)
            }
        }
        invalidate()
        return true
    }

    /** The strokes in a sizePx square, on white when includeBackground; null when nothing is written. */
    fun exportBitmap(includeBackground: Boolean, sizePx: Int): Bitmap? {
        if (!drawn || width == 0 || height == 0) return null
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (includeBackground) canvas.drawColor(Color.WHITE)
        // The larger side maps onto sizePx, keeping proportions: a 600x300 view exported at 60
        // gives scale 0.1, so the strokes fill the top half of the square, and the 14px stroke is
        // drawn 1.4px wide.
        val scale = sizePx.toFloat() / maxOf(width, height)
        canvas.scale(scale, scale)
        canvas.drawPath(path, paint)
        return bitmap
    }

    fun clear() {
        path.reset()
        drawn = false
        invalidate()
    }
}
