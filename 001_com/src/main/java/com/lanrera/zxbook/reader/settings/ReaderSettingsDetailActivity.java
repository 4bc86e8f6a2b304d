/*
 * Second-level settings screen that shows one single-choice list, chosen by the "type" extra: 1 is
 * auto close, 2 is the left-tap action, 3 is the page animation and 4 is the progress style. Each
 * row is a SwitchItem that is checked when its value equals the current ReadingConfig value. A tap
 * writes the value to ReadingConfig, reports a stats event and rebuilds the same list, so only the
 * new choice ends up checked. Orientation and theming copy ReaderSettingsActivity, and the list
 * itself is built in onContentReady.
 */
package com.lanrera.zxbook.reader.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.AutoCloseDuration;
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

public class ReaderSettingsDetailActivity extends SwipeBackActivity {
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;

    /**
     * Created in initView; every build method clears and refills it.
     */
    private ItemAdapter adapter;

    /**
     * The type travels under the "type" key that onContentReady reads back.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ReaderSettingsDetailActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected boolean isNightModeEnabled() {
        return ReadingConfig.getInstance().getThemeStyle().isLightTheme();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, just as on the parent settings screen.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // Shares its layout with ReaderSettingsActivity, which is why both bind the same four ids.
        return R.layout.reader_settings_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registers no view holders itself; its SwitchItem rows use the mapping that
        // ReaderSettingsActivity.initView puts in the ViewHolderFactory singleton.
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        adapter = new ItemAdapter();
        mRecyclerView.setAdapter(adapter);
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        mLlRoot.setBackgroundColor(theme.getPageNumberColor());
        mTvTitle.setTextColor(theme.getSettingsTextColor());
        ImageUtils.setViewTintColor((View) mIvBack,theme.getTipTextColor());
        ImageUtils.setViewTintColor((View) mIvBack,theme.getTipTextColor());
        Window window = getWindow();
        // One colour is used for the root, the window background and the navigation bar.
        final int color = theme.getPageNumberColor();
        window.getDecorView().setBackgroundColor(color);
        NavigationBarUtil.setNavBarColor(window, color);
        NavigationBarUtil.setNavBarIconColor(window,theme instanceof DayTheme);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onContentReady() {
        // A missing extra defaults to 1, the auto close list; a value outside 1 to 4 leaves the
        // list empty and the title unchanged.
        switch (getIntent().getIntExtra("type", 1)) {
            case 1:
                buildAutoCloseItems();
                mTvTitle.setText(ResourceUtil.getString(R.string.reader_auto_close));
                break;
            case 2:
                buildPageTurnItems();
                mTvTitle.setText(ResourceUtil.getString(R.string.reader_click_left));
                break;
            case 3:
                buildAnimationItems();
                mTvTitle.setText(ResourceUtil.getString(R.string.reader_click_page_animation));
                break;
            case 4:
                buildProgressItems();
                mTvTitle.setText(ResourceUtil.getString(R.string.reader_click_progress));
                break;
        }
    }

    /**
     * Two rows: chapter/page first, then percent.
     */
    private void buildProgressItems() {
        adapter.clearItems();

        SwitchItem item1 = createProgressItem(ReadingProgress.CHAPTER_PAGE);
        adapter.addItem(item1);

        SwitchItem item2 = createProgressItem(ReadingProgress.PERCENT);
        adapter.addItem(item2);

        adapter.notifyDataSetChanged();
    }

    /**
     * The display order is fixed here (slide, up-down, simulation, none) and does not depend on
     * the enum's declaration order.
     */
    private void buildAnimationItems() {
        adapter.clearItems();

        SwitchItem item1 = createAnimationItem(PageAnimation.SLIDE);
        adapter.addItem(item1);

        SwitchItem item2 = createAnimationItem(PageAnimation.UPDOWN);
        adapter.addItem(item2);

        SwitchItem item3 = createAnimationItem(PageAnimation.SIMULATION);
        adapter.addItem(item3);

        SwitchItem item4 = createAnimationItem(PageAnimation.NONE);
        adapter.addItem(item4);

        adapter.notifyDataSetChanged();
    }

    /**
     * Both rows come from one boolean, so exactly one is checked: true checks the "back" row, and
     * false checks the "forward" row.
     */
    private void buildPageTurnItems() {
        adapter.clearItems();
        boolean isTurnPageBack = ReadingConfig.getInstance().isClickLeftToTurnPageBack();

        SwitchItem item1 = new SwitchItem();
        item1.setTitle(getString(R.string.reader_turn_page_back));
        item1.setChecked(isTurnPageBack);
        item1.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt before the event is sent; the tracked value is the localized
                // row title, not a code.
                ReadingConfig.getInstance().setClickLeftToTurnPageBack(true);
                buildPageTurnItems();
                trackSetting("click_left_action_in_reader", getString(R.string.reader_turn_page_back),"set_click_left_action");
            }
        });
        adapter.addItem(item1);

        SwitchItem item2 = new SwitchItem();
        item2.setTitle(getString(R.string.reader_turn_page_forward));
        item2.setChecked(!isTurnPageBack);
        item2.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingConfig.getInstance().setClickLeftToTurnPageBack(false);
                buildPageTurnItems();
                trackSetting("click_left_action_in_reader", getString(R.string.reader_turn_page_forward),"set_click_left_action");
            }
        });
        adapter.addItem(item2);

        adapter.notifyDataSetChanged();
    }

    /**
     * Sends one event named by name with a single-entry map. For example,
     * ("click_set_page_turn_animation", "SLIDE", "set_page_turn_animation") reports
     * set_page_turn_animation with {click_set_page_turn_animation=SLIDE}.
     */
    private void trackSetting(String item, String label, String name) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(item, label);
        StatsUtils.reportReaderEventWithProps(name, map);
    }

    /**
     * Six rows in the order they are added (five, ten, fifteen, thirty, sixty minutes, then always
     * on), regardless of the local variable numbers. Each literal label is shown and is also sent
     * as the tracked value.
     */
    private void buildAutoCloseItems() {
        adapter.clearItems();

        SwitchItem item1 = createAutoCloseItem("5分钟", AutoCloseDuration.FIVE);
        adapter.addItem(item1);

        SwitchItem item2 = createAutoCloseItem("10分钟", AutoCloseDuration.TEN);
        adapter.addItem(item2);

        SwitchItem item6 = createAutoCloseItem("15分钟", AutoCloseDuration.FIFTEEN);
        adapter.addItem(item6);

        SwitchItem item3 = createAutoCloseItem("30分钟", AutoCloseDuration.THIRTY);
        adapter.addItem(item3);

        SwitchItem item4 = createAutoCloseItem("60分钟", AutoCloseDuration.HOUR);
        adapter.addItem(item4);

        SwitchItem item5 = createAutoCloseItem("常亮", AutoCloseDuration.ALWAYS);
        adapter.addItem(item5);

        adapter.notifyDataSetChanged();
    }

    private SwitchItem createProgressItem(final ReadingProgress progress) {
        SwitchItem item = new SwitchItem();
        switch (progress) {
            case CHAPTER_PAGE:
                item.setTitle(ResourceUtil.getString(R.string.reader_reading_progress_chapter_page));
                break;
            case PERCENT:
                item.setTitle(ResourceUtil.getString(R.string.reader_reading_progress_percent));
                break;
        }

        // Enum constants are compared by identity, so only the stored value's row is checked.
        item.setChecked(ReadingConfig.getInstance().getReadingProgress() == progress);
        item.setClickListener(view -> {
            ReadingConfig.getInstance().setReadingProgress(progress);
            // Tracks the enum constant name, not the displayed title; the rebuild then moves the
            // check mark.
            trackSetting("click_set_reading_progress", progress.name(),"set_page_reading_progress");
            buildProgressItems();
        });

        return item;
    }

    private SwitchItem createAnimationItem(final PageAnimation animation) {
        SwitchItem item = new SwitchItem();
        switch (animation) {
            case NONE:
                item.setTitle(ResourceUtil.getString(R.string.reader_animation_none));
                break;
            case SLIDE:
                item.setTitle(ResourceUtil.getString(R.string.reader_animation_slide));
                break;
            case UPDOWN:
                item.setTitle(ResourceUtil.getString(R.string.reader_animation_up_down));
                break;
            case SIMULATION:
                item.setTitle(ResourceUtil.getString(R.string.reader_animation_simulation));
                break;
        }

        // The same identity check marks only the stored animation's row.
        item.setChecked(ReadingConfig.getInstance().getAnimation() == animation);
        item.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingConfig.getInstance().setAnimation(animation);
                // Unlike the left-tap rows, this tracks before rebuilding; the order has no effect
                // on the result.
                trackSetting("click_set_page_turn_animation", animation.name(),"set_page_turn_animation");
                buildAnimationItems();
            }
        });

        return item;
    }

    @NonNull
    private SwitchItem createAutoCloseItem(final String label, final AutoCloseDuration duration) {
        SwitchItem item1 = new SwitchItem();
        item1.setTitle(label);
        // Checked when the stored duration is this row's constant; the label plays no part in the
        // match.
        item1.setChecked(ReadingConfig.getInstance().getAutoCloseDuration() == duration);
        item1.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingConfig.getInstance().setAutoCloseDuration(duration);
                buildAutoCloseItems();
                trackSetting("click_set_page_auto_close_duration", label,"set_page_auto_close_duration");
            }
        });
        return item1;
    }

}
