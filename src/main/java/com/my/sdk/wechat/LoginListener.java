/*
 * Receives the WeChat authorization code on success, or a MyAppException on failure.
 */
package com.my.sdk.wechat;

import com.my.common.exception.MyAppException;

public interface LoginListener {

    void onSuccess(String code);

    void onFailure(MyAppException exception);
}
