/*
 * Book entry with download state, progress, reader URL and stat, bound by the two download-capable
 * holders.
 */
package com.lanrera.zxbook.book.list.e;

import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.book.list.BaseListItem;

public class DownloadableBookItem extends BaseListItem {
    public int downloadState;//-1:不显示 0：未下载，显示下载 1：正在下载，显示进度 2：已下载，显示立即阅读
    /**
     * Percentage shown by the holders; startDownload resets it to 0.
     */
    public int downloadProgress;
    public String readUrl;
    public String subtitle;
    public StatItemInfo stat;
}
