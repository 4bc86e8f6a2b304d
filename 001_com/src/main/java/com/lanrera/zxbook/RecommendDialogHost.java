package com.lanrera.zxbook;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

/**
 * A screen that can show recommend dialogs (main screen, reader).
 */
public interface RecommendDialogHost {
    boolean canShowRecommend();

    void showRecommendDialog(RecommendDialogBean bean);

    FragmentManager getSupportFragmentManager();

    Context getHostContext();
}
