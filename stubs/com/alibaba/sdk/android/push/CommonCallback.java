/*
 * Stand-in for the push SDK's callback (push registration is a remote service, not rebuilt here).
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
