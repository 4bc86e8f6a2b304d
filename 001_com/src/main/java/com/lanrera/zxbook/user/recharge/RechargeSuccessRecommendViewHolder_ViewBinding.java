/*
 * Stores the holder's cover, title and corner-mark views, found by id in the row layout, and
 * clears them again on unbind.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CornerMarkView;
import com.lanrera.zxbook.view.StrokeImageView;

public class RechargeSuccessRecommendViewHolder_ViewBinding implements Unbinder {
    private RechargeSuccessRecommendViewHolder target;

    @UiThread
    public RechargeSuccessRecommendViewHolder_ViewBinding(RechargeSuccessRecommendViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not of the given type,
        // and names the field in the message.
        target.mBookView = Utils.findRequiredViewAsType(source, R.id.book_view, "field 'mBookView'", StrokeImageView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mName'", TextView.class);
        target.mMarkView = Utils.findRequiredViewAsType(source, R.id.view_corner_mark, "field 'mMarkView'", CornerMarkView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RechargeSuccessRecommendViewHolder target = this.target;
        // Nulling target first makes a second unbind call throw instead of clearing the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBookView = null;
        target.mName = null;
        target.mMarkView = null;
    }
}
