/*
 * Connects the holder's two fields to views in its row and detaches them later; the stored target
 * doubles as the bound-or-cleared flag.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

/**
 * Binds the checkbox and text from the row view. unbind() nulls both and throws if already cleared.
 */
public class ChapterFeedbackViewHolder_ViewBinding implements Unbinder {
  private ChapterFeedbackViewHolder target;

  @UiThread
  public ChapterFeedbackViewHolder_ViewBinding(ChapterFeedbackViewHolder target, View source) {
    this.target = target;

    // Both lookups fail fast if the row layout lacks the id or the view has a different type.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied locally and then dropped, so the fields can still be cleared while a
    // repeat call is refused.
    ChapterFeedbackViewHolder target = this.target;
    if (target == null) {throw new IllegalStateException("Bindings already cleared.");}
    this.target = null;

    target.checkbox = null;
    target.text = null;
  }
}
