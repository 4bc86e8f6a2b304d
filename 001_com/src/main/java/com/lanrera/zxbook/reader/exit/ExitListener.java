package com.lanrera.zxbook.reader.exit;

import com.lanrera.zxbook.common.pay.PayType;

/**
 * 阅读退出弹窗交互事件
 */
public interface ExitListener {

    /**
     * 点击弹窗Action事件
     */
    void onAction(ExitWindowData exitWindowData);

    /**
     * 点击支付按钮事件，带所选支付渠道
     */
    void onPayAction(ExitWindowData windowData, PayType payType);

    /**
     * 点击弹窗上的关闭图标
     */
    void onClose();
}
