/*
 * Connects AutoBuyFragment's list and state-layout fields to views in the inflated layout, and
 * releases them again. The constructor looks up each id in source and stores the view, cast to the
 * field's type, in the target. Lookup fails if an id is absent or the view has another type.
 */
package com.lanrera.zxbook.user.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;

public class AutoBuyFragment_ViewBinding implements Unbinder {
  private AutoBuyFragment target;

  @UiThread
  public AutoBuyFragment_ViewBinding(AutoBuyFragment target, View source) {
    this.target = target;

    target.mListview = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", RecyclerView.class);
    target.mStateLayoutContent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.state_layout_content, "field 'mStateLayoutContent'", StateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoBuyFragment target = this.target;
    // Clearing target first makes unbind one-shot: a second call finds null and throws instead of
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListview = null;
    target.mStateLayoutContent = null;
  }
}
