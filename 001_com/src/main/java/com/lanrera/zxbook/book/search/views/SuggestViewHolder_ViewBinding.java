/*
 * Butterknife view binding for SuggestViewHolder: the constructor fills target.tvName from the
 * tv_name view, and unbind clears it again.
 */
package com.lanrera.zxbook.book.search.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SuggestViewHolder_ViewBinding implements Unbinder {
  private SuggestViewHolder target;

  @UiThread
  public SuggestViewHolder_ViewBinding(SuggestViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not a TextView, so a wrong layout
    // fails at binding time.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuggestViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw rather than pass silently.
    this.target = null;

    target.tvName = null;
  }
}
