/*
 * Assigns a PurchasedBookViewHolder's cover, name, purchased-count and author views by id from the
 * source view, and nulls them on unbind so the holder stops referencing them. ButterKnife.bind in
 * the holder's constructor creates this binding.
 */
package com.lanrera.zxbook.user.purchase;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StrokeImageView;

public class PurchasedBookViewHolder_ViewBinding implements Unbinder {
    private PurchasedBookViewHolder target;

    @UiThread
    public PurchasedBookViewHolder_ViewBinding(PurchasedBookViewHolder target, View source) {
        this.target = target;

        // Each lookup throws, naming the field in the message, if its id is missing or the view
        // has another type.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", StrokeImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvPurchased = Utils.findRequiredViewAsType(source, R.id.tv_purchased, "field 'tvPurchased'", TextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PurchasedBookViewHolder target = this.target;
        // Unbind works once; a second call finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.cover = null;
        target.tvName = null;
        target.tvPurchased = null;
        target.tvAuthor = null;
    }
}
