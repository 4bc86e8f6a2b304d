package com.lanrera.zxbook;

import com.lanrera.zxbook.view.FloatWidget;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogHelper;

/** Opens the recommend dialog that a tap on the floating widget names. */
class RecommendDialogCallback {
    static FloatWidget.DialogListener create(RecommendDialogHelper helper) {
        return helper::showDialog;
    }
}
