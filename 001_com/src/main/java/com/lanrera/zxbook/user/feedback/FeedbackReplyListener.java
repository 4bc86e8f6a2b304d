/*
 * Callback taking the userFeedbackId of a feedback entry that got a reply.
 */
package com.lanrera.zxbook.user.feedback;

/**
 * 反馈回复监听器，当有新回复时，通知'我的反馈'列表页
 */
public interface FeedbackReplyListener {
    void onFeedbackReplied(long userFeedbackId);
}
