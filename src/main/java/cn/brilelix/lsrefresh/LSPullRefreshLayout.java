package cn.brilelix.lsrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.pick.callback.RefreshIndicatorView;
import app.pick.callback.RefreshListener;
import app.pick.callback.RefreshOffsetCalculator;

/**
 * Pull-to-refresh container. Its first child is the target that moves down while the user pulls;
 * a {@link RefreshView} (by default {@link RefreshIndicatorView}) sits above it and shows the pull
 * and the refresh. Releasing past the refresh distance, or {@link #autoRefresh()}, calls the
 * listener's onRefresh; {@link #finishRefresh()} moves the target back.
 */
public class LSPullRefreshLayout extends FrameLayout {

    public interface OffsetCalculator {
        int calculateOffset(int refreshViewH, int disPlayH, int scrollUpDistance, int currentTargetY,
                            int offset, int targetTotalMoveY);
    }

    public interface RefreshView {
        void onPull(int pullDistance, int totalDistance, int configDistance);

        void doRefresh();

        void stop();
    }

    public interface PullRefreshHandler {
        void onPull(int offset, int headRefreshHeight, int refreshMaxOffset);

        void onRelease();

        void stop();
    }

    private final RefreshIndicatorView refreshView;
    private final OffsetCalculator offsetCalculator = new RefreshOffsetCalculator();
    private final int touchSlop;
    private final int refreshDistance;
    private final int maxDistance;
    private RefreshListener listener;
    private boolean refreshing;
    private float downY;
    private boolean dragging;
    private int targetY;

    public LSPullRefreshLayout(Context context) {
        this(context, null);
    }

    public LSPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        refreshDistance = (int) (64 * density);
        maxDistance = (int) (128 * density);
        refreshView = new RefreshIndicatorView(context);
        refreshView.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        addView(refreshView, params);
    }

    public void setOnPullListener(RefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as if the user had pulled and released. */
    public void autoRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        moveTarget(refreshDistance);
        refreshView.setVisibility(VISIBLE);
        refreshView.doRefresh();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Ends the refresh and moves the target back. */
    public void finishRefresh() {
        refreshing = false;
        refreshView.stop();
        refreshView.setVisibility(GONE);
        moveTarget(0);
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != refreshView) {
                return child;
            }
        }
        return null;
    }

    private void moveTarget(int y) {
        View target = target();
        targetY = y;
        if (target != null) {
            target.setTranslationY(y);
        }
        if (listener != null) {
            listener.onMoveTarget(y);
            listener.onMoveRefreshView(y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = target();
        // With nobody listening, a pull is left to the views inside.
        if (listener == null || refreshing || target == null || target.canScrollVertically(-1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int pulled = Math.max(0, (int) (ev.getY() - downY));
                int offset = Math.min(maxDistance, offsetCalculator.calculateOffset(refreshView.getHeight(),
                        getHeight(), 0, pulled, pulled - targetY, maxDistance));
                refreshView.setVisibility(VISIBLE);
                refreshView.onPull(offset, maxDistance, refreshDistance);
                moveTarget(Math.max(0, offset));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (targetY >= refreshDistance) {
                    refreshing = false;
                    autoRefresh();
                } else {
                    finishRefresh();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
