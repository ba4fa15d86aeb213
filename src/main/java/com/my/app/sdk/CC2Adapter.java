/*
 * Bridges the Cocos2d-x game script to native Android features through public static methods that
 * take and return plain strings. Work that finishes later reports back by evaluating a JavaScript
 * call through Cocos2dxJavascriptJavaBridge: wxloginCallBack(), vedioAdCallBack(flag,value),
 * txCallBack(level,money,msg) or logOutWxCallback(). Network requests run on a new Thread, and
 * most dialogs are posted to the Android main thread. Every script evaluation is posted with
 * runOnGLThread so evalString runs on the engine's GL thread. CommonData is the shared state:
 * WeChat login writes the avatar, nickname and openid there, and getwxloginData and txAction read
 * them back. The two static ad fields hold the most recently requested ads so their listeners can
 * show them and read their eCPM.
 */
package com.my.app.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.widget.Toast;

import com.hjq.toast.ToastUtils;
import com.my.app.MainApplication;
import com.my.app.ui.activity.ActivityManager;
import com.my.app.ui.dialog.BannedDialog;
import com.my.app.ui.dialog.LogOutDialog;
import com.my.app.ui.dialog.ShowVideoAdReviewDialog;
import com.my.app.ui.dialog.SignOutDialog;
import com.my.app.utils.AppLogUtils;
import com.my.app.utils.AcsAppAES;
import com.my.app.utils.AppConfigUtils;
import com.my.app.utils.AppThreadPoolUtils;
import com.my.app.utils.SoundUtils;
import com.my.common.data.CommonData;
import com.my.common.exception.MyAppException;
import com.my.common.resource.Resource;
import com.my.common.utils.ApkUtils;
import com.my.common.utils.GsonUtils;
import com.my.common.utils.StringUtils;
import com.my.common.utils.SystemUtils;
import com.my.sdk.ad.AdType;
import com.my.sdk.ad.InterstitialFullAd;
import com.my.sdk.ad.RewardVideoAd;
import com.my.sdk.ad.listener.InterstitialFullAdListenerAdapter;
import com.my.sdk.ad.listener.RewardVideoAdListenerAdapter;
import com.my.sdk.wechat.LoginListener;
import com.my.sdk.wechat.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * cocos2d-x 调用适配器
 */
public class CC2Adapter {

    private static final String TAG = "CC2Adapter";

    /**
     * Shared by the interstitial path and the full-screen video paths; their listeners call show()
     * and getEcpm() on whatever this field holds when the event fires.
     */
    private static InterstitialFullAd interstitialFullAd;
    /**
     * Latest rewarded video ad; the rewarded listener's onLoadSucc and onClose read it.
     */
    private static  RewardVideoAd rewardVideoAd;

    /**
     * Gathers device, app and user identifiers into one flat map and returns it as compact JSON;
     * only the pretty-printed copy is logged. Because the map is a HashMap, key order in the JSON
     * is not fixed.
     */
    public static String getCommonParm() {
        AppLogUtils.log(TAG, "getCommonParm");
        Map<String, Object> parm = new HashMap<>();

        parm.put("phoneId", CommonData.getInstance().getUserId()); //设备ID
        parm.put("mobileInfo", CommonData.getInstance().getMobinfo()); //手机基本信息
        parm.put("flag", CommonData.getInstance().getRandomId()); //分发标记
        parm.put("amount", ""); //余额

        parm.put("ab", CommonData.getInstance().getAb()); //ab
        parm.put("platform", "Android"); //平台
        parm.put("pkg", ApkUtils.getInstance().getPackageName()); //包名
        parm.put("channel", AppConfigUtils.getChannelId()); //渠道
        parm.put("vn", ApkUtils.getInstance().getVersionName()); //版本名
        parm.put("vc", ApkUtils.getInstance().getVersionCode()); //版本号
        // Sends the numeric API level (SDK_INT), not the release name.
        parm.put("osversion", Build.VERSION.SDK_INT); //系统版本号
        parm.put("mobilebrand", Build.BRAND); //手机品牌
        parm.put("registerTime", CommonData.getInstance().getRegisterTime()); //激活时间
        parm.put("pkgName", ApkUtils.getInstance().getPackageName()); // 包名
        parm.put("app_name", ApkUtils.getInstance().getAppName());      // 应用名称
        // registerTime and userActivationTime carry the same value, as do pkg and pkgName, so the
        // receiver gets both key names.
        parm.put("userActivationTime", CommonData.getInstance().getRegisterTime());      // 激活时间
        parm.put("mch_appid", "YOUR_WECHAT_APP_ID"); //微信app id

        // 指定参数
        parm.put("uuid", CommonData.getInstance().getUdid()); //UDID
        parm.put("appCode", "huanle"); //appCode
        parm.put("adSdk", "1000"); //AD_SDK
        parm.put("imei", SystemUtils.getInstance().getImei());//imei
        parm.put("lv", "V0");//lv

        // A null android ID or OAID is replaced by an all-zero UUID string, so both keys always
        // carry a non-null value.
        String androidId = CommonData.getInstance().getAndroidId();
        String oaid = CommonData.getInstance().getUmengOaid();
        if (StringUtils.isNull(androidId)) {
            androidId = "00000000-0000-0000-0000-000000000000";
        }
        if (StringUtils.isNull(oaid)) {
            oaid = "00000000-0000-0000-0000-000000000000";
        }
        parm.put("android_id", androidId); //安卓ID
        parm.put("oaid", oaid); //OAID

        AppLogUtils.log(TAG, GsonUtils.getInstance().getGsonFormatJson().toJson(parm));
        return GsonUtils.getInstance().getGson().toJson(parm);
    }

    /**
     * Returns the WeChat profile cached by wxLoginAction as JSON with wxCode, wxLogo and wxName.
     * wxCode holds the stored openid, not an authorization code. The script reads this after
     * wxloginCallBack() fires.
     */
    public static String getwxloginData(){
        AppLogUtils.log(TAG, "getwxloginData");
        Map<String, Object> parm = new HashMap<>();
        parm.put("wxCode", CommonData.getInstance().getWeChatOpenId());
        parm.put("wxLogo", CommonData.getInstance().getHeadimgurl());
        parm.put("wxName", CommonData.getInstance().getNickname());
        String r = GsonUtils.getInstance().getGson().toJson(parm);
        AppLogUtils.log(TAG, "r:" + r);
        return r;
    }

    /**
     * Runs the WeChat login in two network steps. The login SDK yields a code, which is exchanged
     * for an access token and openid. Those fetch the user's profile, which is cached in
     * CommonData before the script is told through wxloginCallBack().
     */
    public static void wxLoginAction() {
        AppLogUtils.log(TAG, "wxLoginAction");

        WXEntryActivity.login(AppActivity.getInstance(), new LoginListener() {
            @Override
            public void onSuccess(String code) {
                // Api.wechatLogin and getWeChatUserInfo return their results directly, so both
                // requests run on a fresh thread instead of the listener's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Resource<String> res = Api.getInstance().wechatLogin(code);
                        // A request failure only shows a toast; the script gets no callback.
                        if (res.getException() != null) {
                            ToastUtils.show("微信登录失败");
                        } else {
                            String data = res.getData();
                            try {
                                JSONObject jsonObject = new JSONObject(data);

                                // code 0 means success. The data field is then an encrypted string
                                // that AcsAppAES.decodeData turns into JSON with the capitalized
                                // keys Access_token and Openid.
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    String jsonData = jsonObject.getString("data");
                                    AppLogUtils.log(TAG, "解密的数据:" + jsonData);
                                    String decrypt = AcsAppAES.decodeData(jsonData);
                                    // Only a marker is logged here, not the decrypted content.
                                    AppLogUtils.log(TAG, "解密后的数据");
                                    jsonObject = new JSONObject(decrypt);
                                    String access_token = jsonObject.getString("Access_token");
                                    String openid = jsonObject.getString("Openid");

                                    //获取微信头像信息
                                    res = Api.getInstance().getWeChatUserInfo(access_token, openid);
                                    // The profile response uses lowercase keys headimgurl,
                                    // nickname and openid.
                                    if (res.getException() != null) {
                                        ToastUtils.show("获取用户信息失败");
                                    } else {
                                        String r = res.getData();
                                        AppLogUtils.log(TAG, "获取微信用户信息成功 : " + r);
                                        JSONObject wxJson = new JSONObject(r);
                                        String headimgurl = wxJson.getString("headimgurl");
                                        String nickname = wxJson.getString("nickname");
                                        String wxOpenid = wxJson.getString("openid");
                                        // The values are stored before the GL-thread callback is
                                        // posted, so getwxloginData already returns them when the
                                        // script reacts.
                                        CommonData.getInstance().setHeadimgurl(headimgurl);
                                        CommonData.getInstance().setNickname(nickname);
                                        CommonData.getInstance().setWeChatOpenId(wxOpenid);
                                        AppActivity.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Cocos2dxJavascriptJavaBridge.evalString("wxloginCallBack()");
                                            }
                                        });
                                    }
                                } else {
                                    ToastUtils.show("微信登录失败");
                                }
                            } catch (Exception e) {
                                // A parse or decode failure is only printed: no toast and no
                                // callback reach the script.
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(MyAppException exception) {
                // Authorization failure from the login SDK shows a toast and makes no network
                // call.
                ToastUtils.show("微信授权失败");
            }
        });
    }

    /**
     * Requests an interstitial ad and shows it either at once, when the returned ad is already
     * ready, or later from onLoadSucc. Nothing is reported to the script in either case.
     */
    public static void showInterstitialAd(){
        InterstitialFullAdListenerAdapter interstitialFullAdListener = new InterstitialFullAdListenerAdapter() {
            @Override
            public void onLoadSucc() {
                AppLogUtils.log(TAG, "加载成功");
                interstitialFullAd.show(AppActivity.getInstance());
            }

            @Override
            public void onLoadFail() {
                AppLogUtils.log(TAG, "加载失败");
            }

            @Override
            public void onClose() {
                AppLogUtils.log(TAG, "关闭");
            }
        };
        // The return value is stored in the shared field before any later listener event reads it.
        // The ad unit comes from AdUnitIdUtils with an empty second argument.
        interstitialFullAd = GroMoreSdk.getInstance().loadInterstitialFull(AppActivity.getInstance(), AdUnitIdUtils.getInstance().getAdUnitId(AdType.INTERSTITIALFULL, ""), interstitialFullAdListener);
        if(interstitialFullAd!=null){
            if(interstitialFullAd.isReady()){
                // A ready ad gets this listener attached before show(), so its later events reach
                // the listener above.
                interstitialFullAd.setListener(interstitialFullAdListener);
                AppLogUtils.log(TAG,"已经OK,显示");
                interstitialFullAd.show(AppActivity.getInstance());
            }
        }else{
            AppLogUtils.log(TAG,"interstitialFullAd,NULL");
        }
    }
    /**
     * Plays a video ad picked by type and reports with vedioAdCallBack(flag,value): (1, eCPM/100)
     * after a close, or (0,0) on load failure or in review mode. Type "1" plays a full-screen
     * video. Type "2" plays a rewarded video and falls back to a full-screen video if that fails
     * to load. Any other number does nothing and reports nothing.
     */
    public static void showVedioAd(String type){
        AppLogUtils.log(TAG, "showVedioAd:"+type);
        // In review mode no ad is requested. A review dialog is shown on the main thread, and
        // closing it reports (0,0).
        if (CommonData.getInstance().enabledReviewVideo()) {
            AppThreadPoolUtils.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ShowVideoAdReviewDialog.show(AppActivity.getContext(), new ShowVideoAdReviewDialog.Listener() {
                        @Override
                        public void onClose() {
                            AppActivity.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("vedioAdCallBack(0,0)");
                                }
                            });

                        }
                    });
                }
            });
            return;
        }
        // A non-numeric type makes Integer.valueOf throw before any ad is requested or reported.
        int ad_type = Integer.valueOf(type);
        if(ad_type==1){
            AppLogUtils.log(TAG, "显示全屏视频");
            InterstitialFullAdListenerAdapter fullVideoListener = new InterstitialFullAdListenerAdapter() {
                @Override
                public void onLoadSucc() {
                    AppLogUtils.log(TAG, "加载成功");
                    interstitialFullAd.show(AppActivity.getInstance());
                }

                @Override
                public void onLoadFail() {
                    AppLogUtils.log(TAG, "加载失败");
                    AppActivity.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("vedioAdCallBack(0,0)");
                        }
                    });
                }

                @Override
                public void onClose() {
                    AppLogUtils.log(TAG, "关闭");
                    // The eCPM string is divided by 100 for the script. For example, "250" gives
                    // vedioAdCallBack(1,2.5), and null becomes "0", which gives
                    // vedioAdCallBack(1,0.0).
                    String money = interstitialFullAd.getEcpm();
                    if (money == null) {
                        money = "0";
                    }
                    String script = "vedioAdCallBack(1," + Double.valueOf(money) / 100.0 + ")";
                    // A background thread waits 300 ms and then posts the script. The callback
                    // therefore reaches the script no sooner than that after the close event.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(300);
                                AppActivity.getInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(script);

                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            };
            // Same request-then-show pattern as the interstitial. The ad shows here if it is
            // already ready; otherwise onLoadSucc shows it.
            interstitialFullAd = GroMoreSdk.getInstance().fullVideo(AppActivity.getInstance(), AdUnitIdUtils.getInstance().getAdUnitId(AdType.FULL_SCREEN_VIDEO, ""), fullVideoListener);
            if(interstitialFullAd!=null){
                if(interstitialFullAd.isReady()){
                    interstitialFullAd.setListener(fullVideoListener);
                    AppLogUtils.log(TAG,"已经OK,显示");
                    // MainApplication.full_video is set only when the ad was ready at request
                    // time, not from onLoadSucc.
                    MainApplication.full_video = true;
                    interstitialFullAd.show(AppActivity.getInstance());
                }
            }else{
                AppLogUtils.log(TAG,"interstitialFullAd,NULL");
            }
        }else if(ad_type==2){
            AppLogUtils.log(TAG,"显示激励视频");
            RewardVideoAdListenerAdapter rewardVideoListener = new RewardVideoAdListenerAdapter() {

                @Override
                public void onLoadFail() {
                    // Fallback for a rewarded ad that failed to load. It requests a full-screen
                    // video whose listener reports exactly like the type "1" path, and overwrites
                    // the shared interstitial field.
                    InterstitialFullAdListenerAdapter fullVideoListener = new InterstitialFullAdListenerAdapter() {
                        @Override
                        public void onLoadSucc() {
                            AppLogUtils.log(TAG, "加载成功");
                            interstitialFullAd.show(AppActivity.getInstance());
                        }

                        @Override
                        public void onLoadFail() {
                            AppLogUtils.log(TAG, "加载失败");
                            AppActivity.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("vedioAdCallBack(0,0)");
                                }
                            });
                        }

                        @Override
                        public void onClose() {
                            AppLogUtils.log(TAG, "关闭");
                            String money = interstitialFullAd.getEcpm();
                            if (money == null) {
                                money = "0";
                            }
                            String script = "vedioAdCallBack(1," + Double.valueOf(money) / 100.0 + ")";
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(300);
                                        AppActivity.getInstance().runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Cocos2dxJavascriptJavaBridge.evalString(script);

                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    };
                    interstitialFullAd = GroMoreSdk.getInstance().fullVideo(AppActivity.getInstance(), AdUnitIdUtils.getInstance().getAdUnitId(AdType.FULL_SCREEN_VIDEO, ""), fullVideoListener);
                    if(interstitialFullAd!=null){
                        if(interstitialFullAd.isReady()){
                            interstitialFullAd.setListener(fullVideoListener);
                            AppLogUtils.log(TAG,"已经OK,显示");
                            interstitialFullAd.show(AppActivity.getInstance());

                        }
                    }else{
                        AppLogUtils.log(TAG,"interstitialFullAd,NULL");
                    }
                }

                @Override
                public void onLoadSucc() {
                    // Shows the ad held in rewardVideoAd, which was assigned from loadReward's
                    // return value.
                    rewardVideoAd.show(AppActivity.getInstance());
                }

                @Override
                public void onClose() {
                    // Uses the same eCPM/100 formula and 300 ms delay. Flag 1 is sent on every
                    // close, because this listener handles no separate reward event.
                    String money = rewardVideoAd.getEcpm();
                    if (money == null) {
                        money = "0";
                    }
                    String script = "vedioAdCallBack(1," + Double.valueOf(money) / 100.0 + ")";
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(300);
                                AppActivity.getInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(script);

                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            };
            // The ad unit lookup passes null here as its second argument, where the other paths
            // pass an empty string.
            rewardVideoAd = GroMoreSdk.getInstance().loadReward(AppActivity.getInstance(), AdUnitIdUtils.getInstance().getAdUnitId(AdType.REWARDED_VIDEO, null), rewardVideoListener);
            if(rewardVideoAd!=null && rewardVideoAd.isReady()){
                rewardVideoAd.setListener(rewardVideoListener);
                // MainApplication.rewarded_video is set only when the ad was preloaded and shown
                // directly.
                MainApplication.rewarded_video = true;
                AppLogUtils.log(TAG,"已经预加载OK,直接显示");
                rewardVideoAd.show(AppActivity.getInstance());
            }else {
                // The ad is not ready yet, so the listener's onLoadSucc or onLoadFail takes over
                // from here.
                AppLogUtils.log(TAG,"未经预加载OK");
            }
        }
    }

    /**
     * Stores the level string from the script in CommonData unchanged.
     */
    public static  void currentPassCount(String level){
        AppLogUtils.log(TAG, "currentPassCount:"+level+" " );
        CommonData.getInstance().setLevel(level);
    }

    public static String getDeveiceToken(){
        return CommonData.getInstance().getAliyunDeviceToken();
    }

    public static void setCurrentTotalReward(String money) {


    }

    /**
     * 退出微信清除数据
     */
    public static void logOutWx(){
        // Shows a confirmation dialog on the main thread. On confirm it signs out in CommonData,
        // shows a toast and then calls logOutWxCallback() on the GL thread. Dismissing the dialog
        // reports nothing.
        AppLogUtils.log(TAG, "logOutWx");
        AppThreadPoolUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SignOutDialog.show(AppActivity.getInstance(), new SignOutDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        CommonData.getInstance().signOut();
                        Toast.makeText(AppActivity.getInstance(),"退出成功", Toast.LENGTH_SHORT).show();
                        AppActivity.getInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("logOutWxCallback()");

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * After confirmation, CommonData.clearAll() runs before System.exit(0). The process ends
     * there, so the script receives no callback.
     */
    public static void closeAccount(){
        AppLogUtils.log(TAG, "closeAccount");
        AppThreadPoolUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogOutDialog.show(AppActivity.getInstance(), new LogOutDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        CommonData.getInstance().clearAll();
                        System.exit(0);
                    }
                });
            }
        });
    }

    public static String getUmengConfig() {
        return CommonData.getInstance().getUmengConfig();
    }

    /**
     * Marks the user state as 1 and shows the banned dialog on the calling thread; unlike the
     * other dialogs, it is not posted to the main thread. Confirming finishes AppActivity.
     */
    public static void highRisk(){
        CommonData.getInstance().setUserState(1);
        BannedDialog.show(AppActivity.getInstance(), "运行环境异常", new BannedDialog.Listener() {
            @Override
            public void onConfirm() {
                AppActivity.getInstance().finish();
            }
        });
    }

    /**
     * Posts to the UI thread and opens an ActivityManager page, passing a fixed title string;
     * showPrivacyPolicy does the same with another title.
     */
    public static void showUserAgreement(){
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityManager.start(AppActivity.getInstance(), "用户协议");
            }
        });
    }

    public static void showPrivacyPolicy(){
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityManager.start(AppActivity.getInstance(), "隐私政策");
            }
        });
    }

    /**
     * Returns a fixed address string that the script can open itself.
     */
    public static String getPrivacyPolicy(){
        return "https://app.example/about/privacy.html";
    }

    public static String getUserAgreement(){
        return "https://app.example/about/userAgreement.html";
    }

    /**
     * Looked up lazily on the first playMergeAudio call and reused afterwards.
     */
    private static Vibrator vibrator;

    /**
     * Plays the merge click with pitch 1 + count × 0.1, so count "3" gives 1.3 and "0" gives 1.0.
     * The count is parsed outside the try block.
     */
    public static void playMergeAudio(String count) {
        float pitch = (float) (1 + Integer.valueOf(count) * 0.1);
        AppLogUtils.log(TAG, "playMergeAudio " + pitch);
        SoundUtils.getInstance().newClick(pitch);
        try {
            if (vibrator == null) {
                vibrator = (Vibrator) AppActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            }
            // Vibration pattern: start immediately, vibrate 70 ms, and -1 means no repeat. Any
            // exception here is only printed, after the sound has already played.
            long[] pattern = {0, 70};
            vibrator.vibrate(pattern, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends a transfer request with wid plus the cached openid and nickname on a new thread. It
     * answers with txCallBack(level, money, msg): money is echoed only on success, and msg is
     * empty only on success.
     */
    public static void txAction(String level, String wid, String money, String js) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> parm = new HashMap<>();
                parm.put("wid", wid);
                parm.put("openid", CommonData.getInstance().getWeChatOpenId());
                parm.put("user_name", CommonData.getInstance().getNickname());
                Resource<String> res = Api.getInstance().transfer(parm);
                if (res.getException() != null) {
                    // A request failure reports an empty amount and a fixed network-error message.
                    String script = "txCallBack('" + level + "' , '' , '网络请求失败')";
                    AppActivity.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString(script);
                        }
                    });
                } else {
                    try {
                        String data = res.getData();
                        JSONObject jsonObject = new JSONObject(data);
                        // This response uses the capitalized keys Code and Msg, unlike the login
                        // response; Code 0 means success.
                        int code = jsonObject.getInt("Code");
                        if(code == 0) {
                            String script = "txCallBack('" + level + "' , '" + money + "' , '')";
                            AppActivity.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(script);
                                }
                            });
                        } else {
                            // 服务端消息转义后再拼入 JS 字符串
                            String msg = jsonObject.getString("Msg")
                                    .replace("\\", "\\\\").replace("'", "\\'")
                                    .replace("\n", "\\n").replace("\r", "\\r");
                            // Backslashes are replaced first so the ones added for quotes and line
                            // breaks are not doubled. For example, Msg can't becomes can\'t, which
                            // keeps the single-quoted JS literal intact.
                            String script = "txCallBack('" + level + "' , '' , '" + msg + "')";
                            AppActivity.getInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(script);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed response is only printed, and no txCallBack is sent.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
