/*
 * Callback for an account action that reports either failure or user cancellation.
 */
package com.lanrera.zxbook.user.account;

public interface AccountCallback {

    void onFailure();

    void onCancel();
}
