/*
 * Wires ReaderSettingsActivity's four view fields to views found under a given root, and clears
 * them on unbind. Each lookup uses a required find that also checks the view's type, and the
 * quoted field name identifies the field when a lookup fails.
 */
package com.lanrera.zxbook.reader.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ReaderSettingsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; it doubles as the flag that tells whether unbind
     * has already run.
     */
    private ReaderSettingsActivity target;

    @UiThread
    public ReaderSettingsActivity_ViewBinding(ReaderSettingsActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReaderSettingsActivity target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later unbind call fails the check above.
        this.target = null;

        target.mRecyclerView = null;
        target.mLlRoot = null;
        target.mIvBack = null;
        target.mTvTitle = null;
    }
}
