/*
 * RecyclerFragment variant whose layout adds a CommonTitleView above the list. A subclass that
 * overrides initViews must call super so the list, refresh layout and title view are all looked
 * up.
 */
package com.lanrera.zxbook.base.arch;

import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

/**
 * 刷新列表fragment
 */
public class TitleRecyclerFragment extends RecyclerFragment
        implements ItemClickListener, RefreshLayout.OnRefreshListener {

    private CommonTitleView titleView;

    @Override
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.title_recycler_view;
    }

    public CommonTitleView getTitleView() {
        return titleView;
    }

    @Override
    @CallSuper
    public void initViews(View contentView) {
        super.initViews(contentView);
        titleView = contentView.findViewById(R.id.title_view);
    }

}
