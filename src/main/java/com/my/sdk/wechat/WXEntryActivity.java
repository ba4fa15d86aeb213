/*
 * Runs WeChat authorization login. login stores the listener in a static field and sends an auth
 * request through the WeChat open SDK, which later launches this activity with the result intent.
 * onCreate and onNewIntent pass that intent to handleIntent, which calls onResp. onResp gives the
 * listener the code or an error, clears the field and finishes. Only one login can wait at a time,
 * because a new call replaces the stored listener.
 */
package com.my.sdk.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.my.app.utils.AppLogUtils;
import com.my.common.exception.MyAppException;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登录: login 发起授权, 微信以 intent 启动本页面返回结果
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Static because the result arrives in a new activity instance, not in the caller.
     */
    private static LoginListener loginListener;
    private IWXAPI api;

    public static void login(Activity activity, LoginListener listener) {
        AppLogUtils.log(TAG, "login");
        loginListener = listener;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        // If the request cannot be sent, the listener is cleared and told at once.
        if (!api.sendReq(req)) {
            loginListener = null;
            listener.onFailure(new MyAppException("微信授权请求失败"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // Intents the SDK does not handle close the activity immediately.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when this instance is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        AppLogUtils.log(TAG, "onResp errCode : " + resp.errCode);
        // Reading and clearing the field before calling back delivers each result at most once,
        // even if another response arrives later.
        LoginListener listener = loginListener;
        loginListener = null;
        if (listener != null) {
            // Success needs both ERR_OK and an auth response. Any other code, such as a cancel,
            // becomes a failure carrying the code and error text.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
                listener.onSuccess(((SendAuth.Resp) resp).code);
            } else {
                listener.onFailure(new MyAppException("微信授权失败 : " + resp.errCode + " " + resp.errStr));
            }
        }
        finish();
    }
}
