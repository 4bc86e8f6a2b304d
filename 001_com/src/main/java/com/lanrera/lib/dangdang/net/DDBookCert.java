package com.lanrera.lib.dangdang.net;

/** The reading certificate of one Dangdang book. */
public class DDBookCert {
    public String cert;
}
