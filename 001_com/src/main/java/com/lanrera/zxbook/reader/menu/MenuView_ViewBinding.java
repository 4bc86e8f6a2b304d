/*
 * Wires a MenuView to the views in its inflated layout. The constructor finds each id under source
 * and stores the view in the target's fields. It attaches debouncing click listeners that send
 * every tap to the target's single onViewClicked handler. unbind reverses this: it nulls the
 * target's fields and detaches each listener, after which this object cannot be used again. The
 * View fields declared here keep every clickable view so its listener can be removed later;
 * several of them exist only here and have no field in the target.
 */
package com.lanrera.zxbook.reader.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderTopBar;
import com.lanrera.zxbook.view.OrientationLinearLayout;

/**
 * Implements ButterKnife's Unbinder, so the owner can release every binding with one unbind call.
 */
public class MenuView_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind; unbind treats null here as the sign
   * that the bindings were already released.
   */
  private MenuView target;

  /**
   * Each of these holds a view that got a click listener in the constructor. They are read only by
   * unbind, so it can detach those listeners.
   */
  private View addBookshelfView;
  private View bookDetailView;
  private View chapterFeedbackView;
  private View hprofView;
  private View bookShareView;
  private View settingView;
  private View progressView;
  private View readerView;
  private View nightView;
  private View catalogView;
  private View bookmarkView;
  private View giftGuideCloseView;
  private View themeGuideCloseView;

  /**
   * Every findRequired call throws IllegalStateException, naming the quoted field or method, if
   * the id is not found under source. The AsType and castView variants also throw when the view is
   * not of the given class. A layout that drops or retypes one of these views therefore fails
   * here, at bind time, rather than on first use.
   */
  @UiThread
  public MenuView_ViewBinding(final MenuView target, View source) {
    this.target = target;

    // Scratch reference reused for each view that needs a listener, whether or not it also gets a
    // target field.
    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", ReaderTopBar.class);
    target.mLayoutTopBar = Utils.findRequiredView(source, R.id.ll_top_bar, "field 'mLayoutTopBar'");
    target.mFloatView = Utils.findRequiredView(source, R.id.float_menu, "field 'mFloatView'");
    target.mLlFloatMenu = Utils.findRequiredViewAsType(source, R.id.ll_float_menu, "field 'mLlFloatMenu'", LinearLayout.class);
    target.mIvFloatUp = Utils.findRequiredViewAsType(source, R.id.iv_float_up, "field 'mIvFloatUp'", ImageView.class);
    target.mTvBookmark = Utils.findRequiredViewAsType(source, R.id.tv_book_mark, "field 'mTvBookmark'", TextView.class);
    target.mTvBookDetail = Utils.findRequiredViewAsType(source, R.id.tv_book_detail, "field 'mTvBookDetail'", TextView.class);
    target.mTvChapterFeedback = Utils.findRequiredViewAsType(source, R.id.tv_chapter_feedback, "field 'mTvChapterFeedback'", TextView.class);
    target.mTvBookShare = Utils.findRequiredViewAsType(source, R.id.tv_book_share, "field 'mTvBookShare'", TextView.class);
    target.mIvBookmark = Utils.findRequiredViewAsType(source, R.id.iv_book_mark, "field 'mIvBookmark'", ImageView.class);
    target.mIvBookDetail = Utils.findRequiredViewAsType(source, R.id.iv_book_detail, "field 'mIvBookDetail'", ImageView.class);
    target.mIvChapterFeedback = Utils.findRequiredViewAsType(source, R.id.iv_chapter_feedback, "field 'mIvChapterFeedback'", ImageView.class);
    target.mIvBookShare = Utils.findRequiredViewAsType(source, R.id.iv_book_share, "field 'mIvBookShare'", ImageView.class);
    target.mLlMenuItems = Utils.findRequiredViewAsType(source, R.id.ll_menu_items, "field 'mLlMenuItems'", LinearLayout.class);
    // Only checks that the layout declares these views with exactly these classes; the menu panels
    // below are bound as their own types the same way.
    target.mBottomMenu = Utils.findRequiredViewAsType(source, R.id.bottom_menu, "field 'mBottomMenu'", OrientationLinearLayout.class);
    target.mIvCatalog = Utils.findRequiredViewAsType(source, R.id.iv_catalog, "field 'mIvCatalog'", ImageView.class);
    target.mTvCatalog = Utils.findRequiredViewAsType(source, R.id.tv_catalog, "field 'mTvCatalog'", TextView.class);
    target.mIvProgress = Utils.findRequiredViewAsType(source, R.id.iv_progress, "field 'mIvProgress'", ImageView.class);
    target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mTvProgress'", TextView.class);
    target.mIvReader = Utils.findRequiredViewAsType(source, R.id.iv_reader, "field 'mIvReader'", ImageView.class);
    target.mTvReader = Utils.findRequiredViewAsType(source, R.id.tv_reader, "field 'mTvReader'", TextView.class);
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mTvSetting = Utils.findRequiredViewAsType(source, R.id.tv_setting, "field 'mTvSetting'", TextView.class);
    target.mIvNight = Utils.findRequiredViewAsType(source, R.id.iv_night, "field 'mIvNight'", ImageView.class);
    target.mTvNight = Utils.findRequiredViewAsType(source, R.id.tv_night, "field 'mTvNight'", TextView.class);
    target.mSettingMenu = Utils.findRequiredViewAsType(source, R.id.setting_menu, "field 'mSettingMenu'", SettingMenu.class);
    target.mProgressMenu = Utils.findRequiredViewAsType(source, R.id.progress_menu, "field 'mProgressMenu'", ProgressMenu.class);
    target.mReadingMenu = Utils.findRequiredViewAsType(source, R.id.reading_menu, "field 'mReadingMenu'", ReadingMenu.class);
    target.mAutoReadMenu = Utils.findRequiredViewAsType(source, R.id.auto_read_menu, "field 'mAutoReadMenu'", AutoReadMenu.class);
    target.mTtsMenu = Utils.findRequiredViewAsType(source, R.id.tts_menu, "field 'mTtsMenu'", TtsMenu.class);
    // The add-bookshelf container is both a typed field and a click source. It is looked up once,
    // cast to FrameLayout, and that same instance receives the listener.
    view = Utils.findRequiredView(source, R.id.fl_add_bookshelf, "field 'mFlAddBookshelf' and method 'onViewClicked'");
    target.mFlAddBookshelf = Utils.castView(view, R.id.fl_add_bookshelf, "field 'mFlAddBookshelf'", FrameLayout.class);
    addBookshelfView = view;
    // DebouncingOnClickListener drops a click that arrives before the main thread has finished
    // handling the previous one, so a fast double tap does not run onViewClicked twice. doClick
    // passes the tapped view on, so one handler can serve every button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mIvAddBookshelf = Utils.findRequiredViewAsType(source, R.id.iv_add_bookshelf, "field 'mIvAddBookshelf'", ImageView.class);
    target.mTvAddBookshelf = Utils.findRequiredViewAsType(source, R.id.tv_add_bookshelf, "field 'mTvAddBookshelf'", TextView.class);
    // Unlike add-bookshelf, these rows are stored as plain View without a cast, so their layout
    // type is not constrained.
    view = Utils.findRequiredView(source, R.id.ll_book_detail, "field 'mLlBookDetail' and method 'onViewClicked'");
    target.mLlBookDetail = view;
    bookDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chapter_feedback, "field 'mLlChapterFeedback' and method 'onViewClicked'");
    target.mLlChapterFeedback = view;
    chapterFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_hprof, "field 'mLlHprof' and method 'onViewClicked'");
    target.mLlHprof = view;
    hprofView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_book_share, "field 'mLlBookShare' and method 'onViewClicked'");
    target.mLlBookShare = view;
    bookShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The two guide containers are fields only; their close icons are bound separately below.
    target.mThemeGuide = Utils.findRequiredView(source, R.id.ll_bottom_guide, "field 'mThemeGuide'");
    target.mTopGuide = Utils.findRequiredView(source, R.id.ll_top_guide, "field 'mTopGuide'");
    // From here on the views get only a listener and the target has no field for them. The
    // reference kept in this class is the only way unbind can reach them to detach the listener.
    view = Utils.findRequiredView(source, R.id.ll_setting, "method 'onViewClicked'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_progress, "method 'onViewClicked'");
    progressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_reader, "method 'onViewClicked'");
    readerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_night, "method 'onViewClicked'");
    nightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_catalog, "method 'onViewClicked'");
    catalogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_book_mark, "method 'onViewClicked'");
    bookmarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Both guide close icons go to the same onViewClicked as the menu rows; the handler receives
    // the tapped view to tell them apart.
    view = Utils.findRequiredView(source, R.id.iv_gift_guide_close, "method 'onViewClicked'");
    giftGuideCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_theme_guide_close, "method 'onViewClicked'");
    themeGuideCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  /**
   * Copies target to a local and nulls the field before any other step, so a second call throws
   * IllegalStateException instead of clearing twice. The local still gives the rest of the method
   * access to the MenuView.
   */
  @Override
  @CallSuper
  public void unbind() {
    MenuView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops MenuView's references to its views; any later use of these fields in MenuView sees
    // null.
    target.mTopBar = null;
    target.mLayoutTopBar = null;
    target.mFloatView = null;
    target.mLlFloatMenu = null;
    target.mIvFloatUp = null;
    target.mTvBookmark = null;
    target.mTvBookDetail = null;
    target.mTvChapterFeedback = null;
    target.mTvBookShare = null;
    target.mIvBookmark = null;
    target.mIvBookDetail = null;
    target.mIvChapterFeedback = null;
    target.mIvBookShare = null;
    target.mLlMenuItems = null;
    target.mBottomMenu = null;
    target.mIvCatalog = null;
    target.mTvCatalog = null;
    target.mIvProgress = null;
    target.mTvProgress = null;
    target.mIvReader = null;
    target.mTvReader = null;
    target.mIvSetting = null;
    target.mTvSetting = null;
    target.mIvNight = null;
    target.mTvNight = null;
    target.mSettingMenu = null;
    target.mProgressMenu = null;
    target.mReadingMenu = null;
    target.mAutoReadMenu = null;
    target.mTtsMenu = null;
    target.mFlAddBookshelf = null;
    target.mIvAddBookshelf = null;
    target.mTvAddBookshelf = null;
    target.mLlBookDetail = null;
    target.mLlChapterFeedback = null;
    target.mLlHprof = null;
    target.mLlBookShare = null;
    target.mThemeGuide = null;
    target.mTopGuide = null;

    // Listeners are removed before the references are dropped; otherwise a view that outlives the
    // binding could still call onViewClicked on the unbound MenuView. Each of these fields is
    // assigned in the constructor, so none is null here after a normal bind.
    addBookshelfView.setOnClickListener(null);
    addBookshelfView = null;
    bookDetailView.setOnClickListener(null);
    bookDetailView = null;
    chapterFeedbackView.setOnClickListener(null);
    chapterFeedbackView = null;
    hprofView.setOnClickListener(null);
    hprofView = null;
    bookShareView.setOnClickListener(null);
    bookShareView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    progressView.setOnClickListener(null);
    progressView = null;
    readerView.setOnClickListener(null);
    readerView = null;
    nightView.setOnClickListener(null);
    nightView = null;
    catalogView.setOnClickListener(null);
    catalogView = null;
    bookmarkView.setOnClickListener(null);
    bookmarkView = null;
    giftGuideCloseView.setOnClickListener(null);
    giftGuideCloseView = null;
    themeGuideCloseView.setOnClickListener(null);
    themeGuideCloseView = null;
  }
}
