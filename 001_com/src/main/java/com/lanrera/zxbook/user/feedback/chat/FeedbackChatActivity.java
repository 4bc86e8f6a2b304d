/*
 * Hosts the feedback chat screen on TitleActivity and, when the activity receives a new intent,
 * logs it and hands it to handleIntent.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.content.Intent;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.book.TitleActivity;

/**
 * 反馈聊天页面
 */

public class FeedbackChatActivity extends TitleActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug(tag, "FeedbackChatActivity --- onNewIntent()" + (intent == null ? "" : intent));
        handleIntent(intent);
    }


}
