/*
 * Looks up the seven views of the recharge success screen by id, checks each against its field's
 * class and assigns it to the activity; unbind clears the reference and all seven fields.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class RechargeSuccessActivity_ViewBinding implements Unbinder {
  private RechargeSuccessActivity target;

  @UiThread
  public RechargeSuccessActivity_ViewBinding(RechargeSuccessActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the inflated layout or the view has another
    // type, so a layout that drops one of these ids fails when the screen is bound rather than
    // later.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", CommonTitleView.class);
    target.mCoinsTip = Utils.findRequiredViewAsType(source, R.id.coins_tip, "field 'mCoinsTip'", TextView.class);
    target.mBtnComplete = Utils.findRequiredViewAsType(source, R.id.btn_complete, "field 'mBtnComplete'", TextView.class);
    target.mBtnRechargeContinue = Utils.findRequiredViewAsType(source, R.id.btn_recharge_continue, "field 'mBtnRechargeContinue'", TextView.class);
    target.mModuleTip = Utils.findRequiredViewAsType(source, R.id.module_tip, "field 'mModuleTip'", TextView.class);
    target.mModuleContainer = Utils.findRequiredViewAsType(source, R.id.module_container, "field 'mModuleContainer'", FrameLayout.class);
    target.mRecommendList = Utils.findRequiredViewAsType(source, R.id.recommend_list, "field 'mRecommendList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeSuccessActivity target = this.target;
    // A second call throws, because the first has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mCoinsTip = null;
    target.mBtnComplete = null;
    target.mBtnRechargeContinue = null;
    target.mModuleTip = null;
    target.mModuleContainer = null;
    target.mRecommendList = null;
  }
}
