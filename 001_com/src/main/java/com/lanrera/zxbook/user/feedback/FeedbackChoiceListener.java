/*
 * Callback interface that hands a chosen FeedbackMessage to its implementer.
 */
package com.lanrera.zxbook.user.feedback;

public interface FeedbackChoiceListener {

    void onFeedbackChosen(FeedbackMessage choice);
}
