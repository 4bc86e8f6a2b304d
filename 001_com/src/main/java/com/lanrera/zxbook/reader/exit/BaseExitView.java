/*
 * Shared base for exit-popup views. bindView looks up the close icon, action button, title and
 * summary, and routes clicks on the close icon and action button to onClick. onClick first lets
 * the subclass's handleAction consume the tap, and only an unconsumed tap on the close icon
 * reaches the listener's onClose.
 */
package com.lanrera.zxbook.reader.exit;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;

public abstract class BaseExitView implements View.OnClickListener, ExitViewContract {

    ImageView closeView;
    Button actionButton;
    ExitListener listener;
    ExitWindowData exitData;
    TextView titleView;
    TextView summaryView;

    /**
     * Subclasses call this first, since their own binding relies on the views and click routing
     * set up here.
     */
    @CallSuper
    @Override
    public void bindView(View view) {
        closeView = view.findViewById(R.id.iv_close);
        actionButton = view.findViewById(R.id.btn_action);
        titleView = view.findViewById(R.id.tv_title);
        summaryView = view.findViewById(R.id.tv_summary);

        closeView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    @Override
    public void setData(ExitWindowData data) {
        this.exitData = data;
    }

    @Override
    public final void onClick(View v) {
        // Taps that arrive before setListener are ignored.
        ExitListener l = listener;
        if (l == null) {
            return;
        }

        int id = v.getId();
        if (handleAction(v, l)) {
            return;
        }

        if (id == R.id.iv_close) {
            l.onClose();
        }
    }

    protected abstract boolean handleAction(View view, @NonNull ExitListener listener);
}
