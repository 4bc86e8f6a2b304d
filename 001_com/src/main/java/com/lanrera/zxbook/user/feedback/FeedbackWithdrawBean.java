/*
 * Pairs a feedback id with a message id.
 */
package com.lanrera.zxbook.user.feedback;

public class FeedbackWithdrawBean {
    public long feedbackId;
    public long messageId;

    /**
     * For example, 12 and 5 give "12-5".
     */
    public String buildId() {
        return feedbackId + "-" + messageId;
    }
}
