/*
 * Fragment base that builds a RecyclerView with an ItemAdapter and a linear layout manager, plus
 * an optional pull-to-refresh layout and a state layout, from its layout resource. Subclasses swap
 * in their own adapter or layout manager through the create methods, and they get item clicks
 * through onItemAction because the fragment registers itself as the click listener. A pull bumps
 * the page counter and then calls refresh, which by default only calls finishLoading to end the
 * spinner.
 */
package com.lanrera.zxbook.base.arch;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

import java.util.List;

/**
 * 刷新列表fragment
 */
public class RecyclerFragment extends BaseFragment
        implements ItemClickListener, RefreshLayout.OnRefreshListener {

    private ItemAdapter adapter;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    protected StateLayout stateLayout;
    private View bottomView;

    private int pageNumber;

    @Override
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.fragment_recycler_view;
    }

    @Override
    public void initViews(View contentView) {
        recyclerView = contentView.findViewById(R.id.recyclerView);
        stateLayout = contentView.findViewById(R.id.state_layout);
        bottomView = contentView.findViewById(R.id.ll_bottom);
        LinearLayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        adapter = createAdapter();
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        // The refresh layout is optional and initViews stops here without it, but
        // setRefreshEnabled and finishLoading need one.
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setOnChildScrollUpCallback(
                new RefreshLayout.OnChildScrollUpCallback() {
                    @Override
                    public boolean canChildScrollUp(
                            @NonNull RefreshLayout parent, @Nullable View child) {

                        // A pull starts a refresh only when the list is at its top, i.e. it cannot
                        // scroll further up (direction -1).
                        return recyclerView.canScrollVertically(-1);
                    }
                });
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setNestedScrollingEnabled(false);
    }

    protected View getBottomView() {
        return bottomView;
    }

    public RefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setRefreshEnabled(boolean enable) {
        refreshLayout.setEnabled(enable);
    }

    @Override
    public void onRefresh() {
        // The page counter starts at 0, so hasLoadedPage turns true once increasePage has run,
        // e.g. after the first pull.
        increasePage();
        refresh();
    }

    public void refresh() {
        finishLoading();
    }

    public void increasePage() {
        ++pageNumber;
    }

    public void finishLoading() {
        // After loading, refresh stays enabled only if isPagingEnabled returns true; the default
        // is false, so pull-to-refresh turns off after the first load.
        setRefreshEnabled(isPagingEnabled());
        refreshLayout.setRefreshing(false);
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public boolean hasLoadedPage() {
        return getPageNumber() != 0;
    }

    /**
     * 加载结束后刷新控件是否保持可用，见{@link RecyclerFragment#finishLoading()}
     */
    public boolean isPagingEnabled() {
        return false;
    }

    @NonNull
    protected ItemAdapter createAdapter() {
        return new ItemAdapter();
    }

    @NonNull
    protected LinearLayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setItemPrefetchEnabled(false);
        return layoutManager;
    }

    @Override
    public void loadData() {}

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ItemAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onItemAction(
            ItemClickListener.ItemAction action, Object item, int position) {}

    /**
     * Replaces the whole list and redraws it with notifyDataSetChanged, so no per-item animations
     * run.
     */
    public void setData(List<? extends ArchItem> models) {
        adapter.clearItems();
        adapter.addItems(models);
        adapter.notifyDataSetChanged();
    }

    public StateLayout getStateLayout() {
        return stateLayout;
    }
}
