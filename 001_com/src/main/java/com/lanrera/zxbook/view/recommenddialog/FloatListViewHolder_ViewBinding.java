/*
 * Looks up the book row's three child views by resource id, assigns them to the holder's fields,
 * and clears those fields again on unbind.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

public class FloatListViewHolder_ViewBinding implements Unbinder {
  private FloatListViewHolder target;

  @UiThread
  public FloatListViewHolder_ViewBinding(FloatListViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so a missing view or a view of the wrong type fails here at
    // construction rather than later when the field is used.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", BookView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FloatListViewHolder target = this.target;
    // A second unbind throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.tvName = null;
    target.tvSelected = null;
  }
}
