/*
 * Connects StartPageFragment's list field to the view with that id, and nulls it on unbind. The
 * lookup fails if the id is missing or the view is not a RecyclerView. A second unbind throws
 * because target is already null.
 */
package com.lanrera.zxbook.user.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.lanrera.zxbook.R;

public class StartPageFragment_ViewBinding implements Unbinder {
  private StartPageFragment target;

  @UiThread
  public StartPageFragment_ViewBinding(StartPageFragment target, View source) {
    this.target = target;

    target.mListview = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListview = null;
  }
}
