package com.lanrera.zxbook.reader.exit;

import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;

import java.util.List;

/**
 * The exit windows the server offers for a book: a window for users who recharged, a recharge
 * window, and recommend windows.
 */
public class DialogBean {
    public static final DialogBean EMPTY = new DialogBean();

    public boolean hasRecharged;
    public RecommendDialogBean window;
    public RecommendDialogBean rechargeWindow;
    public List<RecommendDialogBean> windows;
    /** Whether showing a window is reported back to the server as an exposure. */
    public boolean markExpose;

    public static boolean isEmpty(DialogBean bean) {
        return bean == null || bean == EMPTY;
    }

    public boolean markExpose() {
        return markExpose;
    }
}
