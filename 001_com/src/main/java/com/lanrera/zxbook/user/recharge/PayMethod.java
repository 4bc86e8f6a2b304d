/*
 * Plain item for one pay method: icon, title, pay type and whether it is checked.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.ArchItem;

public class PayMethod implements ArchItem {
    int iconRes;
    String title;
    String payType;
    boolean checked;
}
