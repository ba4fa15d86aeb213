/*
 * Stand-in for the GroMore SDK (not the real SDK): the privacy answers the app gives; never read.
 */
package com.bytedance.msdk.api.v2;

public abstract class GMPrivacyConfig {

    public abstract GMAdConstant.ADULT_STATE getAgeGroup();

    public abstract String getMacAddress();

    public abstract boolean isCanUsePhoneState();
}
