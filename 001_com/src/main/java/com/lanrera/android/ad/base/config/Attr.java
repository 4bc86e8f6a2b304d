package com.lanrera.android.ad.base.config;

import com.lanrera.network.ServiceBean;

/** A key/value setting of a group (slot id lists, rates, frequency...). */
@ServiceBean
public class Attr {
    public String key;
    public String value;

    public Attr(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
