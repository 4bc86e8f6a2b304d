/*
 * Receives the reward state after a claim, always on the UI thread.
 */
package com.lanrera.zxbook.user.award;

public interface AdAwardListener {
    void onAwardUpdated(AdAwardBean adAwardBean);
}
