/*
 * Fills the activity's four view fields from a view tree and later clears them, holding the target
 * so a repeat clear can be detected.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

/**
 * Binds the activity's views from the given root. unbind() nulls them and may run only once.
 */
public class ChapterFeedbackActivity_ViewBinding implements Unbinder {
  private ChapterFeedbackActivity target;

  @UiThread
  public ChapterFeedbackActivity_ViewBinding(ChapterFeedbackActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name is used in that error.
    target.chapterFeedbackOptions = Utils.findRequiredViewAsType(source, R.id.chapter_feedback_options, "field 'chapterFeedbackOptions'", RecyclerView.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_feedback_input, "field 'etInput'", EditText.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", TextView.class);
    // viewPopContent is a plain View, so no type check is needed.
    target.viewPopContent = Utils.findRequiredView(source, R.id.pop_content, "field 'viewPopContent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the fields be cleared after the stored reference is dropped.
    ChapterFeedbackActivity target = this.target;
    if (target == null) {throw new IllegalStateException("Bindings already cleared.");}
    // Nulling the reference first is what makes a second unbind throw at the check above.
    this.target = null;

    target.chapterFeedbackOptions = null;
    target.etInput = null;
    target.btnConfirm = null;
    target.viewPopContent = null;
  }
}
