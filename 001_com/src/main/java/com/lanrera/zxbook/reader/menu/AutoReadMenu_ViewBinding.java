/*
 * Binds the views of an AutoReadMenu by resource id and wires the quit, cover and move views to
 * its onViewClicked method. Each lookup is required, so a layout missing one of these ids fails at
 * construction. unbind reverses the binding exactly once, clearing the menu's view fields and the
 * three click listeners.
 */
package com.lanrera.zxbook.reader.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class AutoReadMenu_ViewBinding implements Unbinder {
  private AutoReadMenu target;

  /**
   * The three clickable views are kept here so that unbind can detach their listeners later.
   */
  private View quitView;

  private View coverView;

  private View moveView;

  @UiThread
  public AutoReadMenu_ViewBinding(AutoReadMenu target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, so a failed lookup reports which binding
    // was missing.
    view = Utils.findRequiredView(source, R.id.tv_quit, "field 'mTvQuit' and method 'onViewClicked'");
    target.mTvQuit = Utils.castView(view, R.id.tv_quit, "field 'mTvQuit'", TextView.class);
    quitView = view;
    // ButterKnife's debouncing listener filters rapid repeat clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvSlow = Utils.findRequiredViewAsType(source, R.id.tv_slow, "field 'mTvSlow'", TextView.class);
    target.mTvQuick = Utils.findRequiredViewAsType(source, R.id.tv_quick, "field 'mTvQuick'", TextView.class);
    target.mSbSpeed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'mSbSpeed'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.tv_cover, "field 'mTvCover' and method 'onViewClicked'");
    target.mTvCover = Utils.castView(view, R.id.tv_cover, "field 'mTvCover'", TextView.class);
    coverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_move, "field 'mTvMove' and method 'onViewClicked'");
    target.mTvMove = Utils.castView(view, R.id.tv_move, "field 'mTvMove'", TextView.class);
    moveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoReadMenu target = this.target;
    // A second call throws, because target is set to null on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTvQuit = null;
    target.mTvSlow = null;
    target.mTvQuick = null;
    target.mSbSpeed = null;
    target.mTvCover = null;
    target.mTvMove = null;

    quitView.setOnClickListener(null);
    quitView = null;
    coverView.setOnClickListener(null);
    coverView = null;
    moveView.setOnClickListener(null);
    moveView = null;
  }
}
