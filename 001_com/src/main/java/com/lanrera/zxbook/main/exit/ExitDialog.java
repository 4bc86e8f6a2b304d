/*
 * Shows a full-width dialog at the bottom of the screen when the user presses back, offering a
 * reward before the app closes. It is built either from a recommendation bean (type 1) or from a
 * score string (type 0). The type picks the message text and which ExitDialogListener callback the
 * receive button fires. Text comes from the stored ExitDialogConfig's ext JSON with placeholder
 * words substituted, falling back to string resources. A checkbox writes back a flag that can
 * suppress the dialog until the stored config is next refreshed.
 */
package com.lanrera.zxbook.main.exit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import org.json.JSONObject;

public class ExitDialog extends Dialog {

    private static final String TAG = "ExitDialog";

    private ExitDialogListener listener;
    private TextView messageView;
    /**
     * 1 when built from a RecommendDialogBean and 0 when built from a score; only the matching one
     * of bean and score is set on an instance.
     */
    private int type;
    private RecommendDialogBean bean;
    private String score;

    public ExitDialog(@NonNull Context context, RecommendDialogBean bean) {
        super(context, R.style.CommonDialogTheme);
        this.bean = bean;
        type = 1;
    }

    public ExitDialog(@NonNull Context context, String score) {
        super(context, R.style.CommonDialogTheme);
        this.score = score;
        type = 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        // Anchors the dialog to the bottom edge and stretches it to the full screen width; skipped
        // when the dialog has no window.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ScreenUtil.getScreenWidth(getContext());
            window.setAttributes(params);
        }

        // Without a stored config the dialog closes at once and no views are bound, so the tip
        // switch below never writes to a missing config.
        ExitDialogConfig dialogConfig = ExitManager.getInstance().loadConfig();
        if (dialogConfig == null) {
            dismiss();
            Log.d(TAG, "onCreate: config ==null");
            return;
        }

        messageView = findViewById(R.id.tv_msg);
        updateMessage();

        // Dismisses before notifying. A recommendation whose windowType is TYPE_NEW_USER, and
        // every score dialog, go to onReceiveClicked. Any other window type is handed back through
        // onRecommendReceived with its bean.
        findViewById(R.id.tv_received).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsUtils.onEvent("click_exit_dialog_receive", "", null);
                if (type == 1) {
                    dismiss();
                    if (listener != null) {
                        if (bean.windowContent.windowType == ExitManager.TYPE_NEW_USER) {
                            listener.onReceiveClicked();
                        } else {
                            listener.onRecommendReceived(bean);
                        }
                    }
                } else {
                    dismiss();
                    if (listener != null) {
                        listener.onReceiveClicked();
                    }
                }
            }
        });

        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StatsUtils.onEvent("click_exit_dialog_exit", "", null);
                if (listener != null) {
                    listener.onExitClicked();
                }
            }
        });

        // The tip row shows only when tipsStatus is "0". Tapping anywhere in the row toggles the
        // checkbox, which fires the change listener below.
        int visibility = dialogConfig.hasShowTip() ? View.VISIBLE : View.GONE;
        LinearLayout clContainer = findViewById(R.id.ll_tip_setting);
        final CheckBox checkBox = findViewById(R.id.btn_switch);
        clContainer.setVisibility(visibility);
        clContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        // Checking the box stores todayHasShow as false, so hasShow returns false and no further
        // exit dialog appears until saveConfig sets the flag back to true; unchecking stores true
        // again.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ExitManager.getInstance().saveTodayHasShow(!isChecked);
            }
        });
    }


    /**
     * Picks a config key from the dialog type and window type. It falls back to a string resource
     * whenever the configured text is null or empty, as when ext lacks the key and optString
     * returns an empty string.
     */
    private void updateMessage() {
        String message;
        if (type == 1) {
            if (bean.windowContent.windowType == ExitManager.TYPE_NEW_USER) {
                message = getConfigMessage("newUser");
                if (TextUtils.isEmpty(message)) {
                    message = ResourceUtil.getFormattedString(R.string.exit_new_user_msg, bean.windowContent.canReceiveCreditsGift);
                }
            } else {
                message = getConfigMessage("newUserFree");
                if (TextUtils.isEmpty(message)) {
                    message = ResourceUtil.getString(R.string.exit_user_free_msg);
                }
            }
        } else {
            message = getConfigMessage("score");
            if (TextUtils.isEmpty(message)) {
                message = ResourceUtil.getFormattedString(R.string.exit_can_received_score, score);
            }
        }
        messageView.setText(message);
    }

    /**
     * Parses ext from the stored config as JSON and returns the text under key, with the literal
     * words credit and score replaced by the bean's credits gift and the score. Example: ext
     * {"score":"Earn score today"} with score "20" gives "Earn 20 today". Any exception, such as
     * ext not being valid JSON, is only logged, and the method returns whatever message held at
     * that point, which is null if parsing failed.
     */
    private String getConfigMessage(String key) {
        String message = null;
        try {
            ExitDialogConfig config = ExitManager.getInstance().loadConfig();
            JSONObject object = new JSONObject(config.ext);
            message = object.optString(key);
            if (message.contains("credit")) {
                message = message.replace("credit", bean.windowContent.canReceiveCreditsGift);
            }
            if (message.contains("score")) {
                message = message.replace("score", score);
            }
        } catch (Exception e) {
            Log.d(TAG, "getConfigMsg: " + e);
        }
        return message;
    }

    /**
     * Set this before the user taps a button; with no listener, both buttons only dismiss and
     * record their stats event.
     */
    public void setExitListener(ExitDialogListener listener) {
        this.listener = listener;
    }


}
