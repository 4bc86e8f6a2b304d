package com.lanrera.zxbook;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

/**
 * A screen that can show recommend dialogs (main screen, reader). Hosts give their context as
 * getContext2 or getHostContext; each default hands on to the other.
 */
public interface RecommendDialogHost {
    boolean canShowRecommend();

    void showRecommendDialog(RecommendDialogBean bean);

    FragmentManager getSupportFragmentManager();

    default Context getContext2() {
        return getHostContext();
    }

    default Context getHostContext() {
        return getContext2();
    }
}
