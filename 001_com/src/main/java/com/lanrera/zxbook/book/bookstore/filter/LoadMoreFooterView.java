/*
 * Footer for a load-more list that inflates four state views into itself and shows at most one of
 * them, recording which one as an int code that getState returns.
 */
package com.lanrera.zxbook.book.bookstore.filter;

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
     * Starts at 1, the loading code, though initView leaves all four views hidden until a show
     * method runs.
     */
    private int state = 1;

    public LoadMoreFooterView(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        inflate(getContext(), R.layout.layout_filter_recyclerview_footer, this);
        loadingView = findViewById(R.id.loading_view);
        endView = findViewById(R.id.end_view);
        failView = findViewById(R.id.fail_view);
        emptyView = findViewById(R.id.empty_view);

        // All four start hidden; each show method then makes exactly one of them visible.
        loadingView.setVisibility(GONE);
        endView.setVisibility(GONE);
        failView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    @Override
    public void show() {
        // Code 1: only loadingView visible.
        loadingView.setVisibility(VISIBLE);
        endView.setVisibility(GONE);
        failView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        state = 1;
    }

    @Override
    public void showNoMore() {
        // Code 2: only failView visible.
        loadingView.setVisibility(GONE);
        endView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        failView.setVisibility(VISIBLE);
        state = 2;
    }

    @Override
    public void showError() {
        // Code 4: only emptyView visible, the view that setEmptyText writes into.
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
        // Code 3: only endView visible.
        loadingView.setVisibility(GONE);
        failView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        endView.setVisibility(VISIBLE);
        state = 3;
    }

    public void setEmptyText(String emptyText) {
        // Writes into the tv_msg child of emptyView; the text appears once showError reveals that
        // view.
        TextView tvMsg = (TextView) emptyView.findViewById(R.id.tv_msg);
        tvMsg.setText(emptyText);
    }

    @Override
    public View getView() {
        return this;
    }
}
