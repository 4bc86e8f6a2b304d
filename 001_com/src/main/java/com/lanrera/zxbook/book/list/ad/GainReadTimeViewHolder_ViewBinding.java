/*
 * Fills the three view fields of GainReadTimeViewHolder by id and clears them again. The
 * constructor looks up each required view and casts it to the field's type. unbind nulls those
 * fields and drops the target reference.
 */
package com.lanrera.zxbook.book.list.ad;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.TimeView;

public class GainReadTimeViewHolder_ViewBinding implements Unbinder {
    private GainReadTimeViewHolder target;

    @UiThread
    public GainReadTimeViewHolder_ViewBinding(GainReadTimeViewHolder target, View source) {
        this.target = target;

        // Each lookup fails at bind time if the id is missing or the view has another type.
        target.mTimeView = Utils.findRequiredViewAsType(source, R.id.timer, "field 'mTimeView'", TimeView.class);
        target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
        target.mBtnGainFreeReadTime = Utils.findRequiredViewAsType(source, R.id.btn_gain_free_read_time, "field 'mBtnGainFreeReadTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GainReadTimeViewHolder target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTimeView = null;
        target.mTvCount = null;
        target.mBtnGainFreeReadTime = null;
    }
}
