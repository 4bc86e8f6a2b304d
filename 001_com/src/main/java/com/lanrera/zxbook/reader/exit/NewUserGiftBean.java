package com.lanrera.zxbook.reader.exit;

/** The coins a new user was given. */
public class NewUserGiftBean {
    public int creditsGift;
}
