package com.my.app;

/**
 * Written by hand: there is no Gradle build here to generate it. The two server addresses are
 * settings (system properties), by default the stub server on this machine.
 */
public final class BuildConfig {

    public static final String APPLICATION_ID = "com.my.app";

    /**
     * 日志开关, 同时控制各 SDK 的调试日志
     */
    public static final boolean LOG_OUT = true;

    /**
     * RPC 网关地址
     */
    public static final String GATEWAY_URL = System.getProperty("app.gateway.url", "http://127.0.0.1:18080/gateway");

    /**
     * 微信开放接口地址
     */
    public static final String WECHAT_API_URL = System.getProperty("app.wechat.url", "http://127.0.0.1:18080");
}
