/*
 * Callback that receives the FeedbackWithdrawBean for a withdrawn feedback.
 */
package com.lanrera.zxbook.user.feedback;

/**
 * 反馈撤回监听器，通知用户撤回了哪一条反馈
 */
public interface FeedbackWithdrawListener {
    void onWithdrawn(FeedbackWithdrawBean withdraw);
}
