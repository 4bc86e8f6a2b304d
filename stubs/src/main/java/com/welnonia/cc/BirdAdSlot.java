// Stand-in for the welnonia ad core's BirdAdSlot: what an interaction ad request asks for.
package com.welnonia.cc;

public class BirdAdSlot {
    final String codeId;

    BirdAdSlot(String codeId) {
        this.codeId = codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageSize(int width, int height) {
            return this;
        }

        public BirdAdSlot build() {
            return new BirdAdSlot(codeId);
        }
    }
}
