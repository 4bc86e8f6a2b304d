/*
 * Connects EditNickNameActivity's annotated fields and clear-button click to the inflated view
 * tree, and undoes this in unbind. The constructor looks each view up in source by id and fails,
 * naming the quoted field, if one is missing or of the wrong type. unbind nulls those fields and
 * removes the click listener.
 */
package com.lanrera.zxbook.user.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class EditNickNameActivity_ViewBinding implements Unbinder {
    private EditNickNameActivity target;

    /**
     * Held only so unbind can remove the listener set on it.
     */
    private View clearView;

    @UiThread
    public EditNickNameActivity_ViewBinding(final EditNickNameActivity target, View source) {
        this.target = target;

        View view;
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", CommonTitleView.class);
        target.etNickName = Utils.findRequiredViewAsType(source, R.id.et_nick_name, "field 'etNickName'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onViewClicked'");
        target.ivClear = Utils.castView(view, R.id.iv_clear, "field 'ivClear'", ImageView.class);
        clearView = view;
        // The debouncing listener ignores rapid repeat clicks, so one tap clears the field once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditNickNameActivity target = this.target;
        // A second unbind throws; target is nulled right after this check so any later call fails
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.etNickName = null;
        target.ivClear = null;

        clearView.setOnClickListener(null);
        clearView = null;
    }
}
