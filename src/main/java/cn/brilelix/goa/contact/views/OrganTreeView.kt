/*
 * Draws one row marker of a tree diagram: a small rounded box, or an icon in its place, centred in
 * the view, with connector lines drawn in one stroke colour. Two one-way switches, showBitmap and
 * hideBottomLine, change what onDraw produces, and each redraws at once. Neither switch can be
 * reset, so a recycled view keeps the last look it was given.
 */
package cn.brilelix.goa.contact.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import app.common2.ScreenUtils

import cn.brilelix.oa.R

class OrganTreeView : View {

    /**
     * Side of the drawn square in pixels, set from 8 dp.
     */
    private var boxSize: Int = ScreenUtils.dpToPx(context, 8)

    private var bitmapVisible: Boolean = false
    private var bottomLineHidden = false

    private var strokePaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 5f
        // Colour for the connector lines, and the paint passed when drawing the icon.
        color =resources.getColor(R.color.doc_from)
    }

    private var bitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.lst_org)!!
    private var themePaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 5f
        // Outlines the square box in the theme colour.
        color = resources.getColor(R.color.theme_color_primary)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle)

    /**
     * Swaps the box for the icon on every later draw.
     */
    fun showBitmap(){
        bitmapVisible=true
        invalidate()
    }

    /**
     * Stops the line from the marker down to the bottom edge, as for a last child.
     */
    fun hideBottomLine(){
        bottomLineHidden=true
        invalidate()
    }

    // Draws a box (or the icon) in the middle, a connector from the left edge to it and, unless hidden, a line down to the bottom.
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The path starts at the top of the left padding, so the connector runs down and then
        // across to the box.
        val path = Path()
        path.moveTo(paddingLeft.toFloat(), 0f)
        // Centres within the padded width, e.g. a width of 100 with no padding and a 20 px icon
        // gives 50 − 10 = 40.
        val bitmapLeft=(measuredWidth - paddingLeft - paddingRight) / 2 + paddingLeft - bitmap.width / 2
        // With a width of 100, no padding and a boxSize of 16, the box edge is at 50 − 8 = 42.
        val boxLeft=(measuredWidth - paddingLeft - paddingRight) / 2 + paddingLeft - boxSize / 2

        canvas?.apply {
            if(!bitmapVisible) {
                val rect = RectF((measuredWidth/2-boxSize /2).toFloat(), (measuredHeight/2-boxSize /2).toFloat(), (measuredWidth/2+boxSize /2).toFloat(), (measuredHeight/2+boxSize /2).toFloat())
                val radius = ScreenUtils.dpToPx(context,1).toFloat()
                drawRoundRect(rect, radius, radius, themePaint)
                path.lineTo(paddingLeft.toFloat(), measuredHeight/2f)
                path.lineTo(boxLeft.toFloat(), measuredHeight/2f)
            } else {
                // In icon mode the path gets no connector from the left, only the optional
                // downward line.
                drawBitmap(bitmap, bitmapLeft.toFloat(), (measuredHeight / 2 - bitmap.height / 2).toFloat(), strokePaint)
            }
            if(!bottomLineHidden) {
                if (bitmapVisible) {
                    // The downward line starts under the icon's or box's lower edge so it does not
                    // cross it.
                    path.moveTo(measuredWidth / 2f, (measuredHeight / 2 + bitmap.height / 2).toFloat())
                }else{
                    path.moveTo(measuredWidth / 2f, (measuredHeight / 2 + boxSize / 2).toFloat())
                }
                path.lineTo(measuredWidth / 2f, measuredHeight.toFloat())
            }
            drawPath(path, strokePaint)
        }
    }
}
