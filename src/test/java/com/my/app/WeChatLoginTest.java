/*
 * Drives WeChat login and withdrawal through CC2Adapter against the stub server, with WeChatApp
 * playing WeChat's answer. Results are read from the scripts sent to the JS bridge, from toasts,
 * from CommonData and from the server's admin state. setUp gives each test a running server and an
 * AppActivity, and login() is shared by the tests that need a logged-in user.
 */
package com.my.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.my.app.sdk.CC2Adapter;
import com.my.common.data.CommonData;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat login from the game (wxLoginAction), and withdrawal (txAction). */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** wxLoginAction, WeChat answers with a fresh code; returns the openid the app stored. */
    static String login() throws Exception {
        CC2Adapter.wxLoginAction();
        WeChatApp.answer(0, "c" + System.nanoTime());
        // The openid is read only after the bridge has received wxloginCallBack(), which waitFor
        // drives by running the main looper.
        TestSupport.waitFor("wxloginCallBack()", 10000, () -> TestSupport.scripts().contains("wxloginCallBack()"));
        return CommonData.getInstance().getWeChatOpenId();
    }

    @Test
    public void wxLogin() throws Exception {
        String openid = login();
        assertTrue(TestSupport.http("GET", "/admin/state").contains("\"" + openid + "\""));
        JSONObject data = new JSONObject(CC2Adapter.getwxloginData());
        assertEquals(openid, data.getString("wxCode"));
        // wxName ends with the openid's last six characters: an openid ending in abc123 gives
        // 微信用户abc123.
        assertEquals("微信用户" + openid.substring(openid.length() - 6), data.getString("wxName"));
        assertEquals("https://wx.qlogo.cn/mmopen/" + openid + "/132", data.getString("wxLogo"));
    }

    @Test
    public void wxLoginRefused() throws Exception {
        CC2Adapter.wxLoginAction();
        WeChatApp.answer(-4, null); // ERR_AUTH_DENIED
        TestSupport.waitFor("toast", 5000, () -> "微信授权失败".equals(ShadowToast.getTextOfLatestToast()));

        String code = "r" + System.nanoTime();
        // The server is told to refuse this code, so the second, WeChat-approved answer still
        // fails at the server, giving a different toast and leaving the openid empty.
        TestSupport.http("POST", "/admin/refuse-code?code=" + code);
        CC2Adapter.wxLoginAction();
        WeChatApp.answer(0, code);
        TestSupport.waitFor("toast", 10000, () -> "微信登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestSupport.scripts().contains("wxloginCallBack()"));
        assertEquals("", CommonData.getInstance().getWeChatOpenId());
    }

    @Test
    public void withdraw() throws Exception {
        String openid = login();
        CC2Adapter.txAction("3", "1", "0.3", "");
        TestSupport.waitFor("txCallBack", 10000, () -> TestSupport.scripts().contains("txCallBack('3' , '0.3' , '')"));
        // (?s) lets .* cross line breaks in the state JSON.
        assertTrue(TestSupport.http("GET", "/admin/state").matches("(?s).*\"withdrawals\":\\[.*\"openid\":\"" + openid + "\".*"));
    }

    @Test
    public void withdrawRefused() throws Exception {
        CC2Adapter.txAction("3", "1", "0.3", ""); // no WeChat login: the server's Msg
        TestSupport.waitFor("txCallBack", 10000, () -> TestSupport.scripts().contains("txCallBack('3' , '' , '请先登录微信')"));
        // With the server down, the same call must fail in transport; finally restarts the server
        // because later tests in this JVM share the one server.
        TestSupport.stopServer();
        try {
            CC2Adapter.txAction("3", "1", "0.3", "");
            TestSupport.waitFor("txCallBack", 20000, () -> TestSupport.scripts().contains("txCallBack('3' , '' , '网络请求失败')"));
        } finally {
            TestSupport.startServer();
        }
    }
}
