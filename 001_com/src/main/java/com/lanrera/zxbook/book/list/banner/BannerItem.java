/*
 * One banner page: an image, a link opened on click, and a statistics handle.
 */
package com.lanrera.zxbook.book.list.banner;

import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.StatItemInfo;

public class BannerItem implements ArchItem {
    public String imageUrl;
    public String linkUrl;
    /**
     * Start and end colors cached by the view holder; null until derived from the image.
     */
    public int[] colors;
    public StatItemInfo stat ;

    @Override
    public String toString() {
        return "BannerItem{" +
                "imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
