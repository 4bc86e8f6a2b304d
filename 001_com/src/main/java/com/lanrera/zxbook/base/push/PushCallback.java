package com.lanrera.zxbook.base.push;

import com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean;
import com.lanrera.zxbook.user.feedback.FeedbackDetail;
import com.lanrera.zxbook.user.feedback.FeedbackListBean;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean;
import com.lanrera.zxbook.user.feedback.MemoryDumpBean;

import java.util.List;

/**
 * 推送消息回调
 */
public interface PushCallback {
    /**
     * 章节更新
     */
    void onChapterUpdate(List<PushChapterUpdateBean> updateBeans);

    /**
     * 跳转链接
     */
    void onSchemeUri(PushMessage.UriMessage schemeUri);

    /**
     * 网页日志上传
     */
    void onWebLog(PushMessage.UriMessage url);

    /**
     * 收到反馈消息
     */
    void onFeedbackMessage(FeedbackDetail.Msg msg);

    /**
     * 反馈状态更新
     */
    void onFeedbackStateUpdate(FeedbackListBean feedbackBrief);

    /**
     * 请求上传内存日志
     */
    void onMemoryDump(MemoryDumpBean dumpBean);

    /**
     * 用户撤销反馈
     */
    void onFeedbackWithdraw(FeedbackWithdrawBean withdrawBean);
}
