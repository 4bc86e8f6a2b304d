/*
 * Holds the accounts shown in one filled grid row. addAccount drops nulls, and getAccounts returns
 * the live list rather than a copy.
 */
package com.lanrera.zxbook.user.account.b;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.user.account.AccountItem;

import java.util.ArrayList;

/**
 * 填充满网格的账户列表
 */
public class AccountListModel implements ArchItem {
    ArrayList<AccountItem> accounts = new ArrayList<>();

    public void addAccount(AccountItem item) {
        if (item != null) {
            accounts.add(item);
        }
    }

    public ArrayList<AccountItem> getAccounts() {
        return accounts;
    }
}
