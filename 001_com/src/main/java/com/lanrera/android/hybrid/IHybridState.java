/*
 * Callbacks that report the empty, failed, loading and no-network page states.
 */
package com.lanrera.android.hybrid;

import android.support.annotation.Keep;

/**
 * be called on HybridExtraView
 */
@Keep
public interface IHybridState {
    void onEmpty();

    void onFail();

    void onLoading();

    void onNoNetwork();


}
