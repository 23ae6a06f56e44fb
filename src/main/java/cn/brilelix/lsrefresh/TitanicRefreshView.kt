/*
 * Hosts a TitanicTextView showing fixed text, centred inside this frame, and hands it to a Titanic
 * instance. animate is called at construction, on every pull update and on release; stop calls
 * cancel.
 */
package cn.brilelix.lsrefresh

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import app.pick.callback.Titanic
import app.pick.callback.TypefaceCache

class TitanicRefreshView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), LSPullRefreshLayout.PullRefreshHandler {

    private val titanic = Titanic()
    /**
     * Inside apply, addView resolves to the enclosing FrameLayout, so the text view adds itself as
     * this frame's child.
     */
    private val titanicText = TitanicTextView(context).apply {
        text = "Northwind"
        textSize = 50f
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#212121"))
        typeface = TypefaceCache.loadTypeface(context, "Satisfy-Regular.ttf")
        addView(this)
    }

    /**
     * Runs after the property initializers, so titanicText already exists and is attached.
     */
    init {
        titanic.animate(titanicText)
    }

    /**
     * Called on each pull update, so animate is invoked repeatedly during a single drag.
     */
    override fun onPull(offset: Int, headRefreshHeight: Int, refreshMaxOffset: Int) {
        titanic.animate(titanicText)
    }

    override fun onRelease() {
        titanic.animate(titanicText)
    }

    override fun stop() {
        titanic.cancel()
    }


}
