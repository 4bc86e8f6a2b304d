package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.base.arch.ArchItem;

import java.util.List;

/**
 * A message the user sent: avatar, text and attached image urls.
 */
public class UserChatItem implements ArchItem {
    String iconUrl;
    String text;
    List<String> imageUrls;

    public UserChatItem(String iconUrl, String text, List<String> imageUrls) {
        this.iconUrl = iconUrl;
        this.text = text;
        this.imageUrls = imageUrls;
    }
}
