/*
 * ButterKnife binding that fills HotWordViewHolder's three TextViews from the inflated row and
 * clears them on unbind. The constructor must run before bindItem touches the fields, and unbind
 * may run only once.
 */
package com.lanrera.zxbook.book.search.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class HotWordViewHolder_ViewBinding implements Unbinder {
    private HotWordViewHolder target;

    @UiThread
    public HotWordViewHolder_ViewBinding(HotWordViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the view id is missing or has another type, so a layout
        // without tv_word fails here, not later on bind.
        target.tvWord = Utils.findRequiredViewAsType(source, R.id.tv_word, "field 'tvWord'", TextView.class);
        target.tvRankNum = Utils.findRequiredViewAsType(source, R.id.tv_rank_number, "field 'tvRankNum'", TextView.class);
        target.tvReadCount = Utils.findRequiredViewAsType(source, R.id.tv_read_count, "field 'tvReadCount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind finds target already null and throws IllegalStateException.
        HotWordViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvWord = null;
        target.tvRankNum = null;
        target.tvReadCount = null;
    }
}
