/*
 * Looks up the close icon in the activity's view and assigns it to ivClose, and clears that
 * reference on unbind.
 */
package com.lanrera.zxbook.common.charge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class FirstChargeTipBindAccountActivity_ViewBinding implements Unbinder {
    private FirstChargeTipBindAccountActivity target;

    @UiThread
    public FirstChargeTipBindAccountActivity_ViewBinding(FirstChargeTipBindAccountActivity target, View source) {
        this.target = target;

        // Throws if the layout has no iv_close view or if that view is not an ImageView.
        target.ivClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'ivClose'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FirstChargeTipBindAccountActivity target = this.target;
        // Unbinding twice throws, because the target reference is dropped on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivClose = null;
    }
}
