/*
 * Confirmation dialog that inflates the dislike_dialog layout and passes clicks on its confirm and
 * cancel buttons to an optional listener.
 */
package com.lanrera.android.ad.base.banner;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.ad.base.R;

public class DislikeDialog extends Dialog {

    private DislikeListener listener;

    public DislikeDialog(@NonNull Context context) {
        super(context);
    }

    public void setListener(DislikeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dislike_dialog, null);
        setContentView(inflate);

        // The buttons are looked up after setContentView, since the views only belong to the
        // dialog once the content is set.
        TextView confirm = findViewById(R.id.btn_confirm);
        TextView cancel = findViewById(R.id.btn_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener works whether it is called
                // before or after the dialog is shown. With no listener set, a click does nothing,
                // and neither handler dismisses the dialog.
                if (listener == null) return;
                listener.onConfirm();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onCancel();
            }
        });
    }

    public interface DislikeListener {

        void onConfirm();

        void onCancel();
    }
}
