/*
 * Holds the view bindings for MainActivity. The constructor copies four required views from the
 * source view into the activity's fields. It also wires both guide close buttons to onViewClicked
 * through debouncing click listeners. unbind clears the fields and listeners and may run only
 * once.
 */
package com.lanrera.zxbook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept so unbind can detach the listeners set on the two close buttons.
   */
  private View viewBottomGuideClose;

  private View viewTopGuideClose;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout lacks the id; the string names the field in that error.
    target.mBottomView = Utils.findRequiredView(source, R.id.bottom_view, "field 'mBottomView'");
    target.mTvFeedbackTip = Utils.findRequiredViewAsType(source, R.id.tv_feedback_tip, "field 'mTvFeedbackTip'", Chronometer.class);
    target.mBookshelfTopGuide = Utils.findRequiredView(source, R.id.ll_top_guide, "field 'mBookshelfTopGuide'");
    target.mBookshelfBottomGuide = Utils.findRequiredView(source, R.id.ll_bottom_guide, "field 'mBookshelfBottomGuide'");
    view = Utils.findRequiredView(source, R.id.iv_bottom_guide_close, "method 'onViewClicked'");
    viewBottomGuideClose = view;
    // DebouncingOnClickListener passes a click to doClick and drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_top_guide_close, "method 'onViewClicked'");
    viewTopGuideClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because target is set to null below on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBottomView = null;
    target.mTvFeedbackTip = null;
    target.mBookshelfTopGuide = null;
    target.mBookshelfBottomGuide = null;

    viewBottomGuideClose.setOnClickListener(null);
    viewBottomGuideClose = null;
    viewTopGuideClose.setOnClickListener(null);
    viewTopGuideClose = null;
  }
}
