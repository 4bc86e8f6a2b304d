/*
 * Payment failure whose toString is just the message; wrapping a cause copies the cause's toString
 * into the message.
 */
package com.lanrera.android.pay;

/**
 * 支付异常
 */
public class PayException extends Exception {
    public PayException(String message) {
        super(message);
    }

    public PayException(Throwable cause) {
        super(cause);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
