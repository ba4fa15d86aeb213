/*
 * Wraps the Umeng SDK for pre-initialization, full initialization with remote configuration,
 * profile sign-in, event reporting and consent submission. init registers a remote-config
 * listener: its fetch callback activates the fetched values, and its activation callback runs
 * getConfig. getConfig picks the config for the current channel and version and stores it in
 * CommonData. Initialization also requests the OAID asynchronously and keeps it in CommonData.
 */
package com.my.app.sdk;

import android.content.Context;

import com.my.app.BuildConfig;
import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.utils.AppConfigUtils;
import com.my.app.utils.AppLogUtils;
import com.my.common.data.CommonData;
import com.my.common.utils.ApkUtils;
import com.my.common.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UmengSdk {

    private static final String TAG = "UmengSdk";
    private static volatile UmengSdk instance;

    public static UmengSdk getInstance() {
        if (instance == null) {
            synchronized (UmengSdk.class) {
                if (instance == null) {
                    instance = new UmengSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Passes the same app key as init but a fixed channel, while init takes its channel from
     * AppConfigUtils.getChannelId.
     */
    public void preInit(Context context) {
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", "OPPO");
    }

    public void init(Context context) {
        //获取远程配置实例并设置在线参数
        UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)
                .build());
        //设置默认在线参数
        UMRemoteConfig.getInstance().setDefaults(R.xml.cloud_config_parms);
        //拉取配置成功或者激活配置成功监听
        UMRemoteConfig.getInstance().setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
            @Override
            public void onFetchComplete() {
                AppLogUtils.log(TAG, "onFetchComplete");
                UMRemoteConfig.getInstance().activeFetchConfig();
            }

            @Override
            public void onActiveComplete() {
                AppLogUtils.log(TAG, "onActiveComplete");
                getConfig();
            }
        });
        //UM初始化
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", AppConfigUtils.getChannelId(), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        //页面数据采集模式: 手动采集页面
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);

        //获取oaid方法(异步)
        UMConfigure.getOaid(context, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                AppLogUtils.log(TAG, "umeng oaid : " + oaid);
                CommonData.getInstance().setUmengOaid(oaid);
            }
        });

        // The device id and MAC are only written to the log; either may be null if its lookup
        // failed.
        String[] testDeviceInfo = getTestDeviceInfo(context);
        UMConfigure.setLogEnabled(BuildConfig.LOG_OUT);
        AppLogUtils.log(TAG, String.format("{\"device_id\": \"%s\", \"mac\": \"%s\"}", testDeviceInfo[0], testDeviceInfo[1]));
    }

    /**
     * @param isConsentAccept 用户勾选信息记录，true：接受，false：拒绝
     */
    public void submitPolicyGrantResult(boolean isConsentAccept) {
        UMConfigure.submitPolicyGrantResult(MainApplication.getInstance(), isConsentAccept);
    }

    public void onProfileSignIn(String id) {
        MobclickAgent.onProfileSignIn(id);
    }

    public void onProfileSignIn(String provider, String id) {
        MobclickAgent.onProfileSignIn(provider, id);
    }

    public void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    /**
     * Unlike EventTrackSdk.track, this runs on the calling thread, keeps values as objects and
     * also drops keys that StringUtils.isNull rejects. Example: {category=share, id=7, n=null}
     * sends event "share" with {category=share, id=7}. After sending, both the copy and the
     * caller's map are cleared; with no category, neither is.
     */
    public void onEvent(Map<String, Object> event) {
        Map<String, Object> params = new HashMap<>();
        if (event != null) {
            for (String key : event.keySet()) {
                if (StringUtils.isNull(key)) continue;
                if (event.get(key) == null) continue;
                params.put(key, event.get(key));
            }
        }

        Object category = params.get("category");
        if (category != null) {
            MobclickAgent.onEventObject(MainApplication.getInstance(), category.toString(), params);
            params.clear();
            event.clear();
        }
    }

    /**
     * Returns a two-element array of device id and MAC. Entries stay null when the context is null
     * or a lookup throws, because the exception is swallowed.
     */
    public static String[] getTestDeviceInfo(Context context) {
        String[] deviceInfo = new String[2];
        try {
            if (context != null) {
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);

            }
        } catch (Exception e) {
        }
        return deviceInfo;
    }

    private void getConfig(){
        AppLogUtils.log(TAG,"getConfig");
        //远程配置的key
        String key = String.format("%s_%s",AppConfigUtils.getChannelId().toUpperCase(),ApkUtils.getInstance().getVersionName()).replace(".","_");
        AppLogUtils.log(TAG,"key:"+key);
        String configValue = UMRemoteConfig.getInstance().getConfigValue(key);
        // A missing value, or one that does not parse as a JSON object, falls back to the DEFAULT
        // key. That fallback is not checked until the parse below.
        try {
            if(configValue==null){
                throw new NullPointerException("config null");
            }
            new JSONObject(configValue);
        }catch (Exception e){
            AppLogUtils.log(TAG,"发生异常:"+e.getLocalizedMessage());
            configValue = UMRemoteConfig.getInstance().getConfigValue("DEFAULT");
        }
        AppLogUtils.log(TAG,"config:\n"+configValue);
        if(configValue!=null){
            try {
                JSONObject jsonObject = new JSONObject(configValue);
                AppLogUtils.log(TAG, "getConfig: " + jsonObject.toString());
                // The whole object is stored as a string. enabled_review_video is copied only when
                // present and not JSON null, so an absent key leaves the earlier CommonData value
                // in place.
                CommonData.getInstance().setUmengConfig(jsonObject.toString());
                if (!jsonObject.isNull("enabled_review_video")) {
                    boolean value = jsonObject.getBoolean("enabled_review_video");
                    CommonData.getInstance().setEnabledReviewVideo(value);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onPageEnd(String tag) {}

    public void onPageStart(String tag) {}

    public void onPause(Context context) {}

    public void onResume(Context context) {}

}
