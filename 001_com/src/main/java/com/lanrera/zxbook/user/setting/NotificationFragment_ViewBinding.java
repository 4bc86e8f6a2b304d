/*
 * Connects NotificationFragment's master Switch and list fields to views in the inflated layout,
 * and nulls them on unbind. Each lookup fails when its id is missing or the view has another type.
 * Because target is cleared first, a second unbind throws IllegalStateException.
 */
package com.lanrera.zxbook.user.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;

import com.lanrera.zxbook.R;

public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  @UiThread
  public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
    this.target = target;

    target.mBtnSwitch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'mBtnSwitch'", Switch.class);
    target.mListview = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSwitch = null;
    target.mListview = null;
  }
}
