/*
 * Stand-in for the GroMore SDK (not the real SDK): the eCPM of an ad. There is no bidding here:
 * the stand-in ads report the eCPM set by setEcpm (tests) or the system property "gromore.ecpm"
 * (runs), in cents as a string, e.g. "1234"; none is set by default, and then current() is null.
 */
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {

    private static String ecpm;

    /**
     * null goes back to the system property "gromore.ecpm".
     */
    public static void setEcpm(String value) {
        ecpm = value;
    }

    public static GMAdEcpmInfo current() {
        String value = ecpm != null ? ecpm : System.getProperty("gromore.ecpm");
        return value == null || value.isEmpty() ? null : new GMAdEcpmInfo(value);
    }

    private final String preEcpm;

    private GMAdEcpmInfo(String preEcpm) {
        this.preEcpm = preEcpm;
    }

    public String getPreEcpm() {
        return preEcpm;
    }

    public String getAdNetworkRitId() {
        return "standin_rit";
    }

    public String getAdNetworkPlatformName() {
        return "pangle";
    }
}
