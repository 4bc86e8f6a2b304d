/*
 * Butter Knife binding for HelpAndFeedbackActivity. The constructor looks up the title view and
 * tv_feedback in source, each required, and routes debounced clicks on tv_feedback to
 * onViewClicked. unbind clears the title field and the listener and may run only once.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class HelpAndFeedbackActivity_ViewBinding implements Unbinder {
    private HelpAndFeedbackActivity target;

    /**
     * Kept so unbind can detach the click listener.
     */
    private View viewTvFeedback;

    @UiThread
    public HelpAndFeedbackActivity_ViewBinding(final HelpAndFeedbackActivity target, View source) {
        this.target = target;

        View view;
        target.mCtvTitle = Utils.findRequiredViewAsType(source, R.id.ctv_help_and_feedback, "field 'mCtvTitle'", CommonTitleView.class);
        view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'onViewClicked'");
        viewTvFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HelpAndFeedbackActivity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCtvTitle = null;

        viewTvFeedback.setOnClickListener(null);
        viewTvFeedback = null;
    }
}
