/*
 * Holds one field, flymeId, and has no behaviour.
 */
package com.lanrera.zxbook.user.account;

public class FlymeInfo {
    public String flymeId;
}
