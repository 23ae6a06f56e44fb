/*
 * Shows a wrapped RecyclerView adapter's items after a list of fixed header views and before a
 * list of fixed footer views. Positions are shifted down by the header count on the way into the
 * wrapped adapter. The registered data observer shifts the wrapped adapter's change notifications
 * back up by the same count. Each fixed view has its own view type, which onCreateViewHolder uses
 * to hand back the stored view. In a staggered grid, fixed items span every column.
 */
package app.common.listener;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView.Adapter的包装类，可以添加头部和底部
 */

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public RecyclerView.Adapter wrappedAdapter;
    public final List<FixedItem> headers = new ArrayList<FixedItem>();
    public final List<FixedItem> footers = new ArrayList<FixedItem>();
    /**
     * The constructor registers it on the wrapped adapter, so that adapter's notifications reach
     * this adapter's observers.
     */
    public RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        // Shifts the start by the header count and passes it on to this adapter's
        // notifyItemRangeInserted with the same count.
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            HeaderFooterAdapter.this.notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
        }

        // RecyclerView routes both forms of the wrapped adapter's notifyItemRangeChanged here, the
        // two-argument form with a null payload, so this override carries each change, shifted by
        // the header count.
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Sent as a one-item move with both ends shifted: with one header, a wrapped move from
            // 0 to 2 becomes 1 to 3.
            HeaderFooterAdapter.this.notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
        }
    };

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        wrappedAdapter = adapter;
        if (wrappedAdapter != null) {
            wrappedAdapter.registerAdapterDataObserver(dataObserver);
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (wrappedAdapter != null) {
            wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (wrappedAdapter != null) {
            wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    public void addHeader(View view) {
        addHeader(view, generateViewType());
    }

    /**
     * Each call appends below the existing headers and rebinds the whole list. The viewType must
     * differ from every other item's type, because getFixedView returns the first fixed item whose
     * type matches.
     */
    public final void addHeader(View view, int viewType) {
        FixedItem item = new FixedItem();
        item.view = view;
        item.viewType = viewType;
        headers.add(item);
        notifyDataSetChanged();
    }

    public void addFooter(View view) {
        addFooter(view, generateViewType());
    }

    public final void addFooter(View view, int viewType) {
        FixedItem item = new FixedItem();
        item.view = view;
        item.viewType = viewType;
        footers.add(item);
        notifyDataSetChanged();
    }

    /**
     * Math.random() is below 1, so the product stays below Integer.MAX_VALUE and the cast cannot
     * overflow; adding 1 gives a value from 1 to Integer.MAX_VALUE. A draw is retried while any
     * current position already reports it, which costs one getItemViewType call per item per draw.
     */
    public final int generateViewType() {
        boolean typeUsed;
        int itemCount = getItemCount();
        int viewType;
        do {
            viewType = (int) (Math.random() * (double) Integer.MAX_VALUE) + 1;
            typeUsed = false;
            for (int i = 0; i < itemCount; i++) {
                int curType = getItemViewType(i);
                if (viewType == curType) {
                    typeUsed = true;
                    break;
                }
            }
        } while (typeUsed);
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View fixedView = getFixedView(viewType);
        if (fixedView != null) {
            // The stored view itself goes into the holder; no new view is inflated.
            return new ItemViewHolder(fixedView);
        } else {
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            // Fixed views appear as they were added and get no binding.
            return;
        }
        // For example, with two headers, position 5 binds wrapped item 3.
        int adapterPos = position - getHeaderCount();
        wrappedAdapter.onBindViewHolder(holder, adapterPos);

    }

    @Override
    public int getItemCount() {
        return headers.size() + footers.size() + (wrappedAdapter == null ? 0 : wrappedAdapter.getItemCount());
    }


    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headers.get(position).viewType;
        }
        if (isFooterPosition(position)) {
            // The footer index counts from the end of the wrapped items: with 2 headers, 5 wrapped
            // items and 2 footers, position 7 maps to footer 0.
            return footers.get(position - headers.size() - wrappedAdapter.getItemCount()).viewType;
        }
        int adapterPos = position - getHeaderCount();
        return wrappedAdapter.getItemViewType(adapterPos);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Fixed holders get the base-class behavior; any other holder came from the wrapped
        // adapter and is returned to it.
        if (holder instanceof ItemViewHolder) {
            super.onViewRecycled(holder);
        } else {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemViewHolder) {
            return super.onFailedToRecycleView(holder);
        } else {
            return wrappedAdapter.onFailedToRecycleView(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
        if (hasStaggeredLayoutParams(holder)) {
            setFullSpan(holder, holder.getLayoutPosition());
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    public final boolean hasStaggeredLayoutParams(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        return lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams;
    }


    public final void setFullSpan(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            p.setFullSpan(true);
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public int getFooterCount() {
        return footers.size();
    }

    /**
     * With 9 items and 2 footers, position 7 gives 9 - 7 = 2 and is a footer, while position 6
     * gives 3 and is not. With no footers the result is false for every valid position.
     */
    public boolean isFooterPosition(int position) {
        return getItemCount() - position <= getFooterCount();
    }

    /**
     * Headers are searched before footers; null means the type belongs to the wrapped adapter.
     */
    public final View getFixedView(int viewType) {
        for (FixedItem fixedItem : headers) {
            if (fixedItem.viewType == viewType) {
                return fixedItem.view;
            }
        }
        for (FixedItem fixedItem : footers) {
            if (fixedItem.viewType == viewType) {
                return fixedItem.view;
            }
        }
        return null;
    }

    public class FixedItem {
        public int viewType;
        public View view;
    }

}
