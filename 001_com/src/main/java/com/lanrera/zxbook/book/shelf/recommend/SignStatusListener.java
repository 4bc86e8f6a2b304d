/*
 * Callback for a sign-status change, reporting withRewards and isSelf flags.
 */
package com.lanrera.zxbook.book.shelf.recommend;

public interface SignStatusListener {
    void onSignStatusChanged(boolean withRewards, boolean isSelf);
}
