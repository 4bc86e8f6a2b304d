/*
 * Plain data holder for a chat row with text content, an int type, a list of image URLs and an
 * extra string; the constructor stores each argument as given.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.base.arch.ArchItem;

import java.util.List;

/**
 * 图片类型
 */
public class ChatImageListItem implements ArchItem {
    public String content;
    public int type;
    public List<String> imageUrls;
    public String extra;

    public ChatImageListItem(String content, int type, List<String> imageUrls, String extra) {
        this.content = content;
        this.type = type;
        this.imageUrls = imageUrls;
        this.extra = extra;
    }
}
