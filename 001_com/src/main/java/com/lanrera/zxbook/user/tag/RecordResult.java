/*
 * Holds one boolean, result, and has no behaviour.
 */
package com.lanrera.zxbook.user.tag;

public class RecordResult {
    public boolean result;
}
