/*
 * Binds ProgressMenu's seven views by id and sends taps on the cancel icon and the previous and
 * next chapter labels through debouncing listeners to its onViewClicked. unbind nulls those
 * fields, detaches the three listeners and marks the binding as used up. ButterKnife.bind in
 * ProgressMenu's init finds this class by its name and constructs it.
 */
package com.lanrera.zxbook.reader.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ProgressMenu_ViewBinding implements Unbinder {
  private ProgressMenu target;

  /**
   * Kept only so unbind can detach the listeners set on these three views.
   */
  private View cancelPortraitView;
  private View previousChapterView;
  private View nextChapterView;

  /**
   * Throws IllegalStateException if any of the seven ids is missing under source or has the wrong
   * class, so every view is non-null after construction.
   */
  @UiThread
  public ProgressMenu_ViewBinding(final ProgressMenu target, View source) {
    this.target = target;

    View view;
    // Found once and used both as the typed field and as the click source, so the field and the
    // listener refer to the same view.
    view = Utils.findRequiredView(source, R.id.iv_cancel_portrait, "field 'mIvCancel' and method 'onViewClicked'");
    target.mIvCancel = Utils.castView(view, R.id.iv_cancel_portrait, "field 'mIvCancel'", ImageView.class);
    cancelPortraitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvChapterProgress = Utils.findRequiredViewAsType(source, R.id.tv_chapter_progress, "field 'mTvChapterProgress'", TextView.class);
    target.mTvBookProgress = Utils.findRequiredViewAsType(source, R.id.tv_book_progress, "field 'mTvBookProgress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_previous_chapter, "field 'mTvPreviousChapter' and method 'onViewClicked'");
    target.mTvPreviousChapter = Utils.castView(view, R.id.tv_previous_chapter, "field 'mTvPreviousChapter'", TextView.class);
    previousChapterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next_chapter, "field 'mTvNextChapter' and method 'onViewClicked'");
    target.mTvNextChapter = Utils.castView(view, R.id.tv_next_chapter, "field 'mTvNextChapter'", TextView.class);
    nextChapterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mSbProgress = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'mSbProgress'", SeekBar.class);
  }

  /**
   * Nulls target before clearing anything, so a second call throws instead of running twice.
   * Listeners are detached so a surviving view cannot call back into the released ProgressMenu.
   */
  @Override
  @CallSuper
  public void unbind() {
    ProgressMenu target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCancel = null;
    target.mTvTitle = null;
    target.mTvChapterProgress = null;
    target.mTvBookProgress = null;
    target.mTvPreviousChapter = null;
    target.mTvNextChapter = null;
    target.mSbProgress = null;

    cancelPortraitView.setOnClickListener(null);
    cancelPortraitView = null;
    previousChapterView.setOnClickListener(null);
    previousChapterView = null;
    nextChapterView.setOnClickListener(null);
    nextChapterView = null;
  }
}
