/*
 * Chat list item holding one text string, which the image row reads as a URL.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.base.arch.ArchItem;

public class ChatTextItem implements ArchItem {
    public String text;
}
