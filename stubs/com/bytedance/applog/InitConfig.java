/*
 * Stand-in for the Rangers AppLog SDK's init config (the analytics service is not rebuilt here):
 * keeps the values the app sets.
 */
package com.bytedance.applog;

public class InitConfig {

    final String appId;
    final String channel;
    int uriConfig;
    boolean logEnable;
    boolean autoStart;
    boolean autoTrackEnabled;
    boolean deferredALink;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public InitConfig enableDeferredALink() {
        deferredALink = true;
        return this;
    }
}
