/*
 * Holds one value, openTime, and has no behaviour.
 */
package com.lanrera.zxbook.user.feedback;

public class MemoryDumpBean {
    public long openTime;
}
