/*
 * Starts the AppLog analytics SDK and sends plain named events. Auto-start, auto-tracking, SDK
 * logging and deferred deep links are enabled, while transport encryption and clipboard reading
 * are turned off.
 */
package com.my.app.sdk;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.alink.IALinkListener;
import com.my.app.utils.AppLogUtils;
import com.my.common.utils.GsonUtils;

import java.util.Map;

public class RangersAppLogSdk {

    private static final String TAG = "RangersAppLogSdk";

    /**
     * Static setup that applies the settings and registers the deep-link listener, then hands the
     * config to AppLog.init. Both listener callbacks only log the received map as JSON at error
     * level and never read the exception argument.
     */
    public static void init(Context context) {
        InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", "OPPO");
        config.setUriConfig(0);
        AppLog.setEncryptAndCompress(false); /** 设置是否在日志传输过程中加密压缩，默认加密 true ，设置为 false 不加密**/
        config.setLogEnable(true); /** 是否打印Applog sdk 其他log信息 ,默认是false**/
        config.setAutoStart(true); /** 可以停止和启动实例, 默认是true **/
        config.setAutoTrackEnabled(true);

        config.enableDeferredALink() /** 是否使能延迟DeepLink，需要同时调用AppLog.setALinkListener（）生效**/;

        AppLog.setClipboardEnabled(false);

        AppLog.setALinkListener(new IALinkListener() {
            @Override
            public void onALinkData(Map<String, String> link, Exception exception) {
                Log.e(TAG, "onALinkData: "+ GsonUtils.getInstance().getGson().toJson(link));
            }

            @Override
            public void onAttributionData(Map<String, String> attribution, Exception exception) {
                //attribution 是归因数据，json 转成 map，key 是 field，value 是对应的文本
                Log.e(TAG, "onAttributionData: "+ GsonUtils.getInstance().getGson().toJson(attribution));
            }
        });
        AppLog.init(context, config);
    }

    /**
     * 上报事件
     * @param eventName
     */
    public static void track(String eventName){
        // Each event is logged twice, through Log.e and AppLogUtils, then sent with only its name
        // and no properties.
        Log.e(TAG, "track: "+eventName);
        AppLogUtils.log(TAG,"track:"+eventName);
        AppLog.onEventV3(eventName);
    }
}
