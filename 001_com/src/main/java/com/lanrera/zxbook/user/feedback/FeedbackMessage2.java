/*
 * A list row holding content, contact, time, thread id and read flag.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * One row of the my-feedback list.
 */
public class FeedbackMessage2 implements ArchItem {
    public String content;
    public String contact;
    public long timestamp;
    public long userFeedbackId;
    public boolean read;
    public boolean closed;

    /**
     * Does not set closed, so it starts false until a caller sets it.
     */
    public FeedbackMessage2(String content, String contact, long timestamp, long userFeedbackId, boolean read) {
        this.content = content;
        this.contact = contact;
        this.timestamp = timestamp;
        this.userFeedbackId = userFeedbackId;
        this.read = read;
    }
}
