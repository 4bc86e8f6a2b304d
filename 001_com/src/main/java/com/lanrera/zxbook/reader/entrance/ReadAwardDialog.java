/*
 * Dialog that compares today's read minutes with the next award stage and picks title, text and
 * button from the result. The confirm listener, set before showing, runs only when the stage is
 * reached, and any confirm click closes the dialog.
 */
package com.lanrera.zxbook.reader.entrance;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;

/**
 * Tells how far today's reading is toward the free-read award; confirm claims it once reached.
 */
public class ReadAwardDialog extends Dialog {
    private final ReadAwardBean bean;
    private final int progress;
    private View.OnClickListener confirmListener;

    public ReadAwardDialog(Activity activity, ReadAwardBean bean, int progress) {
        super(activity, R.style.CommonDialogTheme);
        this.bean = bean;
        this.progress = progress;
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_award);
        int need = bean == null ? 0 : bean.getNextAwardMinutes();
        // With stages [10, 30] and one claimed, need is 30, so 25 minutes is not reached; with no
        // stages need is -1, but hasTask then fails, so reached stays false.
        boolean reached = bean != null && bean.hasTask() && !bean.isEnd() && progress >= need;
        ((TextView) findViewById(R.id.tv_title)).setText(bean == null || bean.isEnd() ? "今日奖励已领完" : reached ? "可以领取阅读奖励" : "阅读领奖励");
        ((TextView) findViewById(R.id.tv_content)).setText("今日已读" + progress + "分钟，满" + need + "分钟可领奖励");
        TextView confirm = findViewById(R.id.tv_confirm);
        confirm.setText(reached ? "领取" : "知道了");
        confirm.setOnClickListener(v -> {
            if (reached && confirmListener != null) {
                confirmListener.onClick(v);
            }
            dismiss();
        });
    }
}
