/*
 * Holds one image URL; isValid is true only for a non-null, non-empty URL.
 */
package com.welnonia.angel;

/**
 * One image of a feed ad.
 */
public class AdImage {
    private final String imageUrl;

    public AdImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isValid() {
        return imageUrl != null && !imageUrl.isEmpty();
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
