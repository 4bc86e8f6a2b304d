/*
 * Lets one listener register and answers whether downloads should pause or resume.
 */
package com.lanrera.android.download;

public interface NetworkPolicy {
    void register(PolicyListener listener);
    boolean shouldPause();
    boolean shouldResume();

    interface PolicyListener {
    }
}
