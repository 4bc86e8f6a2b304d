/*
 * Plain exit popup with a poster, title and summary, whose action button passes the window data to
 * onAction; the close icon is handled by BaseExitView.
 */
package com.lanrera.zxbook.reader.exit;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.lanrera.zxbook.R;

public class ExitTipsView extends BaseExitView implements View.OnClickListener {

    ImageView posterView;

    /**
     * setData must be called before bindView, because the window type, title and content are read
     * here.
     */
    @Override
    public void bindView(View view) {
        super.bindView(view);

        posterView = view.findViewById(R.id.iv_poster);
        // LARGE_TITLE enlarges the title to 30sp; other types keep the layout's size.
        if (exitData.windowType == ExitWindowConfig.WindowType.LARGE_TITLE) {
            titleView.setTextSize(30f);
        }

        applyDialogStyle();
        titleView.setText(exitData.title);
        summaryView.setText(exitData.content);
    }

    private void applyDialogStyle() {
        // The instanceof test also rejects a null type, which leaves the layout's default button
        // background and poster.
        if (!(exitData.windowType instanceof ExitWindowConfig.WindowType)) {
            return;
        }

        ExitWindowConfig.WindowType type = (ExitWindowConfig.WindowType) exitData.windowType;
        actionButton.setBackground(type.getButtonBackground());
        posterView.setImageResource(type.posterRes);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_reader_exit_tips;
    }

    @Override
    protected boolean handleAction(View view, @NonNull ExitListener listener) {
        int id = view.getId();
        if (id == R.id.btn_action) {
            listener.onAction(exitData);
            return true;
        }
        return false;
    }
}
