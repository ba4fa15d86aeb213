/*
 * A debug screen whose buttons exercise toasts, SDK setup, a mediation test tool, a full-screen ad
 * and login, all routed through one onClick that branches on the view id. The ad button loads an
 * interstitial through GroMoreSdk and shows it either at once, when the returned ad is already
 * ready, or from the load callback. On a successful login the code is combined with user and
 * device details, encrypted and posted on a worker thread. A server reply of code -1 opens a
 * banned dialog over AppActivity whose confirm closes that activity.
 */
package com.my.app.ui.activity.test;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.mtesttools.api.TTMediationTestTool;
import com.google.gson.JsonObject;
import com.hjq.toast.ToastUtils;
import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.sdk.AdUnitIdUtils;
import com.my.app.sdk.Api;
import com.my.app.sdk.GroMoreSdk;
import com.my.app.ui.dialog.BannedDialog;
import com.my.app.ui.dialog.RewardToast;
import com.my.app.utils.AcsAppAES;
import com.my.app.utils.AppConfigUtils;
import com.my.app.utils.AppLogUtils;
import com.my.common.data.CommonData;
import com.my.common.exception.MyAppException;
import com.my.common.resource.Resource;
import com.my.common.utils.ApkUtils;
import com.my.common.utils.GsonUtils;
import com.my.sdk.ad.AdType;
import com.my.sdk.ad.InterstitialFullAd;
import com.my.sdk.ad.listener.InterstitialFullAdListenerAdapter;
import com.my.sdk.wechat.LoginListener;
import com.my.sdk.wechat.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "TestActivity";

    private Button _ButtonInit;
    private Button _ButtonStartTestTools;
    private Button _ButtonLoadFullScreenVideo;

    private Button _ButtonWeChatLogin;
    private Button _ButtonTestToast;

    /**
     * Holds the ad from the latest load tap; each tap replaces it, and the load callback reads
     * this field rather than a local.
     */
    private InterstitialFullAd interstitialFullAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        initView();
    }

    private void initView() {
        _ButtonInit = findViewById(R.id._ButtonInit);
        _ButtonStartTestTools = findViewById(R.id._ButtonStartTestTools);
        _ButtonLoadFullScreenVideo = findViewById(R.id._ButtonLoadFullScreenVideo);

        _ButtonInit.setOnClickListener(this);
        _ButtonStartTestTools.setOnClickListener(this);
        _ButtonLoadFullScreenVideo.setOnClickListener(this);

        _ButtonWeChatLogin = findViewById(R.id._ButtonWeChatLogin);
        _ButtonWeChatLogin.setOnClickListener(this);

        _ButtonTestToast = findViewById(R.id._ButtonTestToast);
        _ButtonTestToast.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id._ButtonTestToast) {
            // Shows a plain toast and then the custom reward toast with a level count of 1, so
            // both toast paths can be checked together.
            ToastUtils.show("a");
            RewardToast.showRewardToast(1);
        } else if (id == R.id._ButtonInit) {
            MainApplication.getInstance().init3Sdk();
        } else if (id == R.id._ButtonStartTestTools) {
            // The image callback has an empty body, so images the tool asks to load into an
            // ImageView are never set.
            TTMediationTestTool.launchTestTools(this, new TTMediationTestTool.ImageCallBack() {
                @Override
                public void loadImage(ImageView imageView, String s) {
                }
            });
        } else if (id == R.id._ButtonLoadFullScreenVideo) {
            InterstitialFullAdListenerAdapter interstitialFullAdListener = new InterstitialFullAdListenerAdapter() {
                @Override
                public void onLoadSucc() {
                    // Shows whatever ad the field holds when loading finishes, which is the
                    // instance assigned from loadInterstitialFull below.
                    interstitialFullAd.show(TestActivity.this);
                }
            };
            interstitialFullAd = GroMoreSdk.getInstance()
                    .loadInterstitialFull(TestActivity.this,
                            AdUnitIdUtils.getInstance().getAdUnitId(AdType.FULL_SCREEN_VIDEO, ""),
                            interstitialFullAdListener);

            // A null result is only logged; a non-null ad that is not yet ready is left for
            // onLoadSucc to show.
            if (interstitialFullAd != null) {
                if (interstitialFullAd.isReady()) {
                    interstitialFullAd.show(TestActivity.this);
                }
            } else {
                AppLogUtils.log(TAG, "interstitialFullAd NULL");
            }
        } else if (id == R.id._ButtonWeChatLogin) {
            WXEntryActivity.login(this, new LoginListener() {
                @Override
                public void onSuccess(String code) {
                    Log.e(TAG, "onSuccess: " + code);
                    // The map mixes strings with the integer SDK level, which Gson writes as a
                    // JSON number, e.g. "osvn":33 on API 33.
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", code);
                    map.put("userId", CommonData.getInstance().getUserId());
                    map.put("oaid", CommonData.getInstance().getUmengOaid());
                    map.put("mobilebrand", Build.BRAND);
                    map.put("mobilemodel", Build.MODEL);
                    map.put("os", "Android");
                    map.put("osvn", Build.VERSION.SDK_INT);
                    map.put("pkg", ApkUtils.getInstance().getPackageName());
                    map.put("channel", AppConfigUtils.getChannelId());
                    map.put("vn", ApkUtils.getInstance().getVersionName());
                    // The formatted JSON is only logged; the compact Gson form below is what gets
                    // encrypted.
                    AppLogUtils.log(TAG, "params:" + GsonUtils.getInstance().getGsonFormatJson().toJson(map));

                    // The encrypted map travels as the single "param" property, so the request
                    // body is {"param":"<cipher text>"}.
                    String param = AcsAppAES.encodeData(GsonUtils.getInstance().getGson().toJson(map), "AES_KEY_16_CHARS");
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("param", param);

                    // Api.wechat returns its Resource directly, so the request runs on a new
                    // thread instead of inside the login callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Resource<String> resource = Api.getInstance().wechat(jsonObject.toString());
                            // On a request failure a toast is shown and the body is not parsed.
                            if (resource.getException() != null) {
                                ToastUtils.show("微信绑定失败");
                                return;
                            }

                            try {
                                String body = resource.getData();
                                AppLogUtils.log(TAG, "body:" + body);
                                // This JSONObject shadows the outer Gson JsonObject of the same
                                // name, and code shadows the callback's String parameter; the
                                // request body was already serialized above.
                                JSONObject jsonObject = new JSONObject(body);
                                int code = jsonObject.getInt("code");
                                // Only code -1 is acted on; any other code ends the thread without
                                // further handling.
                                if (code == -1) {
                                    String msg = jsonObject.getString("msg");
                                    // The dialog needs the UI thread, so it is posted to
                                    // AppActivity, which also hosts it.
                                    AppActivity.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BannedDialog.show(AppActivity.getInstance(), msg,
                                                    new BannedDialog.Listener() {
                                                        @Override
                                                        public void onConfirm() {
                                                            AppActivity.getInstance().finish();
                                                        }
                                                    });
                                        }
                                    });
                                    return;
                                }

                            } catch (Exception e) {
                                // A body that is not JSON, lacks an int "code" or, with code -1,
                                // lacks a "msg" string lands here and is only printed.
                                e.printStackTrace();
                            }


                        }
                    }).start();
                }

                // A failed login is not handled; nothing is logged or shown.
                @Override
                public void onFailure(MyAppException e) {

                }
            });
        }
    }
}
