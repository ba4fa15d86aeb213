/*
 * Stand-in for the Rangers AppLog SDK's deep-link listener.
 */
package com.bytedance.applog.alink;

import java.util.Map;

public interface IALinkListener {

    void onALinkData(Map<String, String> link, Exception exception);

    void onAttributionData(Map<String, String> attribution, Exception exception);
}
