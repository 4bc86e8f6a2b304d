/*
 * Wires the fragment's recycler view by id, throwing when the layout lacks recycler_view or it has
 * another type, and unbind clears the field, throwing if it is called a second time.
 */
package com.lanrera.zxbook.common.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BindAccountItemsFragment_ViewBinding implements Unbinder {
  private BindAccountItemsFragment target;

  @UiThread
  public BindAccountItemsFragment_ViewBinding(BindAccountItemsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindAccountItemsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
