/*
 * ButterKnife binding that assigns SearchHistoryViewHolder's LabelLayout from the inflated view
 * and clears it once on unbind.
 */
package com.lanrera.zxbook.book.search.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.LabelLayout;

public class SearchHistoryViewHolder_ViewBinding implements Unbinder {
    private SearchHistoryViewHolder target;

    @UiThread
    public SearchHistoryViewHolder_ViewBinding(final SearchHistoryViewHolder target, View source) {
        this.target = target;

        // Throws if label_layout is missing or is not a LabelLayout, so the constructor's
        // setMaxLine call sees a non-null view.
        target.labelLayout = Utils.findRequiredViewAsType(source, R.id.label_layout, "field 'labelLayout'", LabelLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reading target and clearing it first makes a repeated unbind fail fast instead of
        // nulling fields twice.
        SearchHistoryViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.labelLayout = null;
    }
}
