/*
 * Connects UserFragment's seven view fields and four clickable areas to its inflated layout. The
 * constructor looks up the avatar, name, coins, limit coins, recharge discount, discount type and
 * list views by id. It then attaches a debouncing listener to ll_user, img_close, ll_recharge and
 * ll_coins, and each calls the same onViewClicked, so the fragment tells them apart by view id.
 * unbind nulls the fields and detaches the listeners, and after that the fragment must not use
 * those fields.
 */
package com.lanrera.zxbook.user.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class UserFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null here means the bindings were already released.
     */
    private UserFragment target;

    /**
     * The four click views are held only so unbind can remove their listeners.
     */
    private View userView;
    private View closeView;
    private View rechargeView;
    private View coinsView;

    @UiThread
    public UserFragment_ViewBinding(final UserFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup fails if the id is missing or the view has another type, and names the field
        // in the message.
        target.mImgUser = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'mImgUser'", ImageView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
        target.mTvCoins = Utils.findRequiredViewAsType(source, R.id.tv_coins, "field 'mTvCoins'", TextView.class);
        target.mTvLimit = Utils.findRequiredViewAsType(source, R.id.tv_limit_coins, "field 'mTvLimit'", TextView.class);
        target.mTvRechargeDiscount = Utils.findRequiredViewAsType(source, R.id.tv_recharge_discount, "field 'mTvRechargeDiscount'", TextView.class);
        target.mTvDiscountType = Utils.findRequiredViewAsType(source, R.id.tv_recharge_discount_type, "field 'mTvDiscountType'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRecyclerView'", RecyclerView.class);
        // The click areas are found without a type check because only setOnClickListener is called
        // on them.
        view = Utils.findRequiredView(source, R.id.ll_user, "method 'onViewClicked'");
        userView = view;
        // Debouncing drops quick repeat taps, so one tap produces one onViewClicked call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_recharge, "method 'onViewClicked'");
        rechargeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_coins, "method 'onViewClicked'");
        coinsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserFragment target = this.target;
        // A second call throws IllegalStateException instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImgUser = null;
        target.mTvName = null;
        target.mTvCoins = null;
        target.mTvLimit = null;
        target.mTvRechargeDiscount = null;
        target.mTvDiscountType = null;
        target.mRecyclerView = null;

        // Removing the listeners drops the anonymous classes, which capture the fragment, so the
        // views no longer reach it.
        userView.setOnClickListener(null);
        userView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        rechargeView.setOnClickListener(null);
        rechargeView = null;
        coinsView.setOnClickListener(null);
        coinsView = null;
    }
}
