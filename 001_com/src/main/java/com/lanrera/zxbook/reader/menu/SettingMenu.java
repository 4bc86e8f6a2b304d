/*
 * A reader settings panel lets the user adjust screen brightness, font size, line spacing, colour
 * theme and typeface, and writes each choice into the ReadingConfig singleton. Construction
 * inflates a landscape or portrait layout, binds its views, loads the saved values into the
 * controls, and then calls applyTheme, which recolours the panel and builds the font list. Most
 * callbacks write config values at once. The font size drag is the exception: it is saved only
 * after a one-second pause, through an RxJava timer. Font rows come from remote config. The view
 * registers with FontManager for each download URL and maps each URL to an adapter row, so
 * download callbacks can redraw that row; it drops those registrations and the pending timer when
 * detached.
 */
package com.lanrera.zxbook.reader.menu;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;


import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.FontList;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.BlueSceneTheme;
import com.lanrera.zxbook.reader.theme.BlueTheme;
import com.lanrera.zxbook.reader.theme.BrownPaperTheme;
import com.lanrera.zxbook.reader.theme.DarkTheme;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.GreenTheme;
import com.lanrera.zxbook.reader.theme.PinkSceneTheme;
import com.lanrera.zxbook.reader.theme.PinkTheme;
import com.lanrera.zxbook.reader.theme.ReaderMode;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.theme.YellowTheme;
import com.lanrera.zxbook.reader.font.Font;
import com.lanrera.zxbook.reader.font.FontDownloadCallback;
import com.lanrera.zxbook.reader.font.FontManager;
import com.lanrera.zxbook.reader.settings.FontItemInfo;
import com.lanrera.zxbook.reader.settings.FontItemViewHolder;
import com.lanrera.zxbook.reader.settings.ReaderSettingsActivity;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.OrientationLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves as listener for the theme radio group, both seek bars, font row actions and
 * font download events. Seek bar callbacks tell the two bars apart by comparing against
 * mSbBrightness, so any new seek bar would fall into the font branch.
 */
public class SettingMenu extends OrientationLinearLayout implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ItemClickListener, FontDownloadCallback {
    private final String TAG = "SettingMenu";
    @BindView(R.id.iv_brightness_small)
    ImageView mIvBrightnessSmall;
    @BindView(R.id.sb_brightness)
    SeekBar mSbBrightness;
    @BindView(R.id.iv_brightness_large)
    ImageView mIvBrightnessLarge;
    @BindView(R.id.iv_brightness_follow_system)
    ImageView mIvBrightnessFollowSystem;
    @BindView(R.id.tv_brightness_follow_system)
    TextView mTvBrightnessFollowSystem;
    @BindView(R.id.ll_brightness_follow_system)
    LinearLayout mLlBrightnessFollowSystem;
    @BindView(R.id.iv_font_size_decrease)
    ImageView mIvFontSizeDecrease;
    @BindView(R.id.sb_font)
    SeekBar mSbFont;
    @BindView(R.id.iv_font_size_increase)
    ImageView mIvFontSizeIncrease;
    @BindView(R.id.rg_theme)
    RadioGroup mRgTheme;
    @BindView(R.id.tv_moreSetting)
    TextView mTvMoreSetting;
    @BindView(R.id.iv_lineSpacing_increase)
    ImageView mIvLineSpacingIncrease;
    @BindView(R.id.tv_lineSpacing)
    TextView mTvLineSpacing;
    @BindView(R.id.tv_lineSpacing_desc)
    TextView mTvLineSpaceDesc;
    @BindView(R.id.iv_lineSpacing_decrease)
    ImageView mIvLineSpacingDecrease;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fl_line_space_increase)
    FrameLayout mFlLineSpaceIncr;
    @BindView(R.id.fl_line_space_decrease)
    FrameLayout mFlLineSpaceDecr;
    @BindView(R.id.ll_font_system)
    LinearLayout mLlFontSystem;
    @BindView(R.id.tv_font_system)
    TextView mTvFontSystem;
    @BindView(R.id.ll_font_setting)
    LinearLayout mLlFont;
    @BindView(R.id.iv_font_more)
    ImageView mIvFontMore;
    @BindView(R.id.tv_license)
    TextView mTvLicense;
    @BindView(R.id.ll_light_setting)
    LinearLayout mLlBrightness;
    @BindView(R.id.iv_font_seek_bar_bg)
    ImageView mivFontSeekBarBg;
    @BindView(R.id.iv_font_setting_quit)
    ImageView mIvFontSettingQuit;
    @BindView(R.id.ll_more_setting)
    LinearLayout mLlMoreSetting;
    @BindView(R.id.ll_system_font_setting)
    LinearLayout mllSystemFontSetting;
    @BindView(R.id.horizontal_scroll_view)
    View mHScrollView;
    @BindView(R.id.ll_line_space)
    LinearLayout mLlLineSpace;

    /**
     * Holds the pending one-second font size write started by onProgressChanged. Each user drag
     * step replaces it and detach disposes it, so at most one delayed write is live.
     */
    private Disposable fontDownloadDisposable;
    private ItemAdapter fontAdapter;
    /**
     * Maps each font download URL to its adapter position, which is the index in the remote list
     * plus one because position 0 is the system font row.
     */
    private Map<String, Integer> urlPositions = new HashMap<>();

    public SettingMenu(Context context) {
        super(context);

        initView(context);
    }

    public SettingMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // Being clickable makes the panel consume touches, so taps on its empty areas do not reach
        // views beneath it.
        setClickable(true);
        if (ReadingConfig.getInstance().isReaderLandscape()) {//横屏使用另外一套布局
            LayoutInflater.from(context).inflate(R.layout.reader_setting_menu_land, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.reader_setting_menu, this);
        }
        // Binding must follow the inflate, because the @BindView fields resolve against the
        // children just added; both layouts need every non-optional bound id.
        ButterKnife.bind(this);

        //亮度
        int brightness = ReadingConfig.getInstance().getBrightness();
        // Progress is set before the listener is attached, so restoring the saved value does not
        // fire onProgressChanged and write it back.
        mSbBrightness.setProgress(brightness);
        mSbBrightness.setOnSeekBarChangeListener(this);

        //字体
        float fontSize = fontLevelToSize(ReadingConfig.getInstance().getFontSizeIndex());
        // Level times 12.5, truncated: level 3 gives 37.5 and progress 37, which
        // progressToFontLevel maps back to 3, because 37 is 12 above 25 but only 0.5 below 37.5.
        mSbFont.setProgress((int) fontSize);
        mSbFont.setOnSeekBarChangeListener(this);

        //主题
        selectThemeRadio();
        // The listener is attached after selectThemeRadio, so checking the saved theme's button
        // does not call changeTheme or log a theme-change event.
        mRgTheme.setOnCheckedChangeListener(this);

        //行间距
        updateLineSpacingText();

        // Clearing the layout transition makes the visibility swaps between the main sections and
        // the font list apply without animation.
        setLayoutTransition(null);

        initRecyclerView();

        // applyTheme also fills the font list through refreshFontList, so it has to run after
        // initRecyclerView has created fontAdapter.
        applyTheme();
    }

    private void initRecyclerView() {
        // Tells the shared factory which row layout and holder ItemAdapter should build for
        // FontItemInfo items; this runs every time a menu is constructed.
        ViewHolderFactory.getInstance().register(FontItemInfo.class, R.layout.reader_font_item, FontItemViewHolder.class);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Change animations are turned off so the frequent notifyItemChanged calls from download
        // progress rebind rows in place instead of cross-fading them.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        fontAdapter = new ItemAdapter();
        fontAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(fontAdapter);
    }

    private void refreshFontList() {
        // Rebuilds the whole list. It runs from applyTheme, and again after a font change in
        // onItemAction.
        fontAdapter.clearItems();
        // When no font list config exists, only the system font row is added and the license link
        // is hidden.
        FontList fontList = Config.FONT_LIST.getObjectValue(FontList.class);

        final FontList.License license = fontList == null ? null : fontList.license;
        if (license != null) {
            String name = license.name;
            String url = license.url;
            mTvLicense.setText(name);
            mTvLicense.setVisibility(VISIBLE);
            mTvLicense.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the in-app website route, passing the license URL and the license name
                    // as the page title.
                    Uri uri = UriRouter.newUriBuilder("/website")
                            .appendQueryParameter("url", url)
                            .appendQueryParameter("title", name)
                            .build();
                    UriRouter.route(getContext(), uri);
                }
            });
        } else {
            mTvLicense.setVisibility(GONE);
        }

        // The system font row is added first, so it always sits at position 0; that is why remote
        // fonts are stored at i + 1 in urlPositions.
        FontItemInfo defaultItem = new FontItemInfo();
        defaultItem.font = Font.DEFAULT;
        defaultItem.name = "系统字体";
        defaultItem.desc = "默认";
        fontAdapter.addItem(defaultItem);
        // The selector label starts as the system font name and is overwritten below when a remote
        // font equals the configured one.
        mTvFontSystem.setText(defaultItem.name);

        List<FontList.Font> fonts = fontList == null ? null : fontList.fonts;
        // Listeners from the previous build are removed before the map is cleared. Clearing first
        // would lose those URLs and leave this view registered for fonts no longer shown.
        for (String url : urlPositions.keySet()) {
            FontManager.getInstance().removeListener(url, this);
        }
        urlPositions.clear();
        if (fonts != null) {
            for (int i = 0; i < fonts.size(); i++) {
                FontList.Font dto = fonts.get(i);
                FontItemInfo info = new FontItemInfo();
                info.name = dto.name;
                info.desc = dto.size;
                String download = dto.download;
                info.md5 = dto.md5;
                info.url = download;
                // The row's font is looked up by md5, not by URL; onDownloadSuccess later replaces
                // it on the item in place.
                info.font = FontManager.getInstance().getFont(dto.md5);
                // If several remote fonts equal the configured font, the last one's name ends up
                // on the label.
                if (ReadingConfig.getInstance().getFont().equals(info.font)) {
                    mTvFontSystem.setText(dto.name);
                }
                fontAdapter.addItem(info);
                // If two fonts share a download URL, the later position wins. urlPositions is
                // cleared on each refresh, so it holds only the URLs of the current list.
                urlPositions.put(download, i + 1);
                FontManager.getInstance().addListener(download, this);
            }
        }
        // A full notify is needed because the items were cleared and re-added rather than changed
        // one at a time.
        fontAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Listeners are removed for every registered URL, so FontManager stops calling back
        // into a detached view.
        for (String url : urlPositions.keySet()) {
            FontManager.getInstance().removeListener(url, this);
        }
        // Disposing the pending timer means a font drag that ended less than a second before
        // detach is never written to ReadingConfig.
        if (fontDownloadDisposable != null) {
            fontDownloadDisposable.dispose();
        }
    }

    /**
     * Maps 0..100 seek progress onto nine levels, 0..8, spaced 12.5 apart, rounding to the nearer
     * end of the band. For example, 30 falls in 25..37.5 and is nearer 25, so it gives level 2; 45
     * falls in 37.5..50 and is nearer 50, so it gives level 4. Progress that lands exactly on an
     * inner band edge (25, 50, 75) falls in the band starting there, so it gives that edge's level.
     */
    private int progressToFontLevel(float sbProgress) {
        // The stored level is the starting value, so a progress outside 0..100 that matches no
        // band returns the current setting unchanged.
        int level = ReadingConfig.getInstance().getFontSizeIndex();
        // The ends are handled directly: 100 lies in no half-open band (the last is 87.5 up to but
        // excluding 100), yet it still maps to level 8.
        if (sbProgress == 0) {
            level = 0;
        } else if (sbProgress == 100) {
            level = 8;
        } else {
            for (int i = 0; i < 8; i++) {
                float min = i * 100 / 8f;
                float max = min + 100 / 8f;
                if (sbProgress >= min && sbProgress < max) {
                    // A value exactly halfway would go up, but integer progress never lands on a
                    // midpoint, since every midpoint ends in .25 or .75.
                    if (sbProgress - min < max - sbProgress) {
                        level = i;
                    } else {
                        level = i + 1;
                    }
                }
            }
            if (level < 0) {
                level = 0;
            }

            if (level > 8) {
                level = 8;
            }
        }

        return level;
    }

    private void updateLineSpacingText() {
        int index = ReadingConfig.getInstance().getLineSpacingIndex();
        // Shows the index as an offset from the default index 3. For example, index 5 shows "+2",
        // index 3 shows "0", and index 1 shows "-2", the minus sign coming from String.valueOf.
        int defIndex = 3;
        String text = String.valueOf(index - defIndex);
        text = index > defIndex ? "+" + text : text;
        mTvLineSpacing.setText(text);
    }

    @OnClick({R.id.ll_brightness_follow_system, R.id.ll_font_system, R.id.tv_more_setting, R.id.fl_line_space_increase, R.id.fl_line_space_decrease, R.id.iv_font_setting_quit, R.id.iv_font_size_increase, R.id.iv_font_size_decrease})
    public void onViewClicked(View view) {
        int id = view.getId();
        // Flips the stored follow-system flag and logs the new mode; updateBrightnessViews then
        // applies it to the icon and the window.
        if (id == R.id.ll_brightness_follow_system) {
            //跟随系统亮度
            boolean followSystem = ReadingConfig.getInstance().isBrightnessFollowSystem();
            followSystem = !followSystem;
            ReadingConfig.getInstance().setBrightnessFollowSystem(followSystem);
            Map<String, String> map = new HashMap<>();
            map.put("brightness_mode", followSystem ? "follow_system" : "not_follow_system");
            StatsUtils.logEvent("click_follow_system_brightness", "reader", map);
            updateBrightnessViews();
        } else if (id == R.id.ll_font_system) {
            StatsUtils.reportReaderEvent("click_font");
            // Swaps the main sections out for the font list section.
            showSystemFontSetting();
        } else if (id == R.id.tv_more_setting) {
            //更多设置
            StatsUtils.reportReaderEvent("click_more_in_reader_setting");
            ReaderSettingsActivity.start(getContext());
        } else if (id == R.id.fl_line_space_increase) {
            //增大行间距
            StatsUtils.reportReaderEvent("click_to_increase_spacing");
            changeLineSpacing(true);
        } else if (id == R.id.fl_line_space_decrease) {
            //减小行间距
            StatsUtils.reportReaderEvent("click_to_decrease_spacing");
            changeLineSpacing(false);
        } else if (id == R.id.iv_font_setting_quit) {
            // The quit button in the font list section returns to the main sections.
            applyPadding();
        } else if (id == R.id.iv_font_size_increase) {
            StatsUtils.reportReaderEvent("click_to_increase_font");
            changeFontSize(true);
        } else if (id == R.id.iv_font_size_decrease) {
            StatsUtils.reportReaderEvent("click_to_decrease_font");
            changeFontSize(false);
        }
    }

    /**
     * Hides the font list section and shows the other five sections, exactly undoing
     * showSystemFontSetting; it is public, so outside code can also return the panel to its main
     * view.
     */
    public void applyPadding() {
        mllSystemFontSetting.setVisibility(GONE);
        mLlMoreSetting.setVisibility(VISIBLE);
        mLlBrightness.setVisibility(VISIBLE);
        mLlLineSpace.setVisibility(VISIBLE);
        mLlFont.setVisibility(VISIBLE);
        mHScrollView.setVisibility(VISIBLE);
    }

    /**
     * Shows the font list section alone and hides the five sections that applyPadding restores.
     */
    private void showSystemFontSetting() {
        mllSystemFontSetting.setVisibility(VISIBLE);
        mLlMoreSetting.setVisibility(GONE);
        mLlLineSpace.setVisibility(GONE);
        mLlBrightness.setVisibility(GONE);
        mLlFont.setVisibility(GONE);
        mHScrollView.setVisibility(GONE);

    }

    private void changeLineSpacing(boolean increase) {
        int index = ReadingConfig.getInstance().getLineSpacingIndex();
        if (increase) {
            index++;
        } else {
            index--;
        }

        // Steps past the range 0..6 are dropped before saving, so pressing increase at 6 leaves
        // both the config and the label unchanged.
        if (index > 6 || index < 0) {
            return;
        }

        ReadingConfig.getInstance().setLineSpacingIndex(index);
        // The label is the same offset text as in updateLineSpacingText, computed from the new
        // index rather than read back from config.
        int defIndex = 3;
        String text = String.valueOf(index - defIndex);
        text = index > defIndex ? "+" + text : text;
        mTvLineSpacing.setText(text);
    }

    private void changeFontSize(boolean increase) {
        int fontLevel = ReadingConfig.getInstance().getFontSizeIndex();
        if (increase) {
            fontLevel++;
        } else {
            fontLevel--;
        }
        // Font levels run from 0 to 8; a step outside that range leaves both the config and the
        // seek bar unchanged.
        if (fontLevel > 8 || fontLevel < 0) {
            return;
        }

        ReadingConfig.getInstance().setFontSizeIndex(fontLevel);
        float fontSize = fontLevelToSize(fontLevel);
        // A programmatic setProgress reports fromUser as false, so onProgressChanged does not
        // start the delayed write; the level was already saved just above.
        mSbFont.setProgress((int) fontSize);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
        // Brightness is written on every change, including programmatic ones from
        // updateBrightnessViews, but the window is changed only while brightness is not following
        // the system.
        if (seekBar == mSbBrightness) {
            //亮度
            //更新配置
            int brightness = ReadingConfig.getInstance().setBrightness(progress);
            if (!ReadingConfig.getInstance().isBrightnessFollowSystem()) {
                //更新窗口亮度
                setWindowBrightness(brightness);
            }
        } else {
            // Only user drags schedule a font write; the snaps from changeFontSize and
            // onStopTrackingTouch skip this branch.
            if (fromUser) {
                //字号
                if (fontDownloadDisposable != null) {
                    fontDownloadDisposable.dispose();
                }
                fontDownloadDisposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // The source emits once and never completes. The delay moves that single
                        // emission onto a timer thread, and observeOn brings it back to the main
                        // thread before ReadingConfig is touched.
                        emitter.onNext(true);
                    }
                }).delay(1000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // Uses the progress captured when this step was scheduled, not the
                                // bar's value when the timer fires.
                                int level = progressToFontLevel(progress);
                                ReadingConfig.getInstance().setFontSizeIndex(level);
                            }
                        });
            }
        }
    }

    private void setWindowBrightness(float brightness) {
        // Converts 0..100 progress to the window's 0..1 scale, so 60 becomes 0.6. Values of zero
        // or below pass through unchanged, so the -1 from updateBrightnessViews reaches the window
        // as -1, which Android treats as no override, meaning the system brightness applies.
        if (brightness > 0) {
            brightness /= 100;
        }
        // Only an Activity context has a window to change; for any other context the call does
        // nothing.
        if (getContext() instanceof Activity) {
            Window window = ((Activity) getContext()).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Attributes are written only when the value differs, so repeated calls with the same
            // brightness cause no window update.
            if (params.screenBrightness != brightness) {
                params.screenBrightness = brightness;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        boolean followSystem = ReadingConfig.getInstance().isBrightnessFollowSystem();
        // Touching the brightness bar while brightness follows the system first turns
        // follow-system off, so the drag's values reach the window.
        if (seekBar == mSbBrightness && followSystem) {
            //拖动进度条即切换为取消跟随系统
            ReadingConfig.getInstance().setBrightnessFollowSystem(false);
            updateBrightnessViews();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == mSbBrightness) {
            //亮度
            StatsUtils.reportReaderEvent("drag_progress_change_brightness");
        } else {
            //字号
            int level = progressToFontLevel(seekBar.getProgress());
            float fontSize = fontLevelToSize(level);
            seekBar.setProgress((int) fontSize);
        }
    }

    /**
     * 更新与亮度相关的视图
     */
    public void updateBrightnessViews() {
        boolean isBrightnessFollowSystem = ReadingConfig.getInstance().isBrightnessFollowSystem();
        // The unchecked icon depends on the current theme, so this has to run again after a theme
        // change, as applyTheme does.
        mIvBrightnessFollowSystem.setImageResource(
                isBrightnessFollowSystem ? R.drawable.ic_reader_menu_setting_follow_checked : getCheckBoxDefaultIcon());
        if (isBrightnessFollowSystem) {
            //跟随系统时，重置窗口亮度
            setWindowBrightness(-1);
        } else {
            int brightness = ReadingConfig.getInstance().getBrightness();
            // If the bar's value differs, this setProgress fires onProgressChanged, which writes
            // the same brightness back and may set the window before the explicit call below.
            mSbBrightness.setProgress(brightness);
            setWindowBrightness(brightness);
        }
    }

    private int getCheckBoxDefaultIcon() {
        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        return themeStyle.getBatteryIconRes();
    }

    public void applyTheme() {
        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        mTvBrightnessFollowSystem.setTextColor(themeStyle.getSettingsIconColor());
        mTvFontSystem.setTextColor(themeStyle.getSettingsIconColor());
        mTvMoreSetting.setTextColor(themeStyle.getHighlightColor());
        mTvLineSpacing.setTextColor(themeStyle.getHighlightColor());
        mTvLineSpaceDesc.setTextColor(themeStyle.getHintTextColor());
        mFlLineSpaceDecr.setBackground(themeStyle.getTextSettingBackground());
        mFlLineSpaceIncr.setBackground(themeStyle.getTextSettingBackground());
        mLlFontSystem.setBackground(themeStyle.getTextSettingBackground());
        mLlBrightnessFollowSystem.setBackground(themeStyle.getTextSettingBackground());
        mTvLicense.setTextColor(themeStyle.getHintTextColor());

        ImageUtils.setViewTintColor((View) mIvBrightnessSmall, themeStyle.getTipTextColor());
        ImageUtils.setViewTintColor((View) mIvBrightnessLarge, themeStyle.getTipTextColor());
        ImageUtils.setViewTintColor((View) mIvFontSizeDecrease, themeStyle.getTipTextColor());
        ImageUtils.setViewTintColor((View) mIvFontSizeIncrease, themeStyle.getTipTextColor());
        ImageUtils.setViewTintColor((View) mIvFontMore, themeStyle.getTipTextColor());
        ImageUtils.setViewTintColor((View) mIvLineSpacingIncrease, themeStyle.getTipTextColor());
        ImageUtils.setViewTintColor((View) mIvLineSpacingDecrease, themeStyle.getTipTextColor());
        ImageUtils.setViewTintColor((View) mivFontSeekBarBg, themeStyle.getContentTextColor());
        ImageUtils.setViewTintColor((View) mIvFontSettingQuit, themeStyle.getTipTextColor());

        // The old progress drawable's bounds are copied onto the replacement, so the new track
        // keeps the same position and size on the bar.
        Rect bounds = mSbBrightness.getProgressDrawable().getBounds();
        mSbBrightness.setProgressDrawable(ResourceUtil.getDrawable(themeStyle.getSeekBarProgressRes()));
        mSbBrightness.getProgressDrawable().setBounds(bounds);

        // Runs again so the follow-system icon takes the new theme's unchecked icon.
        updateBrightnessViews();
        setBackgroundColor(themeStyle.getPageNumberColor());

        // This call is also the path that first fills the font list when the menu is built.
        refreshFontList();
    }

    /**
     * Gives the seek bar position of each level: 8 steps of 12.5 each, so level 0 is 0, level 4 is
     * 50 and level 8 is 100.
     */
    private float fontLevelToSize(int level) {
        return level * 100 / 8f;
    }

    private void selectThemeRadio() {
        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        //选中主题
        if (themeStyle instanceof BlueSceneTheme) {
            mRgTheme.check(R.id.rb_theme_blue_paper);
        } else if (themeStyle instanceof PinkSceneTheme) {
            mRgTheme.check(R.id.rb_theme_pink_paper);
        } else if (themeStyle instanceof BrownPaperTheme) {
            mRgTheme.check(R.id.rb_theme_brown_paper);
        } else if (themeStyle instanceof BlueTheme) {
            mRgTheme.check(R.id.rb_theme_blue);
        } else if (themeStyle instanceof PinkTheme) {
            mRgTheme.check(R.id.rb_theme_pink);
        } else if (themeStyle instanceof YellowTheme) {
            mRgTheme.check(R.id.rb_theme_yellow);
        } else if (themeStyle instanceof GreenTheme) {
            mRgTheme.check(R.id.rb_theme_green);
        } else if (themeStyle instanceof DarkTheme) {
            mRgTheme.check(R.id.rb_theme_dark);
        } else if (themeStyle instanceof DayTheme) {
            mRgTheme.check(R.id.rb_theme_white);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ReaderMode mode;
        // Any id not listed here, including the -1 that RadioGroup reports when the check is
        // cleared, maps to NIGHT.
        if (checkedId == R.id.rb_theme_brown_paper) {
            mode = ReaderMode.BROWN_PAPER;
        } else if (checkedId == R.id.rb_theme_yellow) {
            mode = ReaderMode.YELLOW;
        } else if (checkedId == R.id.rb_theme_pink) {
            mode = ReaderMode.PINK;
        } else if (checkedId == R.id.rb_theme_green) {
            mode = ReaderMode.GREEN;
        } else if (checkedId == R.id.rb_theme_white) {
            mode = ReaderMode.DAY;
        } else if (checkedId == R.id.rb_theme_dark) {
            mode = ReaderMode.DARK;
        } else if (checkedId == R.id.rb_theme_blue) {
            mode = ReaderMode.BLUE;
        } else if (checkedId == R.id.rb_theme_blue_paper) {
            mode = ReaderMode.BLUE_SCENE;
        } else if (checkedId == R.id.rb_theme_pink_paper) {
            mode = ReaderMode.PINK_SCENE;
        } else {
            mode = ReaderMode.NIGHT;
        }

        Map<String, String> map = new HashMap<>();
        map.put("special_theme", mode.toString());
        StatsUtils.logEvent("click_change_special_theme_in_reader_setting", "reader", map);
        // The panel itself is not recoloured here; its colours change only when applyTheme runs.
        ReadingConfig.getInstance().changeTheme(mode);
    }

    @Override
    public void onDownloadProgress(String url, int progress) {
        Logger2.debug(TAG, "onProgress: url = " + url);
        // URLs that are not in the current list are ignored.
        Integer position = urlPositions.get(url);
        if (position != null) {
            // The row is rebound so its holder can redraw; the progress value itself is not stored
            // on the item here.
            fontAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onDownloadSuccess(String url, Font font) {
        Logger2.debug(TAG, "onComplete: url = " + url);

        Integer position = urlPositions.get(url);
        if (position != null) {
            // The downloaded font is stored on the row's item before notifying, so the rebound row
            // sees the new font.
            ArchItem item = fontAdapter.getItem(position);
            if (item instanceof FontItemInfo) {
                ((FontItemInfo) item).font = font;
            }
            fontAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onDownloadFailed(String url) {
        Logger2.debug(TAG, "onError: url = " + url);
        // A failure shows an error toast and then rebinds the row so it leaves its downloading
        // state display.
        ToastUtil.showToastWithIcon("网络错误", R.drawable.ic_toast_error);
        Integer position = urlPositions.get(url);
        if (position != null) {
            fontAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onItemAction(ItemAction action, Object tag, int position) {
        // Neither branch starts a download or saves a font; this method records the event and, for
        // a font change, rebuilds the list so the selector label and rows reflect the new config.
        // Actions not listed are ignored.
        switch (action) {
            case DOWNLOAD_FONT:
                if (tag instanceof FontItemInfo) {
                    FontItemInfo itemInfo = (FontItemInfo) tag;
                    Map<String, String> map = new HashMap<>();
                    map.put("font_name", itemInfo.name);
                    StatsUtils.logEvent("click_download_font", "reader", map);
                }
                break;
            case CHANGE_FONT:
                if (tag instanceof FontItemInfo) {
                    FontItemInfo itemInfo = (FontItemInfo) tag;
                    Map<String, String> map = new HashMap<>();
                    map.put("font_name", itemInfo.name);
                    StatsUtils.logEvent("click_to_use_font", "reader", map);
                }
                refreshFontList();
                break;
        }
    }
}
