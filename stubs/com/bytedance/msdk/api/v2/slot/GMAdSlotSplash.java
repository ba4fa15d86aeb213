/*
 * Stand-in for the GroMore SDK (not the real SDK): the splash slot; the builder ignores its values
 * (the stand-in loads at once, so the timeout never runs out).
 */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotSplash {

    public static class Builder {

        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public Builder setTimeOut(int timeoutMs) {
            return this;
        }

        public GMAdSlotSplash build() {
            return new GMAdSlotSplash();
        }
    }
}
