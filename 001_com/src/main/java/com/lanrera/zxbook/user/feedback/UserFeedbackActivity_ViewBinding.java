/*
 * Butter Knife binding for UserFeedbackActivity. The constructor assigns seven required view
 * fields from source and wires a debounced click on tv_commit to onViewClicked, passing the
 * clicked view. unbind nulls every field, removes that listener, and may run only once.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class UserFeedbackActivity_ViewBinding implements Unbinder {
    private UserFeedbackActivity target;

    /**
     * Kept so unbind can remove the commit click listener.
     */
    private View viewTvCommit;

    @UiThread
    public UserFeedbackActivity_ViewBinding(final UserFeedbackActivity target, View source) {
        this.target = target;

        View view;
        target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
        // tv_commit is looked up once as a View, then cast into tvCommit and reused for the click
        // listener.
        view = Utils.findRequiredView(source, R.id.tv_commit, "field 'tvCommit' and method 'onViewClicked'");
        target.tvCommit = Utils.castView(view, R.id.tv_commit, "field 'tvCommit'", TextView.class);
        viewTvCommit = view;
        // Butter Knife's debouncing listener drops a click that arrives right after another, so a
        // rapid double tap on commit calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.listviewImage = Utils.findRequiredViewAsType(source, R.id.listview_image, "field 'listviewImage'", RecyclerView.class);
        target.etContact = Utils.findRequiredViewAsType(source, R.id.et_contact, "field 'etContact'", EditText.class);
        target.tvFeedbackHint = Utils.findRequiredViewAsType(source, R.id.feedback_hint, "field 'tvFeedbackHint'", TextView.class);
        target.mCtvTitle = Utils.findRequiredViewAsType(source, R.id.ctv_feedback, "field 'mCtvTitle'", CommonTitleView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserFeedbackActivity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etContent = null;
        target.tvCount = null;
        target.tvCommit = null;
        target.listviewImage = null;
        target.etContact = null;
        target.tvFeedbackHint = null;
        target.mCtvTitle = null;

        // The listener is removed so the commit view no longer holds the activity.
        viewTvCommit.setOnClickListener(null);
        viewTvCommit = null;
    }
}
