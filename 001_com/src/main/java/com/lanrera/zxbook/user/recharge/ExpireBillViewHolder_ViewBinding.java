/*
 * Holds ExpireBillViewHolder's view bindings for ButterKnife. The constructor looks up the three
 * TextViews by id and assigns them to the holder's fields; findRequiredViewAsType throws if a view
 * is missing or of the wrong type. unbind clears the fields and the target reference.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ExpireBillViewHolder_ViewBinding implements Unbinder {
    private ExpireBillViewHolder target;

    @UiThread
    public ExpireBillViewHolder_ViewBinding(ExpireBillViewHolder target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
        target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ExpireBillViewHolder target = this.target;
        // A second unbind throws, because the target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mTvTime = null;
        target.mTvAmount = null;
    }
}
