package cn.brilelix.goa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.common.RecyclerViewKtKt;
import cn.brilelix.lsrefresh.LSPullRefreshLayout;
import kotlin.Unit;

/**
 * A RecyclerView inside an {@link LSPullRefreshLayout}, with an empty view that shows while the
 * adapter holds no rows. A pull or {@link #autoRefresh()} calls onRefresh; scrolling to the last
 * row calls onLoadMore.
 */
public class LSRecyclerViewContainer extends FrameLayout {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final LSPullRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private View emptyView;
    private RefreshListener refreshListener;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public LSRecyclerViewContainer(Context context) {
        this(context, null);
    }

    public LSRecyclerViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new LSPullRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshLayout.setOnPullListener(new app.pick.callback.RefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }

            @Override
            public void onMoveTarget(int offset) {
            }

            @Override
            public void onMoveRefreshView(int offset) {
            }
        });
        RecyclerViewKtKt.setLoadMoreListener(recyclerView, () -> {
            if (refreshListener != null) {
                refreshListener.onLoadMore();
            }
            return Unit.INSTANCE;
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        RecyclerView.Adapter<?> old = recyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View view) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = view;
        if (view != null) {
            if (view.getParent() == null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            updateEmptyView();
        }
    }

    public void setEmptyViewId(@LayoutRes int layoutId) {
        setEmptyView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    public void autoRefresh() {
        refreshLayout.autoRefresh();
    }

    public void finishRefresh() {
        refreshLayout.finishRefresh();
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty && !refreshLayout.isRefreshing() ? VISIBLE : GONE);
    }
}
