/*
 * Looks up TwoRowItemViewHolder's three annotated views by id and writes them into its fields,
 * then clears them again when unbind is called. The binding is single use: after unbind, target is
 * null and a second unbind throws.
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

public class TwoRowItemViewHolder_ViewBinding implements Unbinder {
    private TwoRowItemViewHolder target;

    @UiThread
    public TwoRowItemViewHolder_ViewBinding(TwoRowItemViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from source or the view is not of the
        // given class; the quoted field name only appears in that error message.
        target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TwoRowItemViewHolder target = this.target;
        // Guards against a double unbind, since target is cleared just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivNext = null;
        target.tvTitle = null;
        target.tvDesc = null;
    }
}
