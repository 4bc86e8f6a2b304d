/*
 * Tip dialog shown with CommonDialogTheme. onCreate inflates its layout and binds two buttons
 * through Butter Knife, and show stretches the window to the full screen width. onViewClicked
 * hands the choice to an optional AccountCallback: continue calls onCancel and bind calls
 * onFailure.
 */
package com.lanrera.zxbook.user.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ScreenUtil;

/**
 * 如果用户切换账号有未绑定的信息
 */
public class SwitchAccountTipDialog extends Dialog {
    /**
     * Kept so show can measure the screen width.
     */
    private Activity activity;
    private AccountCallback listener;

    public SwitchAccountTipDialog(@NonNull Activity context) {
        super(context, R.style.CommonDialogTheme);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_switch_account_tip_hw);

        ButterKnife.bind(this);
    }

    public void setListener(AccountCallback listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so the width set afterwards overrides the
        // width the theme gave the window.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(layoutParams);
    }

    @OnClick({R.id.tv_continue, R.id.tv_bind})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.tv_continue) {
            // With no listener set the buttons do nothing, and neither button dismisses the dialog
            // here.
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == R.id.tv_bind) {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }
}
