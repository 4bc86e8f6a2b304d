/*
 * Holds the state for one on/off switch row: a title, a checked flag and a click listener, all as
 * plain mutable fields with getters and setters and no logic of its own.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;

import com.lanrera.zxbook.base.arch.ArchItem;

public class SwitchItem implements ArchItem{
    private boolean checked;
    private String title;
    /**
     * Null until setClickListener is called; whoever binds the row decides how the listener is
     * attached.
     */
    private View.OnClickListener clickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
