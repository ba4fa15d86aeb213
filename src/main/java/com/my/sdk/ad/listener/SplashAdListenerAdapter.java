/*
 * Gives no-op bodies for all six splash ad callbacks, so a subclass overrides only the events it
 * cares about.
 */
package com.my.sdk.ad.listener;

/**
 * 空实现, 按需重写
 */
public class SplashAdListenerAdapter implements SplashAdListener {

    @Override
    public void onLoadSucc() {
    }

    @Override
    public void onLoadFail() {
    }

    @Override
    public void onShowFail() {
    }

    @Override
    public void onSkip() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onTimeout() {
    }
}
