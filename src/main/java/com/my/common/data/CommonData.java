/*
 * Holds one process-wide app context and a private SharedPreferences file, "my_data", which stores
 * device identifiers, account fields, counters and flags. Most identifier getters cache their
 * value in a field, or create and store it on first call, so later calls return the same value.
 * getAb and getMobinfo gather these values with device and app details into a delimited string and
 * a JSON string. setContext must run before any other call that touches preferences, since the
 * field is null until then.
 */
package com.my.common.data;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.my.app.utils.AppConfigUtils;
import com.my.common.utils.ApkUtils;
import com.my.common.utils.Md5Utils;
import com.my.common.utils.NetworkUtils;
import com.my.common.utils.OSUtils;
import com.my.common.utils.RootUtils;
import com.my.common.utils.SystemUtils;
import com.my.common.utils.VirtualApkCheckUtil;
import com.my.sdk.ad.AdType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 公共数据 CommonData.getInstance().getContext() 用以获取全局的上下文
 */
public class CommonData {

    /**
     * The order of this array sets the digit order in getPermissionState, and each permission name
     * is also used as a preferences key.
     */
    public static final String[] PERMISSIONS_NEED = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Declared volatile so that the double-checked locking in getInstance never lets another
     * thread see a half-built instance.
     */
    private static volatile CommonData instance = null;
    private SharedPreferences preferences;
    private Context context = null;
    /**
     * These fields are in-memory caches where null means not loaded yet, so a null read from
     * preferences is looked up again on the next call.
     */
    private String registerTime = null;
    private String os = null;
    private String deviceId = null;
    private String umengOaid = null;
    private String androidId = null;

    /**
     * Lazily creates the shared instance. setContext must be called before any method that reads
     * or writes preferences, because preferences stays null until then.
     */
    public static CommonData getInstance() {
        // The first check skips the lock once the instance exists, and the second check inside the
        // lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (CommonData.class) {
                if (instance == null) {
                    instance = new CommonData();
                }
            }
        }
        return instance;
    }

    /**
     * Calling this again rebinds preferences to the new context but keeps any values already
     * cached in fields.
     */
    public void setContext(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("my_data", Context.MODE_PRIVATE);
    }

    /**
     * Register time is stored under the MD5 of its name rather than the plain name, so every read
     * and write must go through this method.
     */
    private String getKey(String key) {
        return Md5Utils.md5(key);
    }

    public Context getContext() {
        return context;
    }

    public String getOs() {
        // Computed once per process and never persisted, and setOs replaces it for the rest of the
        // process.
        if (os == null) {
            os = OSUtils.getOS();
        }
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        // Returns null until setDeviceId has stored a value.
        deviceId = preferences.getString("device_id", null);
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        preferences.edit().putString("device_id", deviceId).apply();
    }

    public String getUmengOaid() {
        if (umengOaid != null) {
            return umengOaid;
        }
        umengOaid = preferences.getString("oaid", null);
        return umengOaid;
    }

    public void setUmengOaid(String oaid) {
        preferences.edit().putString("oaid", oaid).apply();
        this.umengOaid = oaid;
    }

    public boolean isUserAgreement() {
        return preferences.getBoolean("user_agreement", false);
    }

    public void setUserAgreement(boolean agreement) {
        preferences.edit().putBoolean("user_agreement", agreement).apply();
    }

    /**
     * Unlike getDeviceId, this falls back to the system value and persists it, so the first value
     * read stays fixed after that. If the system returns null, the field stays null and the next
     * call tries again.
     */
    public String getAndroidId() {
        if (androidId != null) {
            return androidId;
        }
        androidId = preferences.getString("android_id", null);
        if (androidId == null) {
            androidId = SystemUtils.getInstance().getAndroidId();
            preferences.edit().putString("android_id", androidId).apply();
        }
        return androidId;
    }

    /**
     * 设置主程序返回码
     */
    public void setCode(int code) {
        preferences.edit().putInt("code", code).apply();
    }

    /**
     * 获取主程序返回码
     */
    public int getCode() {
        return preferences.getInt("code", 0);
    }

    /**
     * The tdid is simply the stored device id, so it is null until setDeviceId runs.
     */
    public String getTdid() {
        return getDeviceId();
    }

    public void setAliyunDeviceToken(String deviceToken) {
        preferences.edit().putString("aliyun_device_token", deviceToken).apply();
    }

    public String getAliyunDeviceToken() {
        return preferences.getString("aliyun_device_token", null);
    }

    public void setRegisterTime(String time) {
        registerTime = time;
        preferences.edit().putString(getKey("register_time"), time).apply();
    }

    public String getRegisterTime() {
        if (registerTime != null) {
            return registerTime;
        }
        registerTime = preferences.getString(getKey("register_time"), registerTime);
        return registerTime;
    }

    /**
     * -1 marks "not yet chosen". nextInt(1000) gives 0..999, so the sentinel is never stored; a
     * first draw of 437 makes every later call return 437.
     */
    public int getRandomId() {
        int randomId = preferences.getInt("randomid", -1);
        if (randomId == -1) {
            Random r = new Random();
            randomId = r.nextInt(1000);
            preferences.edit().putInt("randomid", randomId).apply();
        }
        return randomId;
    }

    /**
     * Neither key is written in this class, so with nothing stored the result is "-1:-1".
     */
    public String getAntiFraud() {
        int tdcode = preferences.getInt("tdcode", -1);
        int pmcode = preferences.getInt("pmcode", -1);
        return tdcode + ":" + pmcode;
    }

    public String getUdid() {
        String key = "uuid";
        String udid = preferences.getString(key, null);
        if (udid == null) {
            // Two random UUIDs joined by "-00-" give a 76-character id (36 + 4 + 36), which is
            // kept until clearAll.
            udid = UUID.randomUUID().toString() + "-00-" + UUID.randomUUID().toString();
            preferences.edit().putString(key, udid).apply();
        }
        return udid;
    }

    private String getMVTPromotionInfo() {
        return "";
    }

    /**
     * Builds four " | [...]" groups: app (package, version code, sv=2, channel, r=random id,
     * t=first-seen time), device (brand, model, SDK level, protector report, anti-fraud codes),
     * identifiers, and a last group that is empty here. Any exception returns "" instead of a
     * partial string.
     */
    public String getAb() {
        try {
            String pkn = getInstance().getContext().getPackageName();
            int vc = ApkUtils.getInstance().getVersionCode();
            int sv = 2;
            String ch = AppConfigUtils.getChannelId();
            int rid = getRandomId();
            String activeTTL = getActiveTTL();
            String brand = SystemUtils.getInstance().getBrand();
            String model = SystemUtils.getInstance().getModel();
            int version = Build.VERSION.SDK_INT;
            String prinfo = getProtectorReport();
            String antiFraud = getAntiFraud();
            // Read straight from SystemUtils, so this skips the cached and persisted value from
            // getAndroidId.
            String aid = SystemUtils.getInstance().getAndroidId();
            String mac = SystemUtils.getInstance().getMac();
            String imei = SystemUtils.getInstance().getImei();
            String oaid = getUmengOaid();
            String udid = getUdid();
            String tdid = getTdid();
            // getReyunDeviceId and getMVTPromotionInfo both return "", so their slots appear as
            // nothing between the commas or brackets.
            String reyunId = getReyunDeviceId();
            String mvtInfo = getMVTPromotionInfo();
            return " | [" + pkn + "," + vc + ",sv=" + sv + "," + ch + ",r=" + rid + ",t=" + activeTTL + "]" + " | [" + brand + "," + model + "," + version + "," + prinfo + "," + antiFraud + "] | [" + aid + "," + mac + "," + imei + "," + oaid + "," + udid + "," + tdid + "," + reyunId + "] | [" + mvtInfo + "]";
        } catch (Exception e) {
            return "";
        }

    }

    private String getReyunDeviceId() {
        return "";
    }

    /**
     * Stamps the first call with a "yy-MM-dd HH:mm:ss" time in the default locale and time zone.
     * commit writes synchronously, so the value is saved before it is returned. An empty stored
     * string also starts a new stamp.
     */
    public String getActiveTTL() {
        String activeTTL = preferences.getString("active_ttl", "");
        if (TextUtils.isEmpty(activeTTL)) {
            activeTTL = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date());
            preferences.edit().putString("active_ttl", activeTTL).commit();
        }
        return activeTTL;
    }

    /**
     * Joins four checks as 0/1 flags with colons, so "1:0:0:0" means only the su check passed. The
     * result is computed once and stored. If an exception occurs it returns "0" and stores
     * nothing, so the next call runs the checks again.
     */
    public String getProtectorReport() {
        try {
            String key = "prinfo";
            String value = preferences.getString(key, null);
            if (value == null) {
                StringBuilder sb = new StringBuilder();
                sb.append(RootUtils.isSuEnable() ? 1 : 0);
                sb.append(":");
                sb.append(SystemUtils.getInstance().isXposedExistByThrow() ? 1 : 0);
                sb.append(":");
                sb.append(SystemUtils.getInstance().isEmulator() ? 1 : 0);
                sb.append(":");
                sb.append(VirtualApkCheckUtil.getSingleInstance().checkByCreateLocalServerSocket() ? 1 : 0);
                value = sb.toString();
                preferences.edit().putString("prinfo", value).apply();
            }
            return value;
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Appends one digit per PERMISSIONS_NEED entry, using 0 when a key is missing, so a fresh
     * install gives "000". If an exception occurs, the digits gathered so far are returned.
     */
    public String getPermissionState() {
        StringBuffer sb = new StringBuffer();
        try {
            for (String p : PERMISSIONS_NEED) {
                int i = preferences.getInt(p, 0);
                sb.append(i);
            }
        } catch (Exception e) {

        }
        return sb.toString();
    }

    /**
     * Writes 0 for each listed permission, with one synchronous commit per entry. A null or empty
     * list does nothing. Names outside PERMISSIONS_NEED are stored but never read by
     * getPermissionState.
     */
    public void onPermissionDenied(List<String> permissions) {
        if (permissions != null && !permissions.isEmpty()) {
            for (String permission : permissions) {
                preferences.edit().putInt(permission, 0).commit();
            }
        }
    }

    /**
     * Any exception is printed and turns the whole result into "". timer uses nanoTime, which
     * counts from an arbitrary origin and is not a wall-clock time.
     */
    public String getMobinfo() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("is_root", RootUtils.isSuEnable());
            obj.put("imei", SystemUtils.getInstance().getImei());
            obj.put("mac", SystemUtils.getInstance().getMac());
            obj.put("is_emulator", SystemUtils.getInstance().isEmulator());
            obj.put("channel", AppConfigUtils.getChannelId());
            obj.put("carrier", SystemUtils.getInstance().getOperatorName());
            obj.put("net", NetworkUtils.getInstance().getNetWorkType());
            obj.put("android_ver", Build.VERSION.RELEASE);// 安卓版本号
            obj.put("android_sdk", Build.VERSION.SDK_INT);// 安卓SDK号
            obj.put("brand", SystemUtils.getInstance().getBrand());
            obj.put("model", SystemUtils.getInstance().getModel());
            obj.put("version_code", ApkUtils.getInstance().getVersionCode());
            obj.put("version_name", ApkUtils.getInstance().getVersionName());
            obj.put("package_name", getInstance().getContext().getPackageName());
            obj.put("os", "android");
            obj.put("android_id", SystemUtils.getInstance().getAndroidId());
            obj.put("permission", getInstance().getPermissionState());
            obj.put("oaid", getInstance().getUmengOaid());
            obj.put("timer", System.nanoTime() + "");
            // org.json drops the key when put is given null, so phoneid is absent until setUserId
            // runs.
            obj.put("phoneid", getInstance().getUserId());
            obj.put("udid", getInstance().getUdid() + "");
            // Concatenating with "" turns a missing device id into the literal text "null".
            obj.put("tdid", getInstance().getTdid() + "");
            obj.put("sdk_version", "2");
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 广告完播次数加一或减一
    public void setAdComplete(boolean complete) {
        // This read-modify-write is not atomic. Decrementing from 0 stores -1, which getAdComplete
        // reads as 0, so the next increment stores 1.
        preferences.edit().putInt("ad_complete", complete ? getAdComplete() + 1 : getAdComplete() - 1).apply();
    }

    // 获取广告完播次数
    public int getAdComplete() {
        int count = preferences.getInt("ad_complete", 0);
        return count > 0 ? count : 0;
    }

    /**
     * Stores the value as given. A negative value reads back as 0.
     */
    public void setAdCompleteTimes(int val) {
        preferences.edit().putInt("ad_complete", val).apply();
    }

    /**
     * Wipes every stored key, but cached fields such as deviceId and androidId keep their old
     * values until the process restarts. getUdid and getRandomId will create new values.
     */
    public void clearAll() {
        preferences.edit().clear().apply();
    }

    // 登录状态
    public void setUserState(int userState) {
        preferences.edit().putInt("UserState", userState).apply();
    }

    public int getUserState() {
        return preferences.getInt("UserState", 0);
    }

    // 微信用户头像
    public void setHeadimgurl(String url) {
        preferences.edit().putString("headimgurl", url).apply();
    }

    public String getHeadimgurl() {
        return preferences.getString("headimgurl", "");
    }

    // 微信用户昵称
    public void setNickname(String nickname) {
        preferences.edit().putString("nickname", nickname).apply();
    }

    public String getNickname() {
        return preferences.getString("nickname", "");
    }

    public void setWeChatOpenId(String openid) {
        preferences.edit().putString("openid", openid).apply();
    }

    public String getWeChatOpenId() {
        return preferences.getString("openid", "");
    }

    /**
     * Removes only the three profile keys with three separate edits. userId and UserState stay
     * stored.
     */
    public void signOut() {
        preferences.edit().remove("openid").apply();
        preferences.edit().remove("headimgurl").apply();
        preferences.edit().remove("nickname").apply();
    }

    //等级
    public void setLevel(String level) {
        preferences.edit().putString("level", level).apply();
    }

    /**
     * The level is stored as a string and parsed on each read, with 1 when absent. A value that is
     * not an integer throws NumberFormatException to the caller.
     */
    public int getLevel() {
        String level = preferences.getString("level", null);
        if (level == null) {
            return 1;
        }
        return Integer.valueOf(level);
    }

    public void setAmount(String amount) {
        preferences.edit().putString("amount", amount).apply();
    }

    /**
     * Parsed the same way, giving 1.0 when absent and NumberFormatException for non-numeric text.
     */
    public double getAmount() {
        String amount = preferences.getString("amount", null);
        if (amount == null) {
            return 1D;
        }
        return Double.valueOf(amount);
    }

    public void setUmengConfig(String config) {
        preferences.edit().putString("umeng_config", config).apply();
    }

    public String getUmengConfig() {
        String config = preferences.getString("umeng_config", null);
        if (config == null) {
            // Falling back to "{}" lets callers always parse the result as a JSON object.
            config = "{}";
        }
        return config;
    }

    public void setUserId(String userId) {
        preferences.edit().putString("userId", userId).apply();
    }

    public String getUserId() {
        return preferences.getString("userId", null);
    }

    public boolean enabledReviewVideo() {
        return preferences.getBoolean("enabled_review_video", false);
    }

    public void setEnabledReviewVideo(boolean val) {
        preferences.edit().putBoolean("enabled_review_video", val).apply();
    }

    /**
     * This and the two methods below ignore adType and return fixed values: both enabled checks
     * return true, and the interval is always 3000.
     */
    public boolean getAdPreloadingEnabled(AdType adType) {
        return true;
    }

    public boolean getAdEnabled(AdType adType) {
        return true;
    }

    public int getAdPreloadingIntervals(AdType adType) {
        return 3000;
    }
}
