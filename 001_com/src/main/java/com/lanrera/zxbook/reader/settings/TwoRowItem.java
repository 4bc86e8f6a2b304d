/*
 * Holds the state for one settings row that has a title and a second line of text, plus a click
 * listener, all as plain mutable fields with getters and setters.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;

import com.lanrera.zxbook.base.arch.ArchItem;

public class TwoRowItem implements ArchItem {
    private String title;
    private String subtitle;
    /**
     * Null until setClickListener is called; TwoRowItemViewHolder puts it on the whole row.
     */
    private View.OnClickListener clickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
