package com.lanrera.zxbook.user.feedback;

/**
 * '我的反馈'刷新监听器，用于刷新"我的反馈"列表
 */
public interface FeedbackRefreshListener {
    /**
     * 刷新'我的反馈'的列表
     */
    void refreshList();
}
