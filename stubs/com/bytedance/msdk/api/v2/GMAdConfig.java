/*
 * Stand-in for the GroMore SDK (not the real SDK): the init config; the builder ignores its values.
 */
package com.bytedance.msdk.api.v2;

public class GMAdConfig {

    public static class Builder {

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setPublisherDid(String publisherDid) {
            return this;
        }

        public Builder setOpenAdnTest(boolean openAdnTest) {
            return this;
        }

        public Builder setConfigUserInfoForSegment(GMConfigUserInfoForSegment userInfo) {
            return this;
        }

        public Builder setPangleOption(GMPangleOption pangleOption) {
            return this;
        }

        public Builder setPrivacyConfig(GMPrivacyConfig privacyConfig) {
            return this;
        }

        /**
         * Gives a new empty config each time, unlike the real GroMore builder, whose config
         * carries the app id and options set above.
         */
        public GMAdConfig build() {
            return new GMAdConfig();
        }
    }
}
