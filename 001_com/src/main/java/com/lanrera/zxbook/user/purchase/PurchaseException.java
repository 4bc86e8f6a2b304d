/*
 * Unchecked exception carrying a purchase error code and, optionally, the PurchaseResult behind
 * it; getMessage returns the toString text, so logs show both fields.
 */
package com.lanrera.zxbook.user.purchase;

public class PurchaseException extends RuntimeException {
    public int code;
    public PurchaseResult result;

    /**
     * result stays null with this constructor.
     */
    public PurchaseException(int code) {
        this.code = code;
    }

    public PurchaseException(int code, PurchaseResult result) {
        this.code = code;
        this.result = result;
    }


    @Override
    public String getMessage() {
        return toString();
    }

    @Override
    public String toString() {
        return "PurchaseException{" +
                "code=" + code +
                ", result=" + result +
                '}';
    }
}
