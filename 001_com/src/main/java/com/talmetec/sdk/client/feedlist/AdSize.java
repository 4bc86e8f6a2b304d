/*
 * An immutable width and height pair given for feed ads.
 */
package com.talmetec.sdk.client.feedlist;

public class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
