/*
 * Hands horizontal drags to child views first: canScroll answers true for any view, offset and
 * touch point, so the pager treats each sideways drag as one a child can scroll.
 */
package cn.brilelix.goa.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

class MyViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    /**
     * 重写canScroll方法，始终告诉ViewPager它的子View需要处理水平滑动事件，
     * 从而让子View优先获得左右滑动事件
     */
    override fun canScroll(v: View, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        return true
    }
}
