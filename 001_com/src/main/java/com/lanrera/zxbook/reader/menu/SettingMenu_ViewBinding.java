/*
 * Connects the settings menu to its inflated layout. The constructor fills 30 view fields by id
 * and attaches one debouncing click listener to eight views, and unbind later nulls the same
 * fields. The constructor needs the menu's layout already inflated into source, and the pair works
 * as bind once, release once.
 */
package com.lanrera.zxbook.reader.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

/**
 * Binds SettingMenu's views and sends its clicks to onViewClicked (what ButterKnife would
 * generate from the class's annotations).
 */
public class SettingMenu_ViewBinding implements Unbinder {
  /**
   * The bound menu; null after unbind, which is how a second unbind is caught.
   */
  private SettingMenu target;

  /**
   * Runs on the UI thread. Each lookup throws an IllegalStateException naming the quoted field
   * when the id is missing from source or the view has another type, so the layout and this class
   * must change together.
   */
  @UiThread
  public SettingMenu_ViewBinding(final SettingMenu target, View source) {
    this.target = target;
    // Brightness row: the seek bar between the small and large icons, and the follow-system toggle
    // made of an icon, a label and their container.
    target.mIvBrightnessSmall = Utils.findRequiredViewAsType(source, R.id.iv_brightness_small, "field 'mIvBrightnessSmall'", ImageView.class);
    target.mSbBrightness = Utils.findRequiredViewAsType(source, R.id.sb_brightness, "field 'mSbBrightness'", SeekBar.class);
    target.mIvBrightnessLarge = Utils.findRequiredViewAsType(source, R.id.iv_brightness_large, "field 'mIvBrightnessLarge'", ImageView.class);
    target.mIvBrightnessFollowSystem = Utils.findRequiredViewAsType(source, R.id.iv_brightness_follow_system, "field 'mIvBrightnessFollowSystem'", ImageView.class);
    target.mTvBrightnessFollowSystem = Utils.findRequiredViewAsType(source, R.id.tv_brightness_follow_system, "field 'mTvBrightnessFollowSystem'", TextView.class);
    target.mLlBrightnessFollowSystem = Utils.findRequiredViewAsType(source, R.id.ll_brightness_follow_system, "field 'mLlBrightnessFollowSystem'", LinearLayout.class);
    // Font-size row: decrease and increase icons around the font seek bar.
    target.mIvFontSizeDecrease = Utils.findRequiredViewAsType(source, R.id.iv_font_size_decrease, "field 'mIvFontSizeDecrease'", ImageView.class);
    target.mSbFont = Utils.findRequiredViewAsType(source, R.id.sb_font, "field 'mSbFont'", SeekBar.class);
    target.mIvFontSizeIncrease = Utils.findRequiredViewAsType(source, R.id.iv_font_size_increase, "field 'mIvFontSizeIncrease'", ImageView.class);
    target.mRgTheme = Utils.findRequiredViewAsType(source, R.id.rg_theme, "field 'mRgTheme'", RadioGroup.class);
    target.mTvMoreSetting = Utils.findRequiredViewAsType(source, R.id.tv_moreSetting, "field 'mTvMoreSetting'", TextView.class);
    // Line-spacing row: increase and decrease icons with the value text and its description; the
    // matching FrameLayouts below are the views that take the clicks.
    target.mIvLineSpacingIncrease = Utils.findRequiredViewAsType(source, R.id.iv_lineSpacing_increase, "field 'mIvLineSpacingIncrease'", ImageView.class);
    target.mTvLineSpacing = Utils.findRequiredViewAsType(source, R.id.tv_lineSpacing, "field 'mTvLineSpacing'", TextView.class);
    target.mTvLineSpaceDesc = Utils.findRequiredViewAsType(source, R.id.tv_lineSpacing_desc, "field 'mTvLineSpaceDesc'", TextView.class);
    target.mIvLineSpacingDecrease = Utils.findRequiredViewAsType(source, R.id.iv_lineSpacing_decrease, "field 'mIvLineSpacingDecrease'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mFlLineSpaceIncr = Utils.findRequiredViewAsType(source, R.id.fl_line_space_increase, "field 'mFlLineSpaceIncr'", FrameLayout.class);
    target.mFlLineSpaceDecr = Utils.findRequiredViewAsType(source, R.id.fl_line_space_decrease, "field 'mFlLineSpaceDecr'", FrameLayout.class);
    // Font choice: the system-font entry, the font settings container with its more icon, and the
    // license text.
    target.mLlFontSystem = Utils.findRequiredViewAsType(source, R.id.ll_font_system, "field 'mLlFontSystem'", LinearLayout.class);
    target.mTvFontSystem = Utils.findRequiredViewAsType(source, R.id.tv_font_system, "field 'mTvFontSystem'", TextView.class);
    target.mLlFont = Utils.findRequiredViewAsType(source, R.id.ll_font_setting, "field 'mLlFont'", LinearLayout.class);
    target.mIvFontMore = Utils.findRequiredViewAsType(source, R.id.iv_font_more, "field 'mIvFontMore'", ImageView.class);
    target.mTvLicense = Utils.findRequiredViewAsType(source, R.id.tv_license, "field 'mTvLicense'", TextView.class);
    target.mLlBrightness = Utils.findRequiredViewAsType(source, R.id.ll_light_setting, "field 'mLlBrightness'", LinearLayout.class);
    // Remaining containers and the seek bar background; mHScrollView is bound as a plain View, so
    // any view type with that id is accepted.
    target.mivFontSeekBarBg = Utils.findRequiredViewAsType(source, R.id.iv_font_seek_bar_bg, "field 'mivFontSeekBarBg'", ImageView.class);
    target.mIvFontSettingQuit = Utils.findRequiredViewAsType(source, R.id.iv_font_setting_quit, "field 'mIvFontSettingQuit'", ImageView.class);
    target.mLlMoreSetting = Utils.findRequiredViewAsType(source, R.id.ll_more_setting, "field 'mLlMoreSetting'", LinearLayout.class);
    target.mllSystemFontSetting = Utils.findRequiredViewAsType(source, R.id.ll_system_font_setting, "field 'mllSystemFontSetting'", LinearLayout.class);
    target.mHScrollView = Utils.findRequiredViewAsType(source, R.id.horizontal_scroll_view, "field 'mHScrollView'", View.class);
    target.mLlLineSpace = Utils.findRequiredViewAsType(source, R.id.ll_line_space, "field 'mLlLineSpace'", LinearLayout.class);
    // One listener serves all eight views, and onViewClicked tells them apart by the clicked view.
    // The debouncing base drops a click that follows another before the main thread's next
    // message, so a double tap acts once.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    };
    // Views taking clicks are looked up again by id rather than reused from the fields, so a
    // clickable view need not have a field.
    Utils.findRequiredView(source, R.id.ll_brightness_follow_system, "method 'onViewClicked'").setOnClickListener(click);
    Utils.findRequiredView(source, R.id.ll_font_system, "method 'onViewClicked'").setOnClickListener(click);
    Utils.findRequiredView(source, R.id.tv_more_setting, "method 'onViewClicked'").setOnClickListener(click);
    Utils.findRequiredView(source, R.id.fl_line_space_increase, "method 'onViewClicked'").setOnClickListener(click);
    Utils.findRequiredView(source, R.id.fl_line_space_decrease, "method 'onViewClicked'").setOnClickListener(click);
    Utils.findRequiredView(source, R.id.iv_font_setting_quit, "method 'onViewClicked'").setOnClickListener(click);
    Utils.findRequiredView(source, R.id.iv_font_size_increase, "method 'onViewClicked'").setOnClickListener(click);
    Utils.findRequiredView(source, R.id.iv_font_size_decrease, "method 'onViewClicked'").setOnClickListener(click);
  }

  /**
   * Subclasses must call through (CallSuper). Each field is nulled so the menu holds no views
   * after unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Calling unbind twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mIvBrightnessSmall = null;
    target.mSbBrightness = null;
    target.mIvBrightnessLarge = null;
    target.mIvBrightnessFollowSystem = null;
    target.mTvBrightnessFollowSystem = null;
    target.mLlBrightnessFollowSystem = null;
    target.mIvFontSizeDecrease = null;
    target.mSbFont = null;
    target.mIvFontSizeIncrease = null;
    target.mRgTheme = null;
    target.mTvMoreSetting = null;
    target.mIvLineSpacingIncrease = null;
    target.mTvLineSpacing = null;
    target.mTvLineSpaceDesc = null;
    target.mIvLineSpacingDecrease = null;
    target.mRecyclerView = null;
    target.mFlLineSpaceIncr = null;
    target.mFlLineSpaceDecr = null;
    target.mLlFontSystem = null;
    target.mTvFontSystem = null;
    target.mLlFont = null;
    target.mIvFontMore = null;
    target.mTvLicense = null;
    target.mLlBrightness = null;
    target.mivFontSeekBarBg = null;
    target.mIvFontSettingQuit = null;
    target.mLlMoreSetting = null;
    target.mllSystemFontSetting = null;
    target.mHScrollView = null;
    target.mLlLineSpace = null;
    // Cleared last, after the menu's fields, so the guard above trips on any later call.
    target = null;
  }
}
