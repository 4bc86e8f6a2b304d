package com.lanrera.zxbook.base.arch;

import android.view.View;

/**
 * 加载更多抽象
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
