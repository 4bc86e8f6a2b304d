package com.lanrera.android.hybrid;

/**
 * 状态视图的监听
 */
public interface HybridStateView {

    /**
     * 显示加载中
     */
    void showLoading();

    /**
     * 显示正常重试
     */
    void showRefresh();

    /**
     * 没有網絡
     */
    void showNoNetwork();
}
