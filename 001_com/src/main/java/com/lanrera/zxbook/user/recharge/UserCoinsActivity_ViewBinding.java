/*
 * Wires the activity's title view and coin list fields, and routes taps on the credit-about and
 * coin-bill views to onViewClicked; unbind clears the fields and removes both listeners.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class UserCoinsActivity_ViewBinding implements Unbinder {
  private UserCoinsActivity target;

  /**
   * The two clickable views are kept so unbind can take off their listeners, which hold the
   * activity.
   */
  private View creditAboutView;
  private View coinBillView;

  @UiThread
  public UserCoinsActivity_ViewBinding(final UserCoinsActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", CommonTitleView.class);
    target.mUserCoinList = Utils.findRequiredViewAsType(source, R.id.user_coin_list, "field 'mUserCoinList'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_credit_about, "method 'onViewClicked'");
    creditAboutView = view;
    // DebouncingOnClickListener guards against rapid repeat taps before passing the view on, so
    // onViewClicked can branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_coin_bill, "method 'onViewClicked'");
    coinBillView = view;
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
    UserCoinsActivity target = this.target;
    // A second unbind throws since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mUserCoinList = null;

    // Removing the listeners drops their reference to the activity along with the cleared fields.
    creditAboutView.setOnClickListener(null);
    creditAboutView = null;
    coinBillView.setOnClickListener(null);
    coinBillView = null;
  }
}
