/*
 * Fills and clears the three view fields of CustomerServerChatViewHolder: the constructor looks up
 * each view by id under the given root and assigns it, and unbind sets them back to null.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class CustomerServerChatViewHolder_ViewBinding implements Unbinder {
    private com.lanrera.zxbook.user.feedback.chat.CustomerServerChatViewHolder target;

    @UiThread
    public CustomerServerChatViewHolder_ViewBinding(com.lanrera.zxbook.user.feedback.chat.CustomerServerChatViewHolder target, View source) {
        this.target = target;
        // findRequiredViewAsType fails if the id is missing or the view has another type; the
        // quoted field name is only used in that failure message.
        target.tvFeedbackContent = Utils.findRequiredViewAsType(source, R.id.tv_feedback_content, "field 'tvFeedbackContent'", TextView.class);
        target.btnUpload = Utils.findRequiredViewAsType(source, R.id.btn_upload, "field 'btnUpload'", TextView.class);
        target.imgList = Utils.findRequiredViewAsType(source, R.id.img_list, "field 'imgList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        com.lanrera.zxbook.user.feedback.chat.CustomerServerChatViewHolder target = this.target;
        // A second unbind call throws here, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so any later unbind call stops at the check above.
        this.target = null;
        target.tvFeedbackContent = null;
        target.btnUpload = null;
        target.imgList = null;
    }
}
