/*
 * Selectable list item holding an int type, display text and a selected flag that starts false.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.base.arch.ArchItem;

public class FeedbackOptionItem implements ArchItem {
    public int type;
    public String text;
    public boolean selected;

    public FeedbackOptionItem(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
