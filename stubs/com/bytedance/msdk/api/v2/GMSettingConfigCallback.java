/*
 * Stand-in for the GroMore SDK (not the real SDK): called when the mediation config has loaded.
 */
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {

    void configLoad();
}
