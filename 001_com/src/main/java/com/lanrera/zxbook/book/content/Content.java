/*
 * Holds a cached chapter text with a preview flag and an expiry time that is compared against
 * server time.
 */
package com.lanrera.zxbook.book.content;

import com.lanrera.zxbook.utils.ServerTimeUtil;

/**
 * A chapter's text as cached. endTime -1 (the default, for cacheable text) never expires.
 */
public class Content {
    private String content;
    private boolean preview;
    private long endTime = -1;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isExpired() {
        // -1 means no expiry; any other value expires once server time reaches it, so endTime 1000
        // is already expired at server time 1000.
        return endTime != -1 && endTime <= ServerTimeUtil.getServerTime();
    }
}
