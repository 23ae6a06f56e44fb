/*
 * Shows a one-time intro as a swipeable pager of three images with a row of dots marking the
 * current page. Each page change rebuilds the dot row, and dragging far enough left on the last
 * page closes the screen. initViews wires the pager first, then draws the dots from its current
 * item, and records that the intro has been seen.
 */
package cn.brilelix.goa.guide.activity

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import app.common2.markFirstUseDone
import app.gallery.ImagePagerAdapter

import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.oa.R

class GuideActivity : BaseActivity() {

    private lateinit var adapter: ImagePagerAdapter
    /**
     * Image names are handed to ImagePagerAdapter; their count sets the number of pages and dots.
     */
    private var images = listOf("guide1", "guide2", "guide3");
    /**
     * X of the last touch-down, read by the move handler to measure the drag.
     */
    var startX: Int = 0;


    private val pageListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            updateIndicators()
        }
    }

    /**
     * Removes and re-creates every dot rather than updating them. The loop counts from 1, so dot i
     * is white when i equals currentItem + 1, e.g. page 1 of 3 lights the second dot.
     */
    private fun updateIndicators() {
        findViewById<LinearLayout>(R.id.indicator_container).removeAllViews()

        for (i in 1..images.size) {
            val imageView = ImageView(this);
            if (i == (findViewById<ViewPager>(R.id.viewPager).currentItem + 1)) {
                imageView.setImageResource(R.drawable.indicator_white);
            } else {
                imageView.setImageResource(R.drawable.indicator_grey);
            }

            // The view is added before its params are read, because addView gives it LinearLayout
            // params that can then be cast and resized.
            findViewById<LinearLayout>(R.id.indicator_container).addView(imageView);

            val params = imageView.layoutParams as LinearLayout.LayoutParams;
            // Sizes and margins are raw pixels, not dp.
            params.width = 20;
            params.height = 20;
            params.leftMargin = 10;
            params.rightMargin = 10;

            imageView.layoutParams = params;
        }
    }

    private fun setupViewPager() {
        adapter = ImagePagerAdapter(this, images)
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter;
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(pageListener);
        // Dragging far enough on the last page closes the guide.
        findViewById<ViewPager>(R.id.viewPager).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when (event.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.getX().toInt();
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val currentX = event.getX().toInt();
                        if (findViewById<ViewPager>(R.id.viewPager).getCurrentItem() == images.size - 1) {
                            // On the last page, a leftward drag of at least a quarter of the
                            // pager width closes the guide, e.g. 1080 px wide needs 270 px.
                            if (startX - currentX >= findViewById<ViewPager>(R.id.viewPager).getMeasuredWidth() / 4) {
                                finish();
                            }
                        }
                    }
                }
                // Returning false leaves the event to the pager, so normal swiping still works.
                return false;
            }

        });
    }

    override fun initViews() {
        setSwipeBackEnable(false);
        setupViewPager();
        // Runs after the pager is set up because it reads the pager's current item.
        updateIndicators();
        markFirstUseDone(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the base activity sees it during its own setup.
        isThemeStatusBarEnable = false;
        super.onCreate(savedInstanceState)
    }

    override fun layoutId() = R.layout.activity_guide

}
