/*
 * Wires SelectItemViewHolder's text and selection-image fields to views under a given root, and
 * clears them on unbind. Each lookup is required and checks the view's type.
 */
package com.lanrera.zxbook.reader.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SelectItemViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind, and the flag that rejects a second unbind.
     */
    private SelectItemViewHolder target;

    @UiThread
    public SelectItemViewHolder_ViewBinding(SelectItemViewHolder target, View source) {
        this.target = target;

        target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
        target.ivSelected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'ivSelected'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a repeated unbind throws at the check above.
        this.target = null;

        target.tvText = null;
        target.ivSelected = null;
    }
}
