/*
 * Callbacks telling whether a native ad finished loading or failed.
 */
package com.my.sdk.ad.listener;

public interface NativeAdListener {

    void onLoadSucc();

    void onLoadFail();
}
