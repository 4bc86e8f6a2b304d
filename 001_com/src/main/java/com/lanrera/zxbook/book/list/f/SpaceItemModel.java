/*
 * Width and height of one spacer cell, applied as layout params.
 */
package com.lanrera.zxbook.book.list.f;

import com.lanrera.zxbook.base.arch.ArchItem;

public class SpaceItemModel implements ArchItem {
    public int width;
    public int height;
}
