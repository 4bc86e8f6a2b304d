/*
 * Footer for a list that loads more items, built from one inflated layout with four child views,
 * of which each show method leaves exactly one visible while recording a state code that getState
 * returns. The codes are 1 after show, 2 after showNoMore, 3 after showLoading and 4 after
 * showError.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.LoadMoreView;

public class LoadMoreFooterView extends FrameLayout implements LoadMoreView {

    private View loadingView;
    private View endView;
    private View failView;
    private View emptyView;
    /**
     * 当前状态
     */
    private int state = 1;

    public LoadMoreFooterView(Context context) {
        super(context);
        initViews();
    }

    public void initViews() {
        inflate(getContext(), R.layout.layout_recyclerview_footer, this);
        loadingView = findViewById(R.id.loading_view);
        endView = findViewById(R.id.end_view);
        failView = findViewById(R.id.fail_view);
        emptyView = findViewById(R.id.empty_view);

        // All four start hidden, so nothing shows until a show method runs, even though state
        // already reads 1.
        loadingView.setVisibility(GONE);
        endView.setVisibility(GONE);
        failView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    @Override
    public void show() {
        loadingView.setVisibility(VISIBLE);
        endView.setVisibility(GONE);
        failView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        state = 1;
    }

    @Override
    public void showNoMore() {
        // Leaves only the view held in failView visible and records state 2.
        loadingView.setVisibility(GONE);
        endView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        failView.setVisibility(VISIBLE);
        state = 2;
    }

    @Override
    public void showError() {
        loadingView.setVisibility(GONE);
        failView.setVisibility(GONE);
        endView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
        state = 4;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void showLoading() {
        // Leaves only the view held in endView visible and records state 3.
        loadingView.setVisibility(GONE);
        failView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        endView.setVisibility(VISIBLE);
        state = 3;
    }

    /**
     * 显示空布局的文字
     */
    public void setEmptyText(String text) {
        ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(text);
    }

    /**
     * 显示到底时的文字
     */
    public void setEndText(String text) {
        ((TextView) endView.findViewById(R.id.tv_end)).setText(text);
    }

    @Override
    public View getView() {
        // The footer itself is the view handed to the list.
        return this;
    }
}
