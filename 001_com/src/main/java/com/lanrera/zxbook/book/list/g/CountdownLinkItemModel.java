/*
 * Link data plus the countdown length handed to TimerView.setTime.
 */
package com.lanrera.zxbook.book.list.g;

public class CountdownLinkItemModel extends LinkItemModel {
    public long countdownMillis;
}
