/*
 * Sends requests to the app's server and to WeChat, and turns every outcome into a Resource
 * holding either the response body or a MyAppException. Gateway calls serialise a parameter map to
 * JSON with Gson, wrap it in ApiRequestPostReq and go through one RPC proxy per instance; the two
 * plain HTTP calls go through http and read. success and failure do the logging and wrapping for
 * every path, so the synchronous methods report errors through the returned Resource. Device and
 * user ids are read from CommonData at call time.
 */
package com.my.app.sdk;

import com.alipay.mobile.common.rpc.RpcFactory;
import com.my.app.BuildConfig;
import com.my.app.sdk.api.ApiClient;
import com.my.app.sdk.api.request.ApiRequestPostReq;
import com.my.app.utils.AppLogUtils;
import com.my.app.utils.AppThreadPoolUtils;
import com.my.common.data.CommonData;
import com.my.common.exception.MyAppException;
import com.my.common.resource.Resource;
import com.my.common.utils.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务端接口: 注册、微信登录、提现、广告事件走 RPC 网关 (ApiClient); 微信用户信息是微信的 HTTP 接口,
 * 微信绑定是网关主机上的 HTTP 接口。除 adTrack 外都是同步请求, 不要在主线程调用。
 */
public class Api {

    private static final String TAG = "Api";

    /**
     * 微信绑定接口, 与网关同一主机
     */
    private static final String WECHAT_BIND_PATH = "/wechat/bind";

    private static final int TIMEOUT = 15000;

    private static volatile Api instance;

    /**
     * Bound once to GATEWAY_URL, whose value was fixed when BuildConfig loaded, so later changes
     * to the system property do not reach this proxy.
     */
    private final ApiClient apiClient = RpcFactory.getRpcProxy(ApiClient.class, BuildConfig.GATEWAY_URL);

    public static Api getInstance() {
        if (instance == null) {
            synchronized (Api.class) {
                if (instance == null) {
                    instance = new Api();
                }
            }
        }
        return instance;
    }

    /**
     * 注册/获取用户: 服务端按设备信息识别设备, 返回 UserId、UserState、RegisterTime
     */
    public Resource<String> registered() {
        // Values are read now; the OAID and device token are filled in by callbacks and may still
        // be unset if those callbacks have not run yet.
        Map<String, Object> parm = new HashMap<>();
        parm.put("android_id", CommonData.getInstance().getAndroidId());
        parm.put("oaid", CommonData.getInstance().getUmengOaid());
        parm.put("device_token", CommonData.getInstance().getAliyunDeviceToken());
        parm.put("udid", CommonData.getInstance().getUdid());
        parm.put("mobinfo", CommonData.getInstance().getMobinfo());
        try {
            return success("注册", apiClient.apiRegisterPost(request(parm)));
        } catch (RuntimeException e) {
            return failure("注册", e);
        }
    }

    /**
     * 微信登录: 用授权 code 换取 (加密的) access_token 和 openid
     */
    public Resource<String> wechatLogin(String code) {
        Map<String, Object> parm = new HashMap<>();
        parm.put("code", code);
        parm.put("userId", CommonData.getInstance().getUserId());
        try {
            return success("微信登录", apiClient.apiWxloginPost(request(parm)));
        } catch (RuntimeException e) {
            return failure("微信登录", e);
        }
    }

    /**
     * 微信用户信息 (微信开放接口), 返回 errcode 即失败
     */
    public Resource<String> getWeChatUserInfo(String token, String openid) {
        try {
            // Both values are URL-encoded; a null token or openid makes URLEncoder.encode throw
            // NullPointerException, which the catch below turns into a failed Resource.
            String url = BuildConfig.WECHAT_API_URL + "/sns/userinfo?access_token=" + URLEncoder.encode(token, "UTF-8")
                    + "&openid=" + URLEncoder.encode(openid, "UTF-8");
            String body = http("GET", url, null);
            JSONObject json = new JSONObject(body);
            // A body without errcode counts as success because optInt defaults to 0; for example,
            // {"errcode":1,"errmsg":"x"} becomes a failure whose message carries 1 and x.
            if (json.optInt("errcode", 0) != 0) {
                return failure("微信用户信息", new MyAppException("获取微信用户信息失败: "
                        + json.optInt("errcode") + " " + json.optString("errmsg")));
            }
            return success("微信用户信息", body);
        } catch (Exception e) {
            return failure("微信用户信息", e);
        }
    }

    /**
     * 提现
     */
    public Resource<String> transfer(Map<String, Object> parm) {
        try {
            return success("提现", apiClient.apiWithdrawPost(request(parm)));
        } catch (RuntimeException e) {
            return failure("提现", e);
        }
    }

    /**
     * 广告事件上报: 在子线程发送, 不阻塞调用线程 (广告回调在主线程)
     */
    public void adTrack(String event, String s, String adType, String ecpm) {
        final Map<String, Object> parm = new HashMap<>();
        parm.put("event", event);
        parm.put("scene", s);
        parm.put("ad_type", adType);
        parm.put("ecpm", ecpm);
        parm.put("userId", CommonData.getInstance().getUserId());
        // The map, including userId, is built on the calling thread; the response or any failure
        // is only logged and nothing is returned.
        AppThreadPoolUtils.getInstance().runSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    success("广告事件", apiClient.apiAdeventPost(request(parm)));
                } catch (RuntimeException e) {
                    failure("广告事件", e);
                }
            }
        });
    }

    /**
     * 微信绑定: 把 JSON 原样 POST 到服务端
     */
    public Resource<String> wechat(String json) {
        try {
            // Resolving an absolute path against the gateway URL keeps scheme, host and port but
            // replaces the path, so a gateway URL ending in /gateway turns into the same host's
            // /wechat/bind.
            String url = new URL(new URL(BuildConfig.GATEWAY_URL), WECHAT_BIND_PATH).toString();
            return success("微信绑定", http("POST", url, json));
        } catch (Exception e) {
            return failure("微信绑定", e);
        }
    }

    private ApiRequestPostReq request(Map<String, Object> parm) {
        return new ApiRequestPostReq(GsonUtils.getInstance().getGson().toJson(parm));
    }

    private Resource<String> success(String name, String body) {
        AppLogUtils.log(TAG, name + " 返回: " + body);
        return new Resource<>(body, null);
    }

    private Resource<String> failure(String name, Exception e) {
        String msg = e.getMessage() != null ? e.getMessage() : e.toString();
        AppLogUtils.log(TAG, name + " 失败: " + msg);
        // A MyAppException is passed through unchanged, so its message, such as the errcode text
        // built above, reaches the caller as is.
        return new Resource<>(null, e instanceof MyAppException ? (MyAppException) e : new MyAppException(msg));
    }

    /**
     * 普通 HTTP 请求, body 为 null 时不写请求体; 非 200 抛出 IOException
     */
    private String http(String method, String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        int status;
        String text;
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            status = conn.getResponseCode();
            // Statuses from 400 up carry their body in the error stream, which can be null; read
            // turns null into an empty string. Other statuses, such as 302, are read from the
            // input stream and then rejected below.
            text = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
        } catch (IOException e) {
            // Connection and read errors are rethrown with a prefix and the original as cause; the
            // non-200 IOException is thrown after the try, so it is not wrapped twice.
            throw new IOException("网络请求失败: " + e.getMessage(), e);
        } finally {
            conn.disconnect();
        }
        // Only exactly 200 counts as success; 201 or 204 also throw, with the status and the body
        // in the message.
        if (status != 200) {
            throw new IOException("服务器返回 " + status + ": " + text);
        }
        return text;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // The stream is closed here in every case; bytes are collected 4096 at a time and decoded
        // as UTF-8 only at the end, so a multi-byte character split across two reads stays intact.
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
