package com.lanrera.zxbook.user.feedback;

/**
 * 反馈更新监听器
 */

public interface FeedbackUpdateListener {
    /**
     * Passes the feedback id and its closed flag; MyFeedbackFragment ignores both and reloads.
     */
    void onFeedbackUpdated(long userFeedbackId, boolean closed);
}
