/*
 * Wires a UserChatViewHolder's head image, content text and image list fields to views found by id
 * under the source view, and clears them on unbind. Construction belongs on the UI thread after
 * the layout holding all three ids is inflated, and the target fields must not be private.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class UserChatViewHolder_ViewBinding implements Unbinder {
    private UserChatViewHolder target;

    @UiThread
    public UserChatViewHolder_ViewBinding(UserChatViewHolder target, View source) {
        this.target = target;

        // Each lookup throws, naming the field in the message, if its id is absent or the view has
        // another type, so the layout must contain all three ids.
        target.ivFeedbackUserHead = Utils.findRequiredViewAsType(source, R.id.iv_feedback_right_chat_head, "field 'ivFeedbackUserHead'", ImageView.class);
        target.tvFeedbackContent = Utils.findRequiredViewAsType(source, R.id.tv_feedback_content, "field 'tvFeedbackContent'", TextView.class);
        target.feedbackImgList = Utils.findRequiredViewAsType(source, R.id.feedback_img_list, "field 'feedbackImgList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserChatViewHolder target = this.target;
        // A second unbind lands here, because the first one nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivFeedbackUserHead = null;
        target.tvFeedbackContent = null;
        target.feedbackImgList = null;
    }
}
