/*
 * Footer callbacks: automatic retry, and taps reporting the footer state.
 */
package com.lanrera.zxbook.base.arch;

public interface LoadMoreListener {
    void onRetry();

    void onStateClick(int state);
}
