/*
 * Stand-in for the GroMore SDK (not the real SDK): Baidu and GDT slot options; nothing is kept.
 */
package com.bytedance.msdk.api.v2.slot;

public class GMAdOptionUtil {

    public static class Option {
    }

    public static class OptionBuilder {

        public Option build() {
            return new Option();
        }
    }

    public static OptionBuilder getGMAdSlotBaiduOption() {
        return new OptionBuilder();
    }

    public static OptionBuilder getGMAdSlotGDTOption() {
        return new OptionBuilder();
    }
}
