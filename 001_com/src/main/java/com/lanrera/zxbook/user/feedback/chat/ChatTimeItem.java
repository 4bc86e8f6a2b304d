/*
 * Chat list item holding one millisecond timestamp for a date row.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * 日期item
 */
public class ChatTimeItem implements ArchItem {
    public long timestamp;
}
