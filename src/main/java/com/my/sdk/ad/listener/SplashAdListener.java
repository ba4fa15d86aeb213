/*
 * Callbacks for a splash ad's load result, show failure, skip, close and timeout.
 */
package com.my.sdk.ad.listener;

public interface SplashAdListener {

    void onLoadSucc();

    void onLoadFail();

    void onShowFail();

    void onSkip();

    void onClose();

    void onTimeout();
}
