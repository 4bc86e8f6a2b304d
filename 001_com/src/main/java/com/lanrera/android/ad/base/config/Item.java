package com.lanrera.android.ad.base.config;

import com.lanrera.network.ServiceBean;

/** One network in a group: its share (rate), its turns in the rotation and its exposure cap. */
@ServiceBean
public class Item {
    public AdCode adCode;
    public int turns;
    public int rate;
    public int exposes;

    @Override
    public String toString() {
        return "Item{" + adCode + ", turns=" + turns + ", rate=" + rate + ", exposes=" + exposes + '}';
    }
}
