/*
 * Data for one carousel slot; CarouselHolder overwrites signIn from its row before every bind.
 */
package com.lanrera.zxbook.book.list.c;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatItemInfo;

public class CarouselItem implements ArchItem {
    public String linkUrl;
    public String imageUrl;
    public String title;
    public StatItemInfo stat;
    public boolean signIn;
}
