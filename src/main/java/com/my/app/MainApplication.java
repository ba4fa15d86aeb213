/*
 * Application entry point: onCreate publishes this instance and its context to CommonData, sets up
 * toasts and Umeng's pre-init, and starts the third-party SDKs only when the user agreement is
 * already accepted. init3Sdk is public so it can also run later, once the agreement is accepted;
 * it initialises Umeng, GroMore and the Rangers log SDK, then registers for Aliyun push. The push
 * device token and the Umeng OAID arrive by callback and are stored in CommonData, where
 * Api.registered reads them.
 */
package com.my.app;

import android.app.Application;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.hjq.toast.ToastUtils;
import com.my.app.sdk.GroMoreSdk;
import com.my.app.sdk.RangersAppLogSdk;
import com.my.app.sdk.UmengSdk;
import com.my.app.utils.AppLogUtils;
import com.my.common.data.CommonData;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

public class MainApplication extends Application {

    private static final String TAG = "MainApplication";
    private static MainApplication instance;

    /**
     * 是否展示过全屏视频 / 激励视频
     */
    public static boolean full_video = false;
    public static boolean rewarded_video = false;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance returns this application from here on; it stays null until
        // onCreate runs.
        instance = this;
        CommonData.getInstance().setContext(this);
        ToastUtils.init(this);
        UmengSdk.getInstance().preInit(this);
        // 已同意过用户协议, 直接初始化SDK
        if (CommonData.getInstance().isUserAgreement()) {
            init3Sdk();
        }
    }

    /**
     * 初始化三方SDK, 须在用户同意协议之后
     */
    public void init3Sdk() {
        AppLogUtils.log(TAG, "init3Sdk");
        UmengSdk.getInstance().init(this);
        GroMoreSdk.getInstance().init(this);
        RangersAppLogSdk.init(this);
        // OAID 由 UmengSdk.init 获取
        initAliyunDeviceToken();
    }

    /**
     * 注册推送, 获取设备token
     */
    public void initAliyunDeviceToken() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration is asynchronous: the device id reaches CommonData only when onSuccess runs,
        // and a failure is only logged, leaving the stored token unchanged.
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                AppLogUtils.log(TAG, "device token : " + pushService.getDeviceId());
                CommonData.getInstance().setAliyunDeviceToken(pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                AppLogUtils.log(TAG, "推送注册失败 : " + errorCode + " " + errorMessage);
            }
        });
    }

    public void getUmengOaid() {
        // The OAID also arrives asynchronously and replaces whatever CommonData held before.
        UMConfigure.getOaid(this, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                AppLogUtils.log(TAG, "umeng oaid : " + oaid);
                CommonData.getInstance().setUmengOaid(oaid);
            }
        });
    }
}
