/*
 * Binds the views of a RecommendLayout to its fields by id at construction, finding them in the
 * given source view, and sends clicks on the sign area to the target's onViewClicked. unbind()
 * undoes this once: it nulls each bound field and removes the click listener, so the binding is
 * not usable after that call.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RecommendLayout_ViewBinding implements Unbinder {
  private RecommendLayout target;

  private View signView;

  @UiThread
  public RecommendLayout_ViewBinding(RecommendLayout target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from source or the view is not of the given
    // class; the quoted text names the field in that error.
    target.mIvCoins = Utils.findRequiredViewAsType(source, R.id.iv_coins, "field 'mIvCoins'", ImageView.class);
    target.mTvCoins = Utils.findRequiredViewAsType(source, R.id.tv_coins, "field 'mTvCoins'", TextView.class);
    target.mTvSignIn = Utils.findRequiredViewAsType(source, R.id.tv_signin, "field 'mTvSignIn'", TextView.class);
    target.mRecommendBannerView = Utils.findRequiredViewAsType(source, R.id.banner_view, "field 'mRecommendBannerView'", RecommendBannerView.class);
    target.mFlCoins = Utils.findRequiredViewAsType(source, R.id.fl_coins, "field 'mFlCoins'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_sign, "field 'mLlSign' and method 'onViewClicked'");
    target.mLlSign = Utils.castView(view, R.id.ll_sign, "field 'mLlSign'", LinearLayout.class);
    // Kept so unbind() can still reach the clicked view after the target's fields are cleared.
    signView = view;
    // The debouncing listener drops repeat clicks that arrive before the main thread re-enables
    // it, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRecommendBook = Utils.findRequiredViewAsType(source, R.id.rl_recommend_book, "field 'mRecommendBook'", RecommendBookView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendLayout target = this.target;
    // Clearing target below makes any second call fail here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCoins = null;
    target.mTvCoins = null;
    target.mTvSignIn = null;
    target.mRecommendBannerView = null;
    target.mFlCoins = null;
    target.mLlSign = null;
    target.mRecommendBook = null;

    signView.setOnClickListener(null);
    signView = null;
  }
}
