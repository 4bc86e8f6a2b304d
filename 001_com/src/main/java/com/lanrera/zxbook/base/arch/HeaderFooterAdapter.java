/*
 * Wraps an ItemAdapter so a RecyclerView shows an optional header row before the items and a
 * load-more footer row after them. Item positions are shifted by the header count before view
 * type, binding, id and grid span are delegated, while header and footer use view types 10001 and
 * 10002 and a private holder. The footer comes from a LoadMoreView given to setLoadMoreView, which
 * must run before the show and hide methods.
 */
package com.lanrera.zxbook.base.arch;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表Header Footer Adapter
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ItemAdapter itemAdapter;
    private View headerView;
    private View footerView;
    private LoadMoreListener loadMoreListener;
    /**
     * When true, the footer row stays counted even if the wrapped adapter has no items.
     */
    private boolean showFooterWhenEmpty = true;
    private LoadMoreView loadMoreView;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public HeaderFooterAdapter(ItemAdapter itemAdapter) {
        this.itemAdapter = itemAdapter;
    }

    public ItemAdapter getItemAdapter() {
        return itemAdapter;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
        // The footer exists only once a LoadMoreView is set; until then getFooterCount is zero.
        this.footerView = this.loadMoreView.getView();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 10001: header, 10002: footer
        if (viewType == 10001) {
            return new ExtraViewHolder(headerView, parent);
        } else if (viewType == 10002) {
            return new ExtraViewHolder(footerView, parent);
        } else {
            // The wrapped adapter's own view types must not be 10001 or 10002.
            return itemAdapter.createItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            ((ExtraViewHolder) holder).bindExtra(getItemViewType(position));
        } else if (isFooterPosition(position)) {
            ((ExtraViewHolder) holder).bindExtra(getItemViewType(position));
        } else {
            // With a header, adapter position 3 binds item 2; the cast requires the wrapped
            // adapter to create BaseViewHolder instances.
            int pos = position - getHeaderCount();
            itemAdapter.bindItem(((BaseViewHolder) holder), pos);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 items, a header and a footer give 7 rows; 0 items with showFooterWhenEmpty
        // false gives 1.
        return itemAdapter.getItemCount() + getHeaderCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 10001;
        } else if (isFooterPosition(position)) {
            return 10002;
        } else {
            int pos = position - getHeaderCount();
            return itemAdapter.getItemViewType(pos);
        }
    }

    private int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    private int getFooterCount() {
        return (footerView != null && (itemAdapter.getItemCount() > 0 || showFooterWhenEmpty)) ? 1 : 0;
    }

    private boolean isHeaderPosition(int position) {
        if (headerView != null) {
            return position == 0;
        } else {
            return false;
        }
    }

    private boolean isFooterPosition(int position) {
        if (footerView != null) {
            // Only the last row matches, under the same emptiness rule as getFooterCount, so an
            // uncounted footer is never reported.
            return position >= getItemCount() - 1 && (itemAdapter.getItemCount() > 0 || showFooterWhenEmpty);
        } else {
            return false;
        }
    }

    @Override
    public long getItemId(int position) {
        // With a header, 5 items and a footer, positions 1 to 5 map to item ids 0 to 4; positions
        // 0 and 6 get NO_ID.
        if (position < getHeaderCount() || position >= getItemCount() - getFooterCount()) {
            return RecyclerView.NO_ID;
        } else {
            return itemAdapter.getItemId(position - getHeaderCount());
        }
    }

    private class ExtraViewHolder extends RecyclerView.ViewHolder {
        ViewGroup parent;

        public ExtraViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            this.parent = parent;
        }

        public void bindExtra(int viewType) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
            // State 1 starts a retry as soon as the footer is bound; posting onRetry runs it after
            // the bind pass, so listener work such as adapter updates does not happen during
            // RecyclerView layout.
            if (viewType == 10002 && loadMoreListener != null && loadMoreView != null
                    && loadMoreView.getState() == 1) {
                footerView.setVisibility(View.VISIBLE);
                loadMoreView.show();
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreListener.onRetry();
                    }
                });
            }
            if (viewType == 10002 && loadMoreListener != null && loadMoreView != null) {
                // Each tap reports the footer's current state and leaves its meaning to the
                // listener.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMoreListener.onStateClick(loadMoreView.getState());
                    }
                });
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The layout manager must be set on the RecyclerView before this adapter, or no span
        // lookup is installed.
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer span all columns, e.g. 3 of 3, so each gets its own row;
                    // item rows use 1 span or the custom lookup with a header-adjusted position.
                    if (spanSizeLookup == null) {
                        return isHeaderPosition(position) || isFooterPosition(position)
                                ? gridLayoutManager.getSpanCount() : 1;
                    }
                    return isHeaderPosition(position) || isFooterPosition(position)
                            ? gridLayoutManager.getSpanCount()
                            : spanSizeLookup.getSpanSize(position - getHeaderCount());
                }
            });
        }
        // The wrapped adapter is told too, since RecyclerView notifies only the adapter it holds.
        itemAdapter.onAttachedToRecyclerView(recyclerView);
    }

    public void showLoading() {
        footerView.setVisibility(View.VISIBLE);
        loadMoreView.showLoading();
    }

    public void showNoMore() {
        footerView.setVisibility(View.VISIBLE);
        loadMoreView.showNoMore();
    }

    public void showError() {
        footerView.setVisibility(View.VISIBLE);
        loadMoreView.showError();
    }

    public void hideFooter() {
        footerView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        footerView.setVisibility(View.VISIBLE);
        loadMoreView.show();
    }
}
