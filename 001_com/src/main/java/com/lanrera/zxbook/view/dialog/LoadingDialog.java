/*
 * A plain Dialog that shows a loading layout with a message and serves as the LoadingCallback for
 * LoadingTransformer, mapping showLoading and both dismiss calls onto its own show and dismiss.
 */
package com.lanrera.zxbook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;

public class LoadingDialog extends Dialog implements LoadingTransformer.LoadingCallback {
    private TextView messageView;
    private String message;

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(@NonNull Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_btn_loading);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

        bindViews();
    }

    /**
     * Runs from onCreate, so a message passed to the constructor is applied on first show; an
     * empty one keeps the layout's default text.
     */
    public void bindViews() {
        messageView = (TextView) findViewById(R.id.tv_loading_msg);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    /**
     * Shows first, which creates the dialog and binds messageView if that has not happened yet,
     * then sets the text from the string resource id s.
     */
    public void setMessage(@NonNull int s) {
        show();
        if (messageView != null) {
            messageView.setText(s);
            Logger2.debug("loadingMsg", messageView.getText().toString());
        }
    }

    @Override
    public void showLoading() {
        show();
    }

    @Override
    public void dismissLoading() {
        dismiss();
    }

    @Override
    public void dismissLoadingOnError() {
        dismiss();
    }
}
