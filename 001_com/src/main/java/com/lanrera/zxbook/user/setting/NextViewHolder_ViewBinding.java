/*
 * Connects NextViewHolder's single title field to the view with that id, and nulls it on unbind. A
 * missing or mistyped view fails the lookup. A second unbind throws because target is already
 * null.
 */
package com.lanrera.zxbook.user.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lanrera.zxbook.R;

public class NextViewHolder_ViewBinding implements Unbinder {
  private NextViewHolder target;

  @UiThread
  public NextViewHolder_ViewBinding(NextViewHolder target, View source) {
    this.target = target;

    target.tvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NextViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
