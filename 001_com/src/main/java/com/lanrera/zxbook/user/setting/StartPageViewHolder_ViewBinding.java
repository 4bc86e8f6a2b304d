/*
 * Connects StartPageViewHolder's title and indicator fields to the views with those ids, and
 * clears them on unbind. Each lookup fails if its id is missing or the view has another type.
 * unbind nulls target first, so calling it twice throws IllegalStateException.
 */
package com.lanrera.zxbook.user.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lanrera.zxbook.R;

public class StartPageViewHolder_ViewBinding implements Unbinder {
  private StartPageViewHolder target;

  @UiThread
  public StartPageViewHolder_ViewBinding(StartPageViewHolder target, View source) {
    this.target = target;

    target.tvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSelected = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartPageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSelected = null;
  }
}
