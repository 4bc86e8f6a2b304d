/*
 * Handles /feedback_chat by opening FeedbackChatFragment for the feedbackId query parameter, with
 * false as the third argument.
 */
package com.lanrera.zxbook.common.router.handlers;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.common.router.UriHandler;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;

public class FeedbackChatUriHandler implements UriHandler {
    private static final String TAG = "FeedbackChatUriHandler";

    @Override
    public void handle(Context context, Uri uri) {
        String idStr = uri.getQueryParameter("feedbackId");
        long id;
        try {
            id = Long.valueOf(idStr);
        } catch (Exception e) {
            Logger2.logDebug(TAG, e);
            id = 0;
        }
        FeedbackChatFragment.start(context, id, false);
    }

    @Override
    public String getPath() {
        return "/feedback_chat";
    }
}
