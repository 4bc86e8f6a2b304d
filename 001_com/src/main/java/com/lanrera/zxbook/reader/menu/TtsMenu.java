/*
 * Builds the reader's text-to-speech panel, which lets the user quit, pause, set speech speed,
 * pick a voice tone and set a sleep timer. Each choice is written to the ReadingConfig singleton.
 * While attached, the panel is a ConfigListener, so tone and playback changes reported by the
 * config repaint it. Tone taps pass through an RxJava stream created on attach and disposed on
 * detach. The sleep timer is a chain of one-second, one-shot TimerTasks whose ticks go to a
 * main-looper Handler, which counts remainingMillis down and leaves the reader at zero.
 */
package com.lanrera.zxbook.reader.menu;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;


import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.SpeechTone;
import com.lanrera.zxbook.reader.config.TimerMode;
import com.lanrera.zxbook.reader.theme.DayTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * One object serves as click target, seek bar listener, Handler callback for timer ticks and
 * config listener, so all of these callbacks share the fields below.
 */
public class TtsMenu extends LinearLayout implements Handler.Callback, SeekBar.OnSeekBarChangeListener, ReadingConfig.ConfigListener {

    private final String tag = "TtsMenu";

    @BindView(R.id.iv_quit)
    ImageView ivQuit;
    @BindView(R.id.tv_quit)
    TextView tvQuit;
    @BindView(R.id.iv_timer_quit)
    ImageView ivTimerQuit;
    @BindView(R.id.iv_timer)
    ImageView ivTimer;
    @BindView(R.id.sb_speed)
    SeekBar sbSpeed;
    @BindView(R.id.tv_timer_title)
    TextView tvTimerTitle;
    @BindView(R.id.tv_quick)
    TextView tvQuick;
    @BindView(R.id.tv_slow)
    TextView tvSlow;
    @BindView(R.id.tv_fifteen)
    TextView tvFifteen;
    @BindView(R.id.tv_thirty)
    TextView tvThirty;
    @BindView(R.id.tv_hour)
    TextView tvHour;
    @BindView(R.id.tv_ninety)
    TextView tvNinety;
    @BindView(R.id.tv_timer_close)
    TextView tvTimerClose;
    @BindView(R.id.tv_normal_female)
    TextView tvNormalFemale;
    @BindView(R.id.tv_normal_male)
    TextView tvNormalMale;
    @BindView(R.id.tv_emotion_child)
    TextView tvEmotionChild;
    @BindView(R.id.tv_emotion_male)
    TextView tvEmotionMale;
    @BindView(R.id.ll_speed)
    LinearLayout llSpeed;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.ll_timer)
    LinearLayout llTimer;
    @BindView(R.id.ll_tone)
    LinearLayout llTone;
    @BindView(R.id.tv_timer)
    TextView tvTimer;
    @BindView(R.id.tv_timer_chapter)
    TextView tvTimerChapter;
    @BindView(R.id.iv_pause_resume)
    ImageView ivPauseResume;
    @BindView(R.id.tv_pause_resume)
    TextView tvPauseResume;

    private ReaderPresenter reader;
    /**
     * Local sleep-timer mode. It picks the highlighted timer button and decides whether the format
     * methods print a countdown or a fixed label. It starts as NONE whatever the config holds.
     */
    private TimerMode speechDuration = TimerMode.NONE;
    private Disposable subscription;
    /**
     * Captured when the tone stream is subscribed in onAttachedToWindow. It stays null until then,
     * so setSpeechTone only works while the view is attached.
     */
    private ObservableEmitter<SpeechTone> toneEmitter;
    private Timer timer;
    /**
     * At most one tick is pending, because startCountdown cancels the previous task before
     * scheduling another.
     */
    private TimerTask timerTask;
    /**
     * Milliseconds left on the sleep timer. It is 0 for NONE and CHAPTER_END.
     */
    private int remainingMillis = 0;
    /**
     * Bound to the main looper, so ticks fired on the Timer's thread are handled where views may
     * be touched.
     */
    private Handler uiHandler;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Speed is saved once, when the finger lifts, not on every step of a drag. The value lies
        // in 0 to 100, as set in initView.
        ReadingConfig.getInstance().setSpeechSpeed(seekBar.getProgress());
    }

    @Override
    public boolean handleMessage(Message message) {
        // Ignores a tick that arrives when the bound views are absent, but still reports the
        // message as handled.
        if (tvTimer == null) {
            return true;
        }
        if (message.what == 1) {
            // Each tick accounts for one second. For example, 900000 ms for FIFTEEN becomes
            // 899000, which shows as 14:59. From 1000 ms the value reaches 0, and the reader is
            // sent back instead of a new tick being scheduled.
            remainingMillis -= 1000;
            Logger2.debug(tag, "handle message = " + remainingMillis);
            tvTimer.setText(formatShortTime(remainingMillis));
            tvTimerTitle.setText(formatFullTime(remainingMillis));
            // startCountdown reschedules only while TTS plays. When playback is paused the chain
            // stops here, and remainingMillis keeps the value to resume from.
            if (remainingMillis > 0) {
                startCountdown(remainingMillis);
            } else {
                reader.onBackPressed();
            }
        }
        return true;
    }

    public TtsMenu(Context context) {
        super(context);
        initView(context);
    }

    public TtsMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The layout must be inflated before ButterKnife.bind, and views used only after binding.
     * applyTheme runs before uiHandler and timer exist; this works because updatePlayPause posts
     * its countdown work for later.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.reader_tts_menu, this);
        ButterKnife.bind(this);
        sbSpeed.setMax(100);
        sbSpeed.setProgress(ReadingConfig.getInstance().getSpeechSpeed());
        sbSpeed.setOnSeekBarChangeListener(this);
        applyTheme();
        uiHandler = new Handler(Looper.getMainLooper(), this);
        timer = new Timer();
    }

    /**
     * Must be set before a quit tap or timer expiry, since both call reader.onBackPressed
     * directly.
     */
    public void setReader(ReaderPresenter reader) {
        this.reader = reader;
    }

    /**
     * Dispatches every panel tap by view id. Timer choices go through setSpeechDuration and tone
     * choices through the debounced setSpeechTone. The timer and timer-quit buttons swap the timer
     * panel with the speed, tone and bottom rows.
     */
    @OnClick({R.id.tv_fifteen, R.id.tv_thirty, R.id.tv_hour, R.id.tv_ninety, R.id.tv_timer_close, R.id.tv_timer_chapter, R.id.tv_normal_female, R.id.tv_normal_male, R.id.tv_emotion_child, R.id.tv_emotion_male, R.id.iv_timer_quit, R.id.fl_quit, R.id.fl_pause_resume, R.id.fl_timer})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.fl_quit) {
            reader.onBackPressed();
        } else if (id == R.id.fl_pause_resume) {
            // The label and icon are not changed here; they change only when updatePlayPause runs,
            // for example from onTtsPlayingChanged.
            ReadingConfig.getInstance().stopTtsPlayback();
        } else if (id == R.id.tv_fifteen) {
            setSpeechDuration(TimerMode.FIFTEEN);
        } else if (id == R.id.tv_thirty) {
            setSpeechDuration(TimerMode.THIRTY);
        } else if (id == R.id.tv_hour) {
            setSpeechDuration(TimerMode.HOUR);
        } else if (id == R.id.tv_ninety) {
            setSpeechDuration(TimerMode.NINETY);
        } else if (id == R.id.tv_timer_close) {
            setSpeechDuration(TimerMode.NONE);
        } else if (id == R.id.tv_timer_chapter) {
            setSpeechDuration(TimerMode.CHAPTER_END);
        } else if (id == R.id.iv_timer_quit) {
            llSpeed.setVisibility(VISIBLE);
            llTone.setVisibility(VISIBLE);
            llBottom.setVisibility(VISIBLE);
            llTimer.setVisibility(GONE);
        } else if (id == R.id.fl_timer) {
            llSpeed.setVisibility(GONE);
            llTone.setVisibility(GONE);
            llBottom.setVisibility(GONE);
            llTimer.setVisibility(VISIBLE);
        } else if (id == R.id.tv_normal_female) {
            setSpeechTone(SpeechTone.NORMAL_FEMALE);
        } else if (id == R.id.tv_normal_male) {
            setSpeechTone(SpeechTone.NORMAL_MALE);
        } else if (id == R.id.tv_emotion_child) {
            setSpeechTone(SpeechTone.EMOTION_CHILD);
        } else if (id == R.id.tv_emotion_male) {
            setSpeechTone(SpeechTone.EMOTION_MALE);
        }
    }

    private void setSpeechTone(SpeechTone speechTone) {
        // Tones are not applied here. They are pushed into the stream, where debounce keeps only
        // the last tap of a 300 ms burst.
        toneEmitter.onNext(speechTone);
    }

    private void setSpeechDuration(TimerMode speechDuration) {
        // Selecting the mode that is already active is ignored, so the countdown does not restart
        // and no second stats event is logged.
        if (this.speechDuration == speechDuration) {
            return;
        }
        this.speechDuration = speechDuration;
        ReadingConfig.getInstance().setTimerMode(this.speechDuration);
        reportClick(speechDuration.name(), "", "click_set_speech_duration");
        // NONE and CHAPTER_END keep 0, so startCountdown just cancels any pending tick. The timed
        // modes give minutes times 60000; for example, HOUR gives 3600000.
        int duration = 0;
        switch (speechDuration) {
            case FIFTEEN:
                duration = 15 * 60 * 1000;
                break;
            case THIRTY:
                duration = 30 * 60 * 1000;
                break;
            case HOUR:
                duration = 60 * 60 * 1000;
                break;
            case NINETY:
                duration = 90 * 60 * 1000;
                break;
        }
        startCountdown(duration);
        refreshDurationViews();
    }

    private void startCountdown(int duration) {
        // The duration is stored even when nothing is scheduled, so updatePlayPause can later
        // resume from it.
        remainingMillis = duration;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (!ReadingConfig.getInstance().isTtsPlaying()) {
            return;
        }
        Logger2.debug(tag, "startTimeTask duration = " + duration);
        if (remainingMillis > 0) {
            // A one-shot task with a one-second delay. It runs on the Timer's thread and only
            // sends message 1, and handleMessage schedules the next tick.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(1);
                }
            };
            timer.schedule(timerTask, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reverses onAttachedToWindow: the tone stream is disposed, the listener is removed and
        // the Timer is cancelled, so no tick or config callback reaches a detached view.
        if (subscription != null) {
            subscription.dispose();
        }
        ReadingConfig.getInstance().removeConfigListener(this);
        cancelTimer();
    }

    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so the reference is dropped and
            // startCountdown builds a new one when needed.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing runs the lambda, which stores the emitter. Debounce forwards a tone only
        // after 300 ms of quiet, and observeOn delivers it on the main thread; for example,
        // tapping female then male quickly applies only male.
        subscription = Observable.<SpeechTone>create((ObservableOnSubscribe<SpeechTone>) emitter -> toneEmitter = emitter)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(speechTone -> {
                    // Only a changed tone is written and logged. The highlight is repainted later
                    // by onSpeechToneChanged.
                    if (speechTone != ReadingConfig.getInstance().getSpeechTone()) {
                        ReadingConfig.getInstance().setSpeechTone(speechTone);
                        reportClick(speechTone.name(), "", "click_set_speech_tone");
                    }
                });
        ReadingConfig.getInstance().addConfigListener(this);
    }

    private void reportClick(String category1, String category2, String eventName) {
        // The first argument is the map key and the second its value; both callers pass an enum
        // name and an empty string.
        Map<String, String> map = new HashMap<>();
        map.put(category1, category2);
        StatsUtils.logEvent(eventName, "reader", map);
    }

    private void refreshDurationViews() {
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        int bg;
        if (theme instanceof DayTheme) {
            bg = R.drawable.reader_animation_bg_rectangle_day;
        } else {
            bg = R.drawable.reader_animation_bg_rectangle_night;
        }

        tvFifteen.setBackgroundResource(bg);
        tvThirty.setBackgroundResource(bg);
        tvHour.setBackgroundResource(bg);
        tvNinety.setBackgroundResource(bg);
        tvTimerClose.setBackgroundResource(bg);
        tvTimerChapter.setBackgroundResource(bg);

        tvFifteen.setTextColor(theme.getSettingsIconColor());
        tvThirty.setTextColor(theme.getSettingsIconColor());
        tvHour.setTextColor(theme.getSettingsIconColor());
        tvNinety.setTextColor(theme.getSettingsIconColor());
        tvTimerClose.setTextColor(theme.getSettingsIconColor());
        tvTimerChapter.setTextColor(theme.getSettingsIconColor());

        // All six buttons are reset first, so only the button for speechDuration ends up selected
        // and in the theme color.
        tvFifteen.setSelected(false);
        tvThirty.setSelected(false);
        tvHour.setSelected(false);
        tvNinety.setSelected(false);
        tvTimerClose.setSelected(false);
        tvTimerChapter.setSelected(false);
        TimerMode duration = this.speechDuration;
        // Refreshing the countdown text here means every mode change also updates both timer
        // labels.
        tvTimer.setText(formatShortTime(remainingMillis));
        tvTimerTitle.setText(formatFullTime(remainingMillis));
        switch (duration) {
            case FIFTEEN:
                tvFifteen.setTextColor(theme.getThemeColor());
                tvFifteen.setSelected(true);
                break;
            case THIRTY:
                tvThirty.setTextColor(theme.getThemeColor());
                tvThirty.setSelected(true);
                break;
            case HOUR:
                tvHour.setTextColor(theme.getThemeColor());
                tvHour.setSelected(true);
                break;
            case NINETY:
                tvNinety.setTextColor(theme.getThemeColor());
                tvNinety.setSelected(true);
                break;
            case NONE:
                tvTimerClose.setTextColor(theme.getThemeColor());
                tvTimerClose.setSelected(true);
                break;
            case CHAPTER_END:
                tvTimerChapter.setTextColor(theme.getThemeColor());
                tvTimerChapter.setSelected(true);
                break;
        }

    }

    /**
     * Reads the mode from speechDuration. NONE and CHAPTER_END return fixed labels and ignore the
     * argument. Otherwise minutes are unpadded; for example, 65000 ms is 65 s, shown as 1:05.
     */
    private String formatShortTime(int durationInMillis) {
        String result;
        switch (speechDuration) {
            case NONE:
                result = "不开启";
                break;
            case CHAPTER_END:
                result = "直至本章结束";
                break;
            default:
                int durationInSeconds = durationInMillis / 1000;
                int minutes = durationInSeconds / 60;
                int seconds = durationInSeconds % 60;
                result = minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
                break;
        }
        return result;
    }

    /**
     * Same arithmetic as formatShortTime, but minutes and seconds are both padded to two digits
     * and a trailing phrase is added. For example, 65000 ms becomes 01:05 followed by that phrase.
     */
    private String formatFullTime(int durationInMillis) {
        String result;
        switch (speechDuration) {
            case NONE:
                result = "不开启";
                break;
            case CHAPTER_END:
                result = "直至本章结束";
                break;
            default:
                int durationInSeconds = durationInMillis / 1000;
                int minutes = durationInSeconds / 60;
                int seconds = durationInSeconds % 60;

                String minuteStr = minutes < 10 ? ("0" + minutes) : (minutes + "");
                String secondStr2 = seconds < 10 ? ("0" + seconds) : (seconds + "");
                result = minuteStr + ":" + secondStr2 + " 后退出听书模式";
                break;
        }
        return result;
    }

    private void refreshToneViews() {
        // Same reset-then-highlight approach as refreshDurationViews, but the selected tone is
        // read from the config.
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        int bg;
        if (theme instanceof DayTheme) {
            bg = R.drawable.reader_animation_bg_rectangle_day;
        } else {
            bg = R.drawable.reader_animation_bg_rectangle_night;
        }

        tvNormalFemale.setTextColor(theme.getSettingsIconColor());
        tvNormalFemale.setBackgroundResource(bg);
        tvNormalFemale.setSelected(false);

        tvNormalMale.setTextColor(theme.getSettingsIconColor());
        tvNormalMale.setBackgroundResource(bg);
        tvNormalMale.setSelected(false);

        tvEmotionChild.setTextColor(theme.getSettingsIconColor());
        tvEmotionChild.setBackgroundResource(bg);
        tvEmotionChild.setSelected(false);

        tvEmotionMale.setTextColor(theme.getSettingsIconColor());
        tvEmotionMale.setBackgroundResource(bg);
        tvEmotionMale.setSelected(false);

        SpeechTone speechTone = ReadingConfig.getInstance().getSpeechTone();
        switch (speechTone) {
            case NORMAL_FEMALE:
                tvNormalFemale.setTextColor(theme.getThemeColor());
                tvNormalFemale.setSelected(true);
                break;
            case NORMAL_MALE:
                tvNormalMale.setTextColor(theme.getThemeColor());
                tvNormalMale.setSelected(true);
                break;
            case EMOTION_MALE:
                tvEmotionMale.setTextColor(theme.getThemeColor());
                tvEmotionMale.setSelected(true);
                break;
            case EMOTION_CHILD:
                tvEmotionChild.setTextColor(theme.getThemeColor());
                tvEmotionChild.setSelected(true);
                break;
        }
    }

    public void applyTheme() {
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        tvQuit.setTextColor(theme.getSettingsTextColor());
        tvPauseResume.setTextColor(theme.getSettingsTextColor());
        tvTimer.setTextColor(theme.getSettingsTextColor());
        // The argument is the inverse of isTtsPlaying; updatePlayPause maps each value to a label,
        // an icon and a timer action.
        updatePlayPause(!ReadingConfig.getInstance().isTtsPlaying());
        refreshDurationViews();
        refreshToneViews();
        // The old bounds are copied to the new drawable so it draws at the right size before the
        // next layout pass.
        Rect bounds = sbSpeed.getProgressDrawable().getBounds();
        sbSpeed.setProgressDrawable(ResourceUtil.getDrawable(theme.getSeekBarProgressRes()));
        sbSpeed.getProgressDrawable().setBounds(bounds);
        ImageUtils.setViewTintColor((View) ivQuit, theme.getTipTextColor());
        ImageUtils.setViewTintColor((View) ivTimer, theme.getTipTextColor());
        ImageUtils.setViewTintColor((View) ivPauseResume, theme.getTipTextColor());
        ImageUtils.setViewTintColor((View) ivTimerQuit, theme.getTipTextColor());
        tvSlow.setTextColor(theme.getSettingsTextColor());
        tvQuick.setTextColor(theme.getSettingsTextColor());
        tvTimerTitle.setTextColor(theme.getSettingsIconColor());
        setBackgroundColor(theme.getPageNumberColor());
    }

    /**
     * The body is posted to a later main-thread turn. With true, it shows the start label and play
     * icon and cancels the pending tick while keeping remainingMillis. With false, it shows the
     * pause label and icon and resumes the countdown from remainingMillis.
     */
    private void updatePlayPause(boolean isPlaying) {
        post(() -> {
            if (isPlaying) {
                tvPauseResume.setText("开始朗读");
                ivPauseResume.setBackground(ResourceUtil.getDrawable(R.drawable.ic_reader_menu_tts_play));
            } else {
                tvPauseResume.setText("暂停朗读");
                ivPauseResume.setBackground(ResourceUtil.getDrawable(R.drawable.ic_reader_menu_tts_pause));
            }
            if (!isPlaying) {
                startCountdown(remainingMillis);
            } else if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        });
    }

    @Override
    public void onSpeakingChanged(boolean isSpeaking) {
        // When speaking ends, the timer is reset to NONE both here and in the config, and the
        // panel returns to its main rows.
        if (!isSpeaking) {
            remainingMillis = 0;
            speechDuration = TimerMode.NONE;
            ReadingConfig.getInstance().setTimerMode(speechDuration);
            refreshDurationViews();
            llTimer.setVisibility(GONE);
            llTone.setVisibility(VISIBLE);
            llSpeed.setVisibility(VISIBLE);
            llBottom.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSpeechToneChanged() {
        refreshToneViews();
    }

    @Override
    public void onTtsPlayingChanged(boolean isPlaying) {
        updatePlayPause(isPlaying);
    }

    @Override
    public void onFontChanged() {
    }

    @Override
    public void onLayoutChanged() {
    }

    @Override
    public void onSpeechSpeedChanged() {
    }

    /**
     * Drag progress is not acted on; onStopTrackingTouch saves the final value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
