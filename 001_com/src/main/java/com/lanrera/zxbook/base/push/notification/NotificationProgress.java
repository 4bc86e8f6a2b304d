/*
 * Holds the max, current value and indeterminate flag that NotificationHelper.show passes to
 * setProgress when present.
 */
package com.lanrera.zxbook.base.push.notification;

/**
 * 通知栏进度条辅助类
 */
public class NotificationProgress {
    public int max;
    public int progress;
    public boolean indeterminate;

    public NotificationProgress(int max, int progress, boolean indeterminate) {
        this.max = max;
        this.progress = progress;
        this.indeterminate = indeterminate;
    }
}
