/*
 * Immutable playback options for native ad video, built through Builder: muted autoplay, progress
 * bar, user control, detail page and an integer autoplay policy. The builder defaults muted
 * autoplay to true, the other flags to false and the policy to 0.
 */
package com.talmetec.sdk.client;

public class VideoSettings {
    public final boolean autoPlayMuted;
    public final boolean needProgressBar;
    public final boolean enableUserControl;
    public final boolean enableDetailPage;
    /**
     * The policy number is kept as given; no range is checked here.
     */
    public final int autoPlayPolicy;

    private VideoSettings(Builder b) {
        autoPlayMuted = b.autoPlayMuted;
        needProgressBar = b.needProgressBar;
        enableUserControl = b.enableUserControl;
        enableDetailPage = b.enableDetailPage;
        autoPlayPolicy = b.autoPlayPolicy;
    }

    public static class Builder {
        private boolean autoPlayMuted = true;
        private boolean needProgressBar;
        private boolean enableUserControl;
        private boolean enableDetailPage;
        private int autoPlayPolicy;

        public Builder setAutoPlayMuted(boolean b) {
            autoPlayMuted = b;
            return this;
        }

        public Builder setNeedProgressBar(boolean b) {
            needProgressBar = b;
            return this;
        }

        public Builder setEnableUserControl(boolean b) {
            enableUserControl = b;
            return this;
        }

        public Builder setEnableDetailPage(boolean b) {
            enableDetailPage = b;
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            autoPlayPolicy = policy;
            return this;
        }

        /**
         * Each build copies the builder's current values, so a builder reused after build does not
         * change settings already built.
         */
        public VideoSettings build() {
            return new VideoSettings(this);
        }
    }
}
