/*
 * Wires both buttons of SwitchAccountTipDialog, tv_continue and tv_bind, to its onViewClicked
 * through debouncing listeners, and removes them in unbind. No fields of the dialog are assigned.
 * The two views are held only so their listeners can be cleared later.
 */
package com.lanrera.zxbook.user.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SwitchAccountTipDialog_ViewBinding implements Unbinder {
    private SwitchAccountTipDialog target;

    private View continueView;
    private View bindView;

    @UiThread
    public SwitchAccountTipDialog_ViewBinding(final SwitchAccountTipDialog target, View source) {
        this.target = target;

        View view;
        // Fails if the layout lacks this id, and names the bound method in the error text.
        view = Utils.findRequiredView(source, R.id.tv_continue, "method 'onViewClicked'");
        continueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_bind, "method 'onViewClicked'");
        bindView = view;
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
        // Calling unbind twice throws; target is nulled before the listeners are removed, so a
        // later call stops at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        continueView.setOnClickListener(null);
        continueView = null;
        bindView.setOnClickListener(null);
        bindView = null;
    }
}
