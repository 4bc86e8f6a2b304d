/*
 * Wraps a VipBean with a result flag, a message and a window key.
 */
package com.lanrera.zxbook.user.account;

public class VipBeanResult {
    public boolean result;
    public VipBean data;
    public String message;
    public String windowKey;
}
