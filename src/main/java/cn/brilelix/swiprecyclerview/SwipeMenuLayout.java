/*
 * Lays out a row's children side by side, the first at the row's full width and the rest after it,
 * past the right edge, and moves them all by scrolling the group sideways. A sideways drag is
 * taken from the children once it passes the touch slop. It then scrolls by each move's distance,
 * kept between closed (0) and fully open (the width of the visible menu children). On release or
 * cancel the row snaps to the nearer end, so it stays half open only while a finger is down.
 */
package cn.brilelix.swiprecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content and whose other children are buttons hidden to its
 * right; a swipe to the left reveals them, {@link #closeMenu()} hides them again.
 */
public class SwipeMenuLayout extends ViewGroup {

    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Children from index 1 on form the menu, and GONE ones add nothing; with none visible the
     * width is 0 and the row cannot open.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                // AT_MOST lets each button take its own width, up to the row's.
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
            }
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Every child gets the row's full height, even a shorter one.
            child.layout(left, 0, left + child.getMeasuredWidth(), getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Recomputed on each move, so a finger that comes back within the slop before
                // interception no longer counts as a drag.
                dragging = Math.abs(ev.getX() - downX) > touchSlop;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the scroll: with scroll 50, downX 300 and a move
                // to 260 the target is 90, then clamped into 0..menuWidth.
                int x = (int) (getScrollX() + downX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                // Makes the next move's distance count from this one.
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Integer half: with a 200 px menu, a scroll of 120 opens fully and 100 closes.
                if (getScrollX() > menuWidth() / 2) {
                    scrollTo(menuWidth(), 0);
                } else {
                    closeMenu();
                }
                return true;
            default:
                return true;
        }
    }

    public void closeMenu() {
        scrollTo(0, 0);
    }
}
