/*
 * Stand-in for the GroMore SDK (not the real SDK): the native slot; the builder ignores its values.
 */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative {

    public static class Builder {

        public Builder setImageAdSize(int width, int height) {
            return this;
        }

        public GMAdSlotNative build() {
            return new GMAdSlotNative();
        }
    }
}
