package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ArchItem;

/**
 * A pay way row: pay type code, icon, names, and its selected/checked and installed state.
 */
public class PayMethodItem implements ArchItem {
    String payType;
    int iconRes;
    String name;
    String shortName;
    boolean selected;
    boolean checked;
    boolean installed;
    String packageName;

    public PayMethodItem(String payType, int iconRes, String name, String shortName, boolean selected, boolean installed, String packageName) {
        this.payType = payType;
        this.iconRes = iconRes;
        this.name = name;
        this.shortName = shortName;
        this.selected = selected;
        this.checked = selected;
        this.installed = installed;
        this.packageName = packageName;
    }
}
