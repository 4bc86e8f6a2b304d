package com.lanrera.zxbook.base.arch;

import android.view.View;

/**
 * 加载更多抽象
 * <p>
 * The footers show: showLoading the end line (state 3), showNoMore the failure, which a tap
 * retries (state 2), showError the empty text (state 4), show the loading line (state 1).
 */
public interface LoadMoreView {

    void show();

    void showLoading();

    void showNoMore();

    void showError();

    /**
     * The adapter checks for state 1 on footer bind and passes this value to onStateClick.
     */
    int getState();

    View getView();
}
