/*
 * Title and checked flag for one ArchItem row; SettingFragment fills its menu with these.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.ArchItem;

public class NextItem implements ArchItem {
    String title;
    boolean checked;

    public NextItem(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }
}
