/*
 * Fills and clears the five view fields of FeedbackChatFragment: the constructor looks up each
 * view by id under the given root and assigns it, and unbind sets them back to null, throwing if
 * it is called a second time.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class FeedbackChatFragment_ViewBinding implements Unbinder {
    private com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment target;

    @UiThread
    public FeedbackChatFragment_ViewBinding(com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType fails if the id is missing or has another type, and the quoted
        // field name appears only in that failure message.
        target.mChatContentList = Utils.findRequiredViewAsType(source, R.id.chat_content_list, "field 'mChatContentList'", RecyclerView.class);
        target.mChatInput = Utils.findRequiredViewAsType(source, R.id.chat_input, "field 'mChatInput'", EditText.class);
        target.mBtnSend = Utils.findRequiredViewAsType(source, R.id.chat_send, "field 'mBtnSend'", TextView.class);
        target.mFeedbackTip = Utils.findRequiredViewAsType(source, R.id.feedback_hint, "field 'mFeedbackTip'", TextView.class);
        // mChatContainer is declared as a plain View, so no type check is needed and
        // findRequiredView is used.
        target.mChatContainer = Utils.findRequiredView(source, R.id.chat_container, "field 'mChatContainer'");
    }

    @Override
    @CallSuper
    public void unbind() {
        com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment target = this.target;
        // A second call throws, because target was cleared by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so any later unbind call stops at the check above.
        this.target = null;
        target.mChatContentList = null;
        target.mChatInput = null;
        target.mBtnSend = null;
        target.mFeedbackTip = null;
        target.mChatContainer = null;
    }
}
