/*
 * Request settings for SdkAgent ads, built through Builder. The constructor copies the builder's
 * fields once, so later builder calls do not change a built config; unset fields stay null or 0.
 */
package com.welnonia.angel;

/**
 * What an ad request of SdkAgent asks for: the position id and the accepted image size.
 */
public class AdConfig {
    private final String mPosId;
    private final int imageWidth;
    private final int imageHeight;

    private AdConfig(Builder builder) {
        mPosId = builder.posId;
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
    }

    public String getmPosId() {
        return mPosId;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public static class Builder {
        private String posId;
        private int imageWidth;
        private int imageHeight;

        public Builder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        /**
         * Width and height are set together, with no check on their values.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
