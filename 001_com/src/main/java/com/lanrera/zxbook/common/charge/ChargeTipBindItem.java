/*
 * Marks an account-binding item as a charge-tip row, so it can be mapped to its own view holder.
 */
package com.lanrera.zxbook.common.charge;

import com.lanrera.zxbook.common.account.BindAccountActivity;
import com.lanrera.zxbook.common.auth.AuthType;

public class ChargeTipBindItem extends BindAccountActivity.BindAccountItem {
    public ChargeTipBindItem(AuthType authType) {
        super(authType);
    }
}
