/*
 * Fills the holder's content, time and dot fields from the row view and clears them later, keeping
 * the target so a repeated clear is caught.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

/**
 * Binds the content, time and red-dot views. unbind() nulls them and throws on a second call.
 */
public class FeedbackListViewHolder_ViewBinding implements Unbinder {
  private FeedbackListViewHolder target;

  @UiThread
  public FeedbackListViewHolder_ViewBinding(FeedbackListViewHolder target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    // The dot is kept as a plain View, so it is fetched without a type check.
    target.redPoint = Utils.findRequiredView(source, R.id.red_point, "field 'redPoint'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackListViewHolder target = this.target;
    if (target == null) {throw new IllegalStateException("Bindings already cleared.");}
    // Dropping the stored target before clearing the fields is what makes a repeat call throw.
    this.target = null;

    target.tvContent = null;
    target.tvTime = null;
    target.redPoint = null;
  }
}
