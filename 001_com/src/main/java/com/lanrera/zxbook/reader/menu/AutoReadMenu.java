/*
 * A vertical panel for auto-reading settings: a speed slider, a quit button, and cover and move
 * buttons that pick the page animation and start auto reading. Every setting is read from and
 * written to the ReadingConfig singleton. While the panel is attached to a window it registers as
 * an auto-read listener, so the slider follows speed changes made elsewhere. setReader must be
 * called before any button is clicked, because each click dereferences the reader. applyPadding
 * restyles the panel from the current theme and can be called again after a theme change.
 */
package com.lanrera.zxbook.reader.menu;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.config.AutoAnimation;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.OrientationLinearLayout;

public class AutoReadMenu extends OrientationLinearLayout implements SeekBar
        .OnSeekBarChangeListener, ReadingConfig.AutoReadListener {
    @BindView(R.id.tv_quit)
    TextView mTvQuit;
    @BindView(R.id.tv_slow)
    TextView mTvSlow;
    @BindView(R.id.tv_quick)
    TextView mTvQuick;
    @BindView(R.id.sb_speed)
    SeekBar mSbSpeed;
    @BindView(R.id.tv_cover)
    TextView mTvCover;
    @BindView(R.id.tv_move)
    TextView mTvMove;
    /**
     * Null until setReader is called; onViewClicked uses it on every click.
     */
    private ReaderPresenter reader;

    public AutoReadMenu(Context context) {
        super(context);
        initView(context);
    }

    public AutoReadMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // A clickable view consumes the touches it receives, so taps on empty parts of the panel
        // do not fall through to the page behind it.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.reader_settings_auto_read, this);
        // Binding has to follow inflation, since the bound views only exist after inflate adds
        // them to this layout.
        ButterKnife.bind(this);
        mSbSpeed.setOnSeekBarChangeListener(this);
        // Runs after binding because it styles the bound views.
        applyPadding();
    }

    public void setReader(ReaderPresenter reader) {
        this.reader = reader;
    }

    /**
     * Each button first calls reader.onBackPressed(). Cover and move store the animation before
     * turning auto reading on.
     */
    @OnClick({R.id.tv_quit, R.id.tv_cover, R.id.tv_move})
    public void onViewClicked(View view) {
        final int id = view.getId();
        if (id == R.id.tv_quit) {
            reader.onBackPressed();
        } else if (id == R.id.tv_cover) {
            reader.onBackPressed();
            ReadingConfig.getInstance().setAutoAnimation(AutoAnimation.COVER);
            ReadingConfig.getInstance().setAutoReading(true);
        } else if (id == R.id.tv_move) {
            reader.onBackPressed();
            ReadingConfig.getInstance().setAutoAnimation(AutoAnimation.MOVE);
            ReadingConfig.getInstance().setAutoReading(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The speed is saved only when the finger is lifted, so dragging produces a single config
     * write instead of one per progress step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ReadingConfig.getInstance().setAutoReadSpeed(seekBar.getProgress());
    }


    /**
     * Restyles the text colors, the slider drawable, both animation buttons and the panel
     * background from the current theme, then marks the configured animation as selected.
     */
    public void applyPadding() {
        ReaderTheme2 style = ReadingConfig.getInstance().getThemeStyle();
        mTvSlow.setTextColor(style.getSettingsTextColor());
        mTvQuick.setTextColor(style.getSettingsTextColor());
        // The old drawable's bounds are kept and applied to the new one, so it draws at the same
        // size before any new layout pass happens.
        Rect bounds = mSbSpeed.getProgressDrawable().getBounds();
        mSbSpeed.setProgressDrawable(ResourceUtil.getDrawable(style.getSeekBarProgressRes()));
        mSbSpeed.getProgressDrawable().setBounds(bounds);

        // DayTheme gets the day rectangle, and every other theme falls back to the night one.
        int rectangleRes = style instanceof DayTheme ? R.drawable.reader_animation_bg_rectangle_day :
                R.drawable.reader_animation_bg_rectangle_night;
        mTvCover.setBackgroundResource(rectangleRes);
        mTvCover.setTextColor(style.getSettingsIconColor());
        // Both buttons are cleared first, so an animation value other than COVER or MOVE leaves
        // neither one selected.
        mTvCover.setSelected(false);
        mTvMove.setBackgroundResource(rectangleRes);
        mTvMove.setTextColor(style.getSettingsIconColor());
        mTvMove.setSelected(false);
        final AutoAnimation autoAnimation = ReadingConfig.getInstance().getAutoAnimation();
        switch (autoAnimation) {
            case COVER:
                mTvCover.setSelected(true);
                mTvCover.setTextColor(style.getThemeColor());
                break;
            case MOVE:
                mTvMove.setSelected(true);
                mTvMove.setTextColor(style.getThemeColor());
                break;
        }

        setBackgroundColor(style.getPageNumberColor());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here stops the config singleton from keeping a reference to a detached
        // view and pushing speeds to it.
        ReadingConfig.getInstance().removeAutoReadListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int autoReadSpeed = ReadingConfig.getInstance().getAutoReadSpeed();
        // The stored speed is set on the slider before the listener is registered, so the slider
        // is correct even if no change event ever arrives.
        mSbSpeed.setProgress(autoReadSpeed);
        ReadingConfig.getInstance().addAutoReadListener(this);
    }

    @Override
    public void onAutoRead(boolean autoRading, int speed) {
        if (mSbSpeed != null) {
            mSbSpeed.setProgress(speed);
        }
    }
}
