/*
 * Connects a ReadingMenu to its inflated layout. The constructor finds the seven label and icon
 * views by id and stores them in the menu's fields. It then puts a debounced click listener on
 * each of the three action containers, and each listener forwards to onViewClicked. unbind undoes
 * all of this and may be called only once.
 */
package com.lanrera.zxbook.reader.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ReadingMenu_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which is how a second unbind is detected.
     */
    private ReadingMenu target;

    /**
     * These click containers are kept so unbind can remove their listeners.
     */
    private View ttsClickView;
    private View autoPageClickView;
    private View landClickView;

    @UiThread
    public ReadingMenu_ViewBinding(ReadingMenu target, View source) {
        this.target = target;

        // A missing id or a view of the wrong type throws an exception that names the field, so
        // the layout ids and these fields must stay in step.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvTts = Utils.findRequiredViewAsType(source, R.id.tv_tts, "field 'mTvTts'", TextView.class);
        target.mTvAutoPage = Utils.findRequiredViewAsType(source, R.id.tv_auto_page, "field 'mTvAutoPage'", TextView.class);
        target.mTvLand = Utils.findRequiredViewAsType(source, R.id.tv_land, "field 'mTvLand'", TextView.class);
        target.mIvTts = Utils.findRequiredViewAsType(source, R.id.iv_tts, "field 'mIvTts'", ImageView.class);
        target.mIvAutoPage = Utils.findRequiredViewAsType(source, R.id.iv_auto_page, "field 'mIvAutoPage'", ImageView.class);
        target.mIvLand = Utils.findRequiredViewAsType(source, R.id.iv_land, "field 'mIvLand'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.fl_tts, "method 'onViewClicked'");
        ttsClickView = view;
        // The debouncing listener suppresses rapid repeat taps, so one quick double tap does not,
        // for example, open two download dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_auto_page, "method 'onViewClicked'");
        autoPageClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_land, "method 'onViewClicked'");
        landClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * A second call throws IllegalStateException. target is cleared before the fields and
     * listeners are released, which marks the bindings as already cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        ReadingMenu target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTvTitle = null;
        target.mTvTts = null;
        target.mTvAutoPage = null;
        target.mTvLand = null;
        target.mIvTts = null;
        target.mIvAutoPage = null;
        target.mIvLand = null;

        ttsClickView.setOnClickListener(null);
        ttsClickView = null;

        autoPageClickView.setOnClickListener(null);
        autoPageClickView = null;

        landClickView.setOnClickListener(null);
        landClickView = null;
    }
}
