package com.lanrera.zxbook.user.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.c_2;

import com.lanrera.zxbook.R;

/**
 * Binds the checkbox and text from the row view. a() nulls both and throws if already cleared.
 */
public class ChapterFeedbackViewHolder_ViewBinding implements Unbinder {
  private ChapterFeedbackViewHolder target;

  @UiThread
  public ChapterFeedbackViewHolder_ViewBinding(ChapterFeedbackViewHolder target, View source) {
    this.target = target;

    target.checkbox = c_2.b(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.text = c_2.b(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void a() {
    ChapterFeedbackViewHolder target = this.target;
    // Clearing is one-shot; a repeat call throws.
    if (target == null) {throw new IllegalStateException("Bindings already cleared.");}
    this.target = null;

    target.checkbox = null;
    target.text = null;
  }
}
