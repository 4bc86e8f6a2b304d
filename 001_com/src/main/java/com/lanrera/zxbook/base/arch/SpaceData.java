package com.lanrera.zxbook.base.arch;

/** A blank list row of the given height (px); color Integer.MAX_VALUE means no colour. */
public class SpaceData implements ArchItem {
    public int height;
    public int color;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public SpaceData(int height, int color) {
        this.height = height;
        this.color = color;
    }
}
