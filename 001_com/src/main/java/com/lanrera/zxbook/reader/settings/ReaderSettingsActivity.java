/*
 * Top-level reader settings screen: one list built from ReadingConfig with four two-line entries
 * (page animation, left-tap action, auto close, progress style) and a volume-key page-turn switch.
 * Each two-line entry opens ReaderSettingsDetailActivity with a numeric type, where the choice is
 * made. onCreate fixes the orientation from the config before the base class runs, initView
 * registers the row types and themes the window, and onResume rebuilds the list so a choice made
 * on the detail screen shows up on return.
 */
package com.lanrera.zxbook.reader.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.PageAnimation;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.ReadingProgress;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

public class ReaderSettingsActivity extends SwipeBackActivity {
    /**
     * The four view fields are filled by ReaderSettingsActivity_ViewBinding, and every id must
     * exist in the layout.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    /**
     * Created in initView; buildItems dereferences it, so the list can only be built after
     * initView has run.
     */
    private ItemAdapter adapter;

    /**
     * Launches the screen with no extras; it needs nothing besides ReadingConfig.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ReaderSettingsActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the orientation follows the reader's landscape setting from
        // the start.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isNightModeEnabled() {
        return ReadingConfig.getInstance().getThemeStyle().isLightTheme();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reader_settings_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Maps item classes to a layout and holder in the shared ViewHolderFactory singleton:
        // CheckableItem uses the switch layout with SwitchItemViewHolder, and SwitchItem uses the
        // select layout with SelectItemViewHolder. The detail screen's SwitchItem rows rely on
        // this same mapping.
        ViewHolderFactory.getInstance().register(TwoRowItem.class, R.layout.reader_settings_two_row_item, TwoRowItemViewHolder.class);
        ViewHolderFactory.getInstance().register(CheckableItem.class, R.layout.reader_settings_switch_item, SwitchItemViewHolder.class);
        ViewHolderFactory.getInstance().register(SwitchItem.class, R.layout.reader_settings_select_item, SelectItemViewHolder.class);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        adapter = new ItemAdapter();
        mRecyclerView.setAdapter(adapter);
        // Root, window background and navigation bar all take the theme's page number colour; the
        // navigation bar icon style depends only on whether the theme is a DayTheme.
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        mLlRoot.setBackgroundColor(theme.getPageNumberColor());
        mTvTitle.setTextColor(theme.getSettingsTextColor());
        ImageUtils.setViewTintColor((View) mIvBack,theme.getTipTextColor());
        Window window = getWindow();
        final int month_bg = theme.getPageNumberColor();
        window.getDecorView().setBackgroundColor(month_bg);
        NavigationBarUtil.setNavBarColor(window, month_bg);
        NavigationBarUtil.setNavBarIconColor(window,theme instanceof DayTheme);
        mIvBack.setOnClickListener(view -> finish());
    }

    /**
     * Clears the list and recreates every row from the current config, then refreshes the adapter
     * once, so the rows never keep state of their own. The type codes passed to openDetail (3, 2,
     * 1, 4) must match the switch in ReaderSettingsDetailActivity.onContentReady.
     */
    private void buildItems() {
        adapter.clearItems();

        TwoRowItem animationItem = new TwoRowItem();
        animationItem.setTitle(getString(R.string.reader_click_page_animation));
        animationItem.setSubtitle(getAnimationLabel());
        animationItem.setClickListener(view -> openDetail(3));
        adapter.addItem(animationItem);

        TwoRowItem turnPageItem = new TwoRowItem();
        turnPageItem.setTitle(getString(R.string.reader_click_left));
        turnPageItem.setSubtitle(getPageTurnLabel());
        turnPageItem.setClickListener(view -> openDetail(2));
        adapter.addItem(turnPageItem);

        TwoRowItem autoCloseScreen = new TwoRowItem();
        autoCloseScreen.setTitle(getString(R.string.reader_auto_close));
        autoCloseScreen.setSubtitle(ReadingConfig.getInstance().getAutoCloseLabel());
        autoCloseScreen.setClickListener(view -> openDetail(1));
        adapter.addItem(autoCloseScreen);

        TwoRowItem progressItem = new TwoRowItem();
        progressItem.setTitle(getString(R.string.reader_click_progress));
        progressItem.setSubtitle(getProgressLabel());
        progressItem.setClickListener(view -> openDetail(4));
        adapter.addItem(progressItem);

        CheckableItem volumeItem = new CheckableItem();
        volumeItem.setTitle(getString(R.string.reader_volume_turn_page));
        volumeItem.setChecked(ReadingConfig.getInstance().isVolumeTurnPage());
        // Flips the stored flag and reports the new state. For example, when the flag was off it
        // becomes on and "volume_state" is "on". The list is then rebuilt so the switch shows the
        // stored value.
        volumeItem.setClickListener(view -> {
            boolean isTurn = ReadingConfig.getInstance().isVolumeTurnPage();
            ReadingConfig.getInstance().setVolumeTurnPage(!isTurn);
            Map<String, String> props = new HashMap<String, String>();
            props.put("volume_state", !isTurn ? "on" : "off");
            StatsUtils.reportReaderEventWithProps("click_to_change_volume_state", props);
            buildItems();
        });
        adapter.addItem(volumeItem);

        // A single full refresh after all five rows are added.
        adapter.notifyDataSetChanged();
    }

    /**
     * NONE and any constant other than SLIDE, SIMULATION or UPDOWN fall to the default and show
     * the "none" label.
     */
    private String getAnimationLabel() {
        PageAnimation animation = ReadingConfig.getInstance().getAnimation();
        switch (animation) {
            case SLIDE:
                return ResourceUtil.getString(R.string.reader_animation_slide);
            case SIMULATION:
                return ResourceUtil.getString(R.string.reader_animation_simulation);
            case UPDOWN:
                return ResourceUtil.getString(R.string.reader_animation_up_down);
            default:
                return ResourceUtil.getString(R.string.reader_animation_none);
        }
    }

    /**
     * Only PERCENT gets the percent label; every other value shows the chapter/page label.
     */
    private String getProgressLabel() {
        ReadingProgress progress = ReadingConfig.getInstance().getReadingProgress();
        switch (progress) {
            case PERCENT:
                return ResourceUtil.getString(R.string.reader_reading_progress_percent);
            default:
                return ResourceUtil.getString(R.string.reader_reading_progress_chapter_page);
        }
    }

    /**
     * Left empty because the list is built in onResume instead.
     */
    @Override
    public void onContentReady() {
        // do nothing
    }

    /**
     * Rebuilding on every resume picks up changes saved by the detail screen, which writes
     * straight to ReadingConfig.
     */
    @Override
    protected void onResume() {
        super.onResume();
        buildItems();
    }

    /**
     * Codes: 1 is auto close, 2 is the left-tap action, 3 is the animation and 4 is the progress
     * style.
     */
    private void openDetail(int type) {
        ReaderSettingsDetailActivity.start(this, type);
    }

    private String getPageTurnLabel() {
        if (ReadingConfig.getInstance().isClickLeftToTurnPageBack()) {
            return getString(R.string.reader_turn_page_back);
        } else {
            return getString(R.string.reader_turn_page_forward);
        }
    }
}
