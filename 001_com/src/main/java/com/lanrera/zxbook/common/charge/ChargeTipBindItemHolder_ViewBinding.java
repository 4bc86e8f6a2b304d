/*
 * Binds the title-and-description container of ChargeTipBindItemHolder after the parent binding
 * has filled in the inherited views, and clears that container on unbind.
 */
package com.lanrera.zxbook.common.charge;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.account.BindAccountActivity$BindAccountItemHolder_ViewBinding;

public class ChargeTipBindItemHolder_ViewBinding extends BindAccountActivity$BindAccountItemHolder_ViewBinding {
    private ChargeTipBindItemHolder target;

    @UiThread
    public ChargeTipBindItemHolder_ViewBinding(ChargeTipBindItemHolder target, View source) {
        super(target, source);

        this.target = target;
        // Fails with an exception if the layout has no container_title_and_desc view or if that
        // view is not a ViewGroup.
        target.containerTitleAndDesc = Utils.findRequiredViewAsType(source, R.id.container_title_and_desc, "field 'containerTitleAndDesc'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        ChargeTipBindItemHolder target = this.target;
        // A second unbind throws, because target was set to null on the first call; this field is
        // cleared before the parent's unbind runs.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.containerTitleAndDesc = null;
        super.unbind();
    }
}
