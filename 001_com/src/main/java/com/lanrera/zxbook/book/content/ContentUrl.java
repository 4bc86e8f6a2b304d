/*
 * Holds the server's description of where a chapter's text can be fetched, and decides from its
 * flags and expiry time whether the chapter counts as a preview and whether it may be downloaded.
 * canDownload builds on isPreview, which builds on isExpired.
 */
package com.lanrera.zxbook.book.content;

import android.text.TextUtils;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.utils.ServerTimeUtil;

@ServiceBean
public class ContentUrl {
    public boolean preview;
    public String url;
    public long chapterId;
    public boolean needBuy;
    public String previewUrlBak;
    public String contentUrl;
    public boolean cache;
    public long endTime;
    public boolean canDownload;

    /**
     * An endTime of -1 means the link never expires; otherwise it is expired once server time
     * reaches endTime, e.g. endTime 1000 at server time 1000 counts as expired.
     */
    public boolean isExpired() {
        if (endTime == -1) {
            return false;
        } else {
            return endTime <= ServerTimeUtil.getServerTime();
        }
    }

    /**
     * A cached chapter is never a preview; otherwise needing purchase, an empty content URL or an
     * expired link each make it one.
     */
    public boolean isPreview() {
        if (cache) {
            return false;
        }
        if (needBuy) {
            return true;
        } else if (TextUtils.isEmpty(contentUrl)) {//正文url为空时视为预览
            return true;
        } else {
            return isExpired();
        }
    }

    public boolean canDownload() {
        return !isPreview() && canDownload;
    }

    @Override
    public String toString() {
        return "ContentUrl{" +
                "preview=" + preview +
                ", url='" + url + '\'' +
                ", chapterId=" + chapterId +
                ", needBuy=" + needBuy +
                ", previewUrlBak='" + previewUrlBak + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                ", cache=" + cache +
                ", endTime=" + endTime +
                ", canDownload=" + canDownload +
                '}';
    }
}
