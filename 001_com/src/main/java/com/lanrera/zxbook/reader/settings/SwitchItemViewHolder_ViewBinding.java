/*
 * Wires SwitchItemViewHolder's switch and title fields to views under a given root, and clears
 * them on unbind. Each lookup is required and checks the view's type.
 */
package com.lanrera.zxbook.reader.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SwitchItemViewHolder_ViewBinding implements Unbinder {
    /**
     * Stays non-null until unbind, which uses it to detect a repeated call.
     */
    private SwitchItemViewHolder target;

    @UiThread
    public SwitchItemViewHolder_ViewBinding(SwitchItemViewHolder target, View source) {
        this.target = target;

        target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", Switch.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SwitchItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a second unbind throws instead of running again.
        this.target = null;

        target.checkbox = null;
        target.tvTitle = null;
    }
}
