/*
 * Checked exception carrying only a message, used by the own-server ad code.
 */
package com.talmetec.api2.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
