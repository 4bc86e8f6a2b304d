/*
 * Fills the holder's cover and name fields from the row view and clears them in unbind, which
 * throws if called a second time.
 */
package com.lanrera.zxbook.reader.page;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

public class ReadRecommendListItemHolder_ViewBinding implements Unbinder {
  private ReadRecommendListItemHolder target;

  @UiThread
  public ReadRecommendListItemHolder_ViewBinding(ReadRecommendListItemHolder target, View source) {
    this.target = target;

    // Both views are required. A layout registered for this holder without cover or tv_name fails
    // here, with the quoted field name in the error.
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", BookView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadRecommendListItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.tvName = null;
  }
}
