/*
 * Storage contract for the signed-in user: save, delete and load one record.
 */
package com.lanrera.zxbook.user.account;

public interface UserStore {
    void save(User user);

    void delete(User user);

    User load();
}
