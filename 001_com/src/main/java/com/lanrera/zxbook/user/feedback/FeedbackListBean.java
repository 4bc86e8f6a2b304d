/*
 * A feedback list entry held as plain fields.
 */
package com.lanrera.zxbook.user.feedback;

public class FeedbackListBean {
    public long id;
    public long userFeedbackId;
    public String content;
    public String contact;
    public long createTime;
    public int status;
    /**
     * These are transient, so any serialization that honours the modifier leaves read and closed
     * out.
     */
    public transient boolean read;
    public transient boolean closed;
}
