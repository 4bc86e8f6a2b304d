/*
 * A title and checked flag for one switch row.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.ArchItem;

public class SwitchItem implements ArchItem {
    String title;
    boolean checked;
}
