/*
 * A plain holder of a user id and an end time.
 */
package com.lanrera.zxbook.user.account;

public class VipBean {
    public long userId;
    public long endTime;
}
