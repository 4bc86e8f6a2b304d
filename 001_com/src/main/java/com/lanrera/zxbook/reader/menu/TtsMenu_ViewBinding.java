/*
 * Binds the TtsMenu's views from a source view. The constructor looks up each view by resource id,
 * casts it and writes it into the matching field of the menu. It gives fourteen views a click
 * listener that sends every click to the same target.onViewClicked. unbind undoes this by clearing
 * those fields and listeners, and it works once per binding; a second call throws
 * IllegalStateException. The clickable views are also held in private fields here because unbind
 * needs them, including three that have no field on the menu.
 */
package com.lanrera.zxbook.reader.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

/**
 * Implements ButterKnife's Unbinder, so whoever creates it with a menu and its root view keeps it
 * and calls unbind when those views go away.
 */
public class TtsMenu_ViewBinding implements Unbinder {
    /**
     * The bound menu; unbind sets it to null and from then on treats null as "already cleared".
     */
    private TtsMenu target;

    /**
     * One field per view that got a click listener, kept so unbind can detach that listener; each
     * is nulled in unbind.
     */
    private View fifteenView;
    private View thirtyView;
    private View hourView;
    private View ninetyView;
    private View timerCloseView;
    private View timerChapterView;
    private View normalFemaleView;
    private View normalMaleView;
    private View emotionChildView;
    private View emotionMaleView;
    private View timerQuitView;
    private View flQuitView;
    private View flPauseResumeView;
    private View flTimerView;

    @UiThread
    public TtsMenu_ViewBinding(final TtsMenu target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_fifteen, "field 'tvFifteen' and method 'onViewClicked'");
        target.tvFifteen = Utils.castView(view, R.id.tv_fifteen, "field 'tvFifteen'", TextView.class);
        fifteenView = view;
        // DebouncingOnClickListener blocks further clicks on debounced views until a posted task
        // re-enables them, so a fast double tap reaches onViewClicked once. The anonymous listener
        // captures target, so the view keeps the menu reachable until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                // Every listener forwards only the clicked view, so onViewClicked can tell the
                // buttons apart only from that view.
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_thirty, "field 'tvThirty' and method 'onViewClicked'");
        target.tvThirty = Utils.castView(view, R.id.tv_thirty, "field 'tvThirty'", TextView.class);
        thirtyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_hour, "field 'tvHour' and method 'onViewClicked'");
        target.tvHour = Utils.castView(view, R.id.tv_hour, "field 'tvHour'", TextView.class);
        hourView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_ninety, "field 'tvNinety' and method 'onViewClicked'");
        target.tvNinety = Utils.castView(view, R.id.tv_ninety, "field 'tvNinety'", TextView.class);
        ninetyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        // tvTimer is display-only: findRequiredViewAsType does the lookup and the cast in one
        // call, and no listener or private field is kept for it.
        target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'tvTimer'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_timer_close, "field 'tvTimerClose' and method 'onViewClicked'");
        target.tvTimerClose = Utils.castView(view, R.id.tv_timer_close, "field 'tvTimerClose'", TextView.class);
        timerCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_timer_chapter, "field 'tvTimerChapter' and method 'onViewClicked'");
        target.tvTimerChapter = Utils.castView(view, R.id.tv_timer_chapter, "field 'tvTimerChapter'", TextView.class);
        timerChapterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        // These views, like tvTimer, are bound for display only and get no click handling here.
        target.tvQuit = Utils.findRequiredViewAsType(source, R.id.tv_quit, "field 'tvQuit'", TextView.class);
        target.tvPauseResume = Utils.findRequiredViewAsType(source, R.id.tv_pause_resume, "field 'tvPauseResume'", TextView.class);
        target.ivPauseResume = Utils.findRequiredViewAsType(source, R.id.iv_pause_resume, "field 'ivPauseResume'", ImageView.class);
        target.llTimer = Utils.findRequiredViewAsType(source, R.id.ll_timer, "field 'llTimer'", LinearLayout.class);
        target.llSpeed = Utils.findRequiredViewAsType(source, R.id.ll_speed, "field 'llSpeed'", LinearLayout.class);
        target.llTone = Utils.findRequiredViewAsType(source, R.id.ll_tone, "field 'llTone'", LinearLayout.class);
        target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_normal_female, "field 'tvNormalFemale' and method 'onViewClicked'");
        target.tvNormalFemale = Utils.castView(view, R.id.tv_normal_female, "field 'tvNormalFemale'", TextView.class);
        normalFemaleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_normal_male, "field 'tvNormalMale' and method 'onViewClicked'");
        target.tvNormalMale = Utils.castView(view, R.id.tv_normal_male, "field 'tvNormalMale'", TextView.class);
        normalMaleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_emotion_child, "field 'tvEmotionChild' and method 'onViewClicked'");
        target.tvEmotionChild = Utils.castView(view, R.id.tv_emotion_child, "field 'tvEmotionChild'", TextView.class);
        emotionChildView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_emotion_male, "field 'tvEmotionMale' and method 'onViewClicked'");
        target.tvEmotionMale = Utils.castView(view, R.id.tv_emotion_male, "field 'tvEmotionMale'", TextView.class);
        emotionMaleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        // ivTimer is bound for display only; the clickable one is iv_timer_quit, bound next.
        target.ivTimer = Utils.findRequiredViewAsType(source, R.id.iv_timer, "field 'ivTimer'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_timer_quit, "field 'ivTimerQuit' and method 'onViewClicked'");
        target.ivTimerQuit = Utils.castView(view, R.id.iv_timer_quit, "field 'ivTimerQuit'", ImageView.class);
        timerQuitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        target.tvTimerTitle = Utils.findRequiredViewAsType(source, R.id.tv_timer_title, "field 'tvTimerTitle'", TextView.class);
        target.ivQuit = Utils.findRequiredViewAsType(source, R.id.iv_quit, "field 'ivQuit'", ImageView.class);
        target.sbSpeed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'sbSpeed'", SeekBar.class);
        target.tvSlow = Utils.findRequiredViewAsType(source, R.id.tv_slow, "field 'tvSlow'", TextView.class);
        target.tvQuick = Utils.findRequiredViewAsType(source, R.id.tv_quick, "field 'tvQuick'", TextView.class);

        // The fl_ containers get only a listener. The description names no field because the menu
        // has none for them, so these private fields are their only reference for unbind.
        view = Utils.findRequiredView(source, R.id.fl_quit, "method 'onViewClicked'");
        flQuitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });

        view = Utils.findRequiredView(source, R.id.fl_pause_resume, "method 'onViewClicked'");
        flPauseResumeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });

        view = Utils.findRequiredView(source, R.id.fl_timer, "method 'onViewClicked'");
        flTimerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
    }

    /**
     * Clears the target first, so any later call, including a nested one, sees null and throws
     * instead of running the clearing twice.
     */
    @Override
    @CallSuper
    public void unbind() {
        TtsMenu target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            // Nulls every view field written in the constructor; after this the menu must not read
            // them.
            target.tvFifteen = null;
            target.tvThirty = null;
            target.tvHour = null;
            target.tvNinety = null;
            target.tvTimer = null;
            target.tvTimerClose = null;
            target.tvTimerChapter = null;
            target.tvQuit = null;
            target.tvPauseResume = null;
            target.ivPauseResume = null;
            target.llTimer = null;
            target.llSpeed = null;
            target.llTone = null;
            target.llBottom = null;
            target.tvNormalFemale = null;
            target.tvNormalMale = null;
            target.tvEmotionChild = null;
            target.tvEmotionMale = null;
            target.ivTimer = null;
            target.ivTimerQuit = null;
            target.tvTimerTitle = null;
            target.ivQuit = null;
            target.sbSpeed = null;
            target.tvSlow = null;
            target.tvQuick = null;

            // Each listener holds the menu through its captured target, so detaching the listeners
            // is what releases the menu from views that may outlive it.
            fifteenView.setOnClickListener(null);
            fifteenView = null;
            thirtyView.setOnClickListener(null);
            thirtyView = null;
            hourView.setOnClickListener(null);
            hourView = null;
            ninetyView.setOnClickListener(null);
            ninetyView = null;
            timerCloseView.setOnClickListener(null);
            timerCloseView = null;
            timerChapterView.setOnClickListener(null);
            timerChapterView = null;
            normalFemaleView.setOnClickListener(null);
            normalFemaleView = null;
            normalMaleView.setOnClickListener(null);
            normalMaleView = null;
            emotionChildView.setOnClickListener(null);
            emotionChildView = null;
            emotionMaleView.setOnClickListener(null);
            emotionMaleView = null;
            timerQuitView.setOnClickListener(null);
            timerQuitView = null;
            flQuitView.setOnClickListener(null);
            flQuitView = null;
            flPauseResumeView.setOnClickListener(null);
            flPauseResumeView = null;
            flTimerView.setOnClickListener(null);
            flTimerView = null;
        }
    }
}
