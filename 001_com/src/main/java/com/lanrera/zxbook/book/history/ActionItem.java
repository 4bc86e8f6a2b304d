/*
 * Wraps a list item with two mutable row flags: whether the list is in edit (action) mode and
 * whether this row is checked. The row's holder reads these flags when binding, and the owning
 * screen flips them as the user selects rows.
 */
package com.lanrera.zxbook.book.history;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.MarkerItem;

public class ActionItem<T extends ArchItem> implements MarkerItem {

    private boolean actionMode;

    private boolean selected;

    /**
     * Set once in the constructor; only the two flags change afterwards.
     */
    private T item;

    public ActionItem(T item) {
        this.item = item;
    }

    public boolean isActionMode() {
        return actionMode;
    }

    public void setActionMode(boolean actionMode) {
        this.actionMode = actionMode;
    }

    public T getItem() {

        return item;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    @Override
    public String toString() {
        return "ActionItem{" +
                "action=" + actionMode +
                ", selected=" + selected +
                '}';
    }
}
