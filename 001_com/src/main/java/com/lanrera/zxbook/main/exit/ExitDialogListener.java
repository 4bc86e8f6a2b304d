/*
 * Callbacks that ExitDialog fires after dismissing itself when the user taps receive or exit.
 */
package com.lanrera.zxbook.main.exit;

import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

public interface ExitDialogListener {
    void onRecommendReceived(RecommendDialogBean recommendDialogBean);

    void onReceiveClicked();

    void onExitClicked();
}
