/*
 * Holds one field, flymeId, and has no behaviour.
 */
package com.lanrera.zxbook.user.migration;

public class FlymeUserInfo {
    public String flymeId;
}
