/*
 * Builds the reader's top bar from the reader_top_bar layout and themes it from the current
 * ReaderTheme2. By default the back button finishes the hosting Activity. The more button starts
 * hidden, and it, the download, sync and gift buttons are shown through their own methods, each
 * taking the click listener to attach. applyTheme can be called again after a theme change to
 * retint icons and text.
 */
package com.lanrera.zxbook.reader;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;

public class ReaderTopBar extends RelativeLayout implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private ImageView downloadButton;
    private ImageView syncButton;
    private ImageView giftButton;
    private TextView menuText;

    public ReaderTopBar(Context context) {
        super(context);
        initView(context);
    }

    public ReaderTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.reader_top_bar, this);

        backButton = findViewById(R.id.iv_back);
        moreButton = findViewById(R.id.iv_more);
        downloadButton = findViewById(R.id.iv_download);
        titleText = findViewById(R.id.tv_title);
        syncButton = findViewById(R.id.iv_sync);
        menuText = findViewById(R.id.iv_menu_text);
        giftButton = findViewById(R.id.iv_gift);

        backButton.setOnClickListener(this);
        moreButton.setVisibility(GONE);

        applyTheme();
    }

    public void applyTheme() {
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        // Icons are tinted with the tip text colour and the text uses the settings text colour;
        // setSyncState state 1 tints the sync icon again after replacing its background.
        ImageUtils.setViewTintColor(backButton, theme.getTipTextColor());
        titleText.setTextColor(theme.getSettingsTextColor());
        menuText.setTextColor(theme.getSettingsTextColor());
        ImageUtils.setViewTintColor(moreButton, theme.getTipTextColor());
        ImageUtils.setViewTintColor(downloadButton, theme.getTipTextColor());
        ImageUtils.setViewTintColor(syncButton, theme.getTipTextColor());
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setMenuTextColor(int color) {
        menuText.setTextColor(color);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finishActivity();
        }
    }

    private void finishActivity() {
        Context context = getContext();
        // Finishes only when the view's context is an Activity itself; under any other context,
        // such as a wrapper, a back click does nothing.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void showMoreButton(OnClickListener listener) {
        moreButton.setVisibility(VISIBLE);
        moreButton.setOnClickListener(listener);
    }

    public void showDownloadButton(OnClickListener listener) {
        downloadButton.setVisibility(VISIBLE);
        downloadButton.setOnClickListener(listener);
    }

    /**
     * Replaces the default finish-on-click handler that initView installs.
     */
    public void setOnBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }


    /**
     * 设置同步状态
     *
     * @param state    同步状态：1 未同步，2 同步中，3 已同步，4 隐藏
     * @param listener 监听器
     */
    public boolean setSyncState(@IntRange(from = 1, to = 4) int state, OnClickListener listener) {
        // State 4 hides and disables the button and returns false; states 1 to 3 show it and
        // return true, as does any other value, which leaves the button unchanged.
        if (state == 4) {
            syncButton.setEnabled(false);
            syncButton.setVisibility(GONE);
            return false;
        }

        // Only state 1 leaves the button enabled and installs listener. States 2 and 3 disable it
        // with the syncing or synced drawable and keep whatever listener was set before, and a
        // disabled view does not fire it.
        if (state == 1) {
            syncButton.setEnabled(true);
            syncButton.setVisibility(VISIBLE);
            syncButton.setBackground(ResourceUtil.getDrawable(R.drawable.ic_reader_menu_sync));
            ImageUtils.setViewTintColor(syncButton, ReadingConfig.getInstance().getThemeStyle().getTipTextColor());
            syncButton.setOnClickListener(listener);
        } else if (state == 2) {
            syncButton.setVisibility(VISIBLE);
            syncButton.setEnabled(false);
            syncButton.setBackground(ResourceUtil.getDrawable(R.drawable.ic_reader_menu_syncing));
        } else if (state == 3) {
            syncButton.setVisibility(VISIBLE);
            syncButton.setEnabled(false);
            syncButton.setBackground(ResourceUtil.getDrawable(R.drawable.ic_reader_menu_synced));
        }

        return true;
    }


    public void setScoreEntrance(final OnClickListener listener, HashMap<String, String> parameters) {
        // A non-null listener shows the gift button and logs show_score_entrance_menu with
        // parameters on every call; null hides the button and clears its listener.
        if (listener != null) {
            StatsUtils.onEvent("show_score_entrance_menu", "reader", parameters);
            giftButton.setVisibility(View.VISIBLE);
            giftButton.setOnClickListener(listener);
        } else {
            giftButton.setVisibility(View.GONE);
            giftButton.setOnClickListener(null);
        }
    }
}
