/*
 * A book entry shown on a countdown page, with remaining time, accent colors and a statistics
 * handle.
 */
package com.lanrera.zxbook.book.list.banner;

import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.book.list.BookItem;

public class BannerTimerItem extends BookItem {
    public long remainingTime;
    public int[] colors;
    public int[] gradientColors;
    public StatItemInfo stat;
}
