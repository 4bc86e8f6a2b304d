/*
 * ButterKnife binding for AccountViewHolder, created by the ButterKnife.bind call in the holder's
 * constructor. The constructor fills all seven view fields by id, and unbind sets them back to
 * null. It wires no click listeners; the holder sets its own in bindItem.
 */
package com.lanrera.zxbook.user.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class AccountViewHolder_ViewBinding implements Unbinder {
    private AccountViewHolder target;

    @UiThread
    public AccountViewHolder_ViewBinding(AccountViewHolder target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException, naming the quoted field, if the id is missing
        // or the view has another type. divider and redPoint are plain Views, so only their
        // presence is checked.
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
        target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        target.redPoint = Utils.findRequiredView(source, R.id.red_point, "field 'redPoint'");
    }

    @Override
    @CallSuper
    public void unbind() {
        AccountViewHolder target = this.target;
        // target doubles as the bound flag: it is nulled right after this check, so a second
        // unbind throws instead of clearing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivIcon = null;
        target.tvTitle = null;
        target.tvHint = null;
        target.tvLabel = null;
        target.tvTip = null;
        target.divider = null;
        target.redPoint = null;
    }
}
