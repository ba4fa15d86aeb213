/*
 * Stand-in for the GroMore SDK (not the real SDK): the constant the privacy config returns.
 */
package com.bytedance.msdk.api.v2;

public class GMAdConstant {

    public enum ADULT_STATE {
        AGE_ADULT
    }
}
