// Stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk): serves a plain coloured ad with a title through the real callbacks.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;
    int adCount = 1;

    public static class Builder {
        private final AdSlot slot = new AdSlot();
        public Builder setCodeId(String v) { slot.codeId = v; return this; }
        public Builder setAdCount(int v) { slot.adCount = v; return this; }
        public Builder setSupportDeepLink(boolean v) { return this; }
        public Builder setImageAcceptedSize(int w, int h) { return this; }
        public Builder setExpressViewAcceptedSize(float w, float h) { return this; }
        public Builder setUserID(String v) { return this; }
        public Builder setOrientation(int v) { return this; }
        public AdSlot build() { return slot; }
    }
}
