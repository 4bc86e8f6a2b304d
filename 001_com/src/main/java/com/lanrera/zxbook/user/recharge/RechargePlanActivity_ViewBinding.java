/*
 * Binds the three views specific to RechargePlanActivity on top of the views bound by
 * AbsRechargePlanActivity_ViewBinding, and clears them again on unbind.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class RechargePlanActivity_ViewBinding extends AbsRechargePlanActivity_ViewBinding {

  private RechargePlanActivity target;

  @UiThread
  public RechargePlanActivity_ViewBinding(RechargePlanActivity target, View source) {
    // The base binding runs first, so the inherited fields are set before these three are looked
    // up; each lookup throws if its id is missing or the view has another type.
    super(target, source);

    this.target = target;

    target.mCoverTitle = Utils.findRequiredViewAsType(source, R.id.cover_title, "field 'mCoverTitle'", CommonTitleView.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    RechargePlanActivity target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.mCoverTitle = null;
    target.mBtnBack = null;
    target.mScrollView = null;

    // The inherited fields are released last, after this class has cleared its own.
    super.unbind();
  }
}
