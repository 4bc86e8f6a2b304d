/*
 * Callback that receives the int result code passed to PurchaseManager.notifyResult.
 */
package com.lanrera.zxbook.user.purchase;

public interface PurchaseResultListener {
    void onResult(int success);
}
