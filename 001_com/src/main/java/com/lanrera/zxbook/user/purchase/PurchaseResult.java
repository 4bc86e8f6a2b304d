/*
 * The outcome of a purchase: a success flag, remaining credits, the server price and a message.
 */
package com.lanrera.zxbook.user.purchase;

public class PurchaseResult {
    public boolean success;
    public int remainingCredits;
    public int serverPrice;
    public String message;
}
