package com.lanrera.zxbook.view.recommenddialog;

import java.util.List;

/** One group of recommend windows (/system/recommend/window/list) with the group's daily limit. */
public class RecommendDialogListBean {
    public String key;
    public int perDayLimit;
    public List<DialogBean> windows;

    /** A window of the group: the old window content plus its own daily limit. */
    public static class DialogBean extends RecommendDialogBean.WindowContentBean {
        public int perDayLimit;

        public RecommendDialogBean.WindowContentBean toOldBean() {
            return this;
        }
    }
}
