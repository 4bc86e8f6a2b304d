package com.lanrera.zxbook.reader.ad;

/** The answer to a video reward claim: the user's coins afterwards. */
public class ReaderVideoRewardReceiveResult {
    public boolean result;
    public String message;
    public int totalAmount;
    public long uid;
}
