/*
 * Runs the splash screen, registration, bans, account calls from the game and the API test screen
 * on Robolectric against the stub server, checking dialogs, started screens, CommonData and the
 * server's user records. Server answers are switched through admin paths (refuse, omit, ban), and
 * each switch is turned off in a finally block so later tests get normal answers. Waiting goes
 * through await, which keeps storing the test's OAID while polling; dialog and next build on it,
 * while user and prefs read the server's and the app's stored state. exits stops System.exit with
 * a temporary SecurityManager so exit paths can be asserted.
 */
package com.my.app;

import static com.my.app.TestSupport.http;
import static com.my.app.TestSupport.scripts;
import static com.my.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.my.app.sdk.CC2Adapter;
import com.my.app.ui.activity.h5.H5Activity;
import com.my.app.ui.activity.splash.SplashActivity;
import com.my.app.ui.activity.test.APITestActivity;
import com.my.common.data.CommonData;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Launch, registration, game parameters, the API test screen and the account calls from the game. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAccountTest {

    /**
     * Admin path making the server refuse the register operation; appending &on=false turns that
     * off again.
     */
    private static final String REGISTER = "/admin/refuse?op=com.yuchi.register";
    private String oaid;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // A random value per test, stored into CommonData by await while waiting.
        oaid = "oaid-" + UUID.randomUUID();
    }

    @Test
    public void firstStartAgreesRegistersAndOpensGame_laterStartSkipsDialogAndRegistration() throws Exception {
        oaid = null; // no OAID provider here: Umeng's lookup is all there is (~20 s)
        SplashActivity splash = start();
        click(dialog(), R.id._TextViewAgree);
        CommonData data = CommonData.getInstance();
        assertTrue(data.isUserAgreement());
        // The long wait covers the OAID lookup and the registration that come before the game
        // screen opens.
        assertEquals(AppActivity.class.getName(), next(splash, 60000).getComponent().getClassName());
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id._FrameLayoutAd)).getChildCount()); // splash ad shown
        String uid = data.getUserId();
        // The server's record must match the device values CommonData kept locally.
        JSONObject user = user(uid);
        assertEquals(data.getUdid(), user.getString("udid"));
        assertEquals(data.getAliyunDeviceToken(), user.getString("device_token"));
        String time = user.getString("RegisterTime");
        assertEquals(time, data.getRegisterTime());
        assertEquals(uid, data.getDeviceId());
        // The preferences XML must hold the user id and register time under these keys.
        assertTrue(prefs().contains("\"acs_request_user_id\">" + uid + "<"));
        assertTrue(prefs().contains("\"acs_register_timer\" value=\"" + time + "\""));

        // Left on through the second start; the finally turns it off even when an assertion fails.
        http("POST", REGISTER); // a registration now would end in the error dialog
        try {
            SplashActivity later = start();
            // The latest dialog is still the first start's agreement dialog, now closed, so no new
            // dialog came up.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(AppActivity.class.getName(), next(later, 20000).getComponent().getClassName());
            assertEquals(uid, data.getUserId());
        } finally {
            http("POST", REGISTER + "&on=false");
        }
    }

    @Test
    public void disagreeEndsTheApp() throws Exception {
        SplashActivity splash = start();
        Dialog agreement = dialog();
        // The disagree click must call System.exit, which exits intercepts so the test can go on.
        assertTrue(exits(() -> click(agreement, R.id._TextViewDisagree)));
        assertTrue(splash.isFinishing());
        assertFalse(CommonData.getInstance().isUserAgreement());
    }

    // A refused registration, then an answer without UserState: the error dialog each time; a
    // retry after that registers.
    @Test
    public void refusedOrIncompleteRegistrationShowsErrorAndRetryRegisters() throws Exception {
        http("POST", REGISTER);
        SplashActivity splash;
        Dialog error;
        try {
            splash = start();
            click(dialog(), R.id._TextViewAgree);
            // dialog now returns the error dialog, because the agreement dialog is closed.
            error = dialog();
            assertTrue(text(error, R.id._TextViewMessage).contains("服务暂不可用"));
            assertNull(CommonData.getInstance().getUserId());
        } finally {
            http("POST", REGISTER + "&on=false");
        }
        // From here the server answers registration without the UserState key.
        http("POST", "/admin/omit?key=UserState");
        try {
            Dialog refused = error;
            click(refused, R.id._TextViewRetry);
            // The identity comparison with the refused dialog tells a new error dialog apart from
            // the old one.
            await("a second error", 30000, () -> ShadowDialog.getLatestDialog() != refused && ShadowDialog.getLatestDialog().isShowing());
            error = ShadowDialog.getLatestDialog();
            assertTrue(text(error, R.id._TextViewMessage).contains("UserState"));
            // No screen may have been started while registration kept failing.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            http("POST", "/admin/omit?key=UserState&on=false");
        }
        // With both switches off, the retry on the second error dialog registers normally.
        click(error, R.id._TextViewRetry);
        assertEquals(AppActivity.class.getName(), next(splash, 30000).getComponent().getClassName());
        assertNotNull(user(CommonData.getInstance().getUserId()));
    }

    @Test
    public void bannedUserAnsweredOrStoredGetsBannedDialogAndConfirmCloses() throws Exception {
        // The ban is keyed on the udid, known before registration, so the first registration
        // answer already reports the user banned.
        http("POST", "/admin/ban?id=" + CommonData.getInstance().getUdid());
        SplashActivity splash = start();
        click(dialog(), R.id._TextViewAgree);
        confirmBanned(splash); // the server's answer
        // A second splash, with no agreement click, must show the ban from the state stored by the
        // first.
        confirmBanned(start()); // the stored state, at a later start
    }

    @Test
    public void gameParametersCarryTheRegisteredDevice() throws Exception {
        launchToGame();
        String uid = CommonData.getInstance().getUserId();
        JSONObject parm = new JSONObject(CC2Adapter.getCommonParm());
        // Each key must be present; values are checked only for the ones below.
        for (String key : ("phoneId mobileInfo flag amount ab platform pkg channel vn vc osversion mobilebrand registerTime"
                + " pkgName app_name userActivationTime mch_appid uuid appCode adSdk imei lv android_id oaid").split(" ")) {
            assertTrue(key, parm.has(key));
        }
        JSONObject user = user(uid);
        assertEquals(uid, parm.getString("phoneId"));
        assertEquals(user.getString("RegisterTime"), parm.getString("registerTime"));
        assertFalse(parm.getString("android_id").isEmpty());
        assertFalse(parm.getString("oaid").isEmpty());
        assertEquals(user.getString("device_token"), CC2Adapter.getDeveiceToken());
        // The level arrives as a string and is stored as the number 7.
        CC2Adapter.currentPassCount("7");
        assertEquals(7, CommonData.getInstance().getLevel());
    }

    @Test
    public void logOutWxClearsProfileOnConfirmOnly() throws Exception {
        AppActivity game = game();
        CommonData data = CommonData.getInstance();
        // Profile values made unique by the test's OAID, so the check below cannot pass on
        // leftovers.
        data.setWeChatOpenId("o" + oaid);
        data.setNickname("微信用户");
        data.setHeadimgurl("https://wx.qlogo.cn/" + oaid);
        // Run on the GL thread the game calls from; the cancel must leave the stored id untouched.
        game.runOnGLThread(CC2Adapter::logOutWx);
        click(dialog(), R.id._TextViewCancel);
        assertEquals("o" + oaid, data.getWeChatOpenId());
        game.runOnGLThread(CC2Adapter::logOutWx);
        click(dialog(), R.id._TextViewConfirm);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        waitFor("logOutWxCallback", 5000, () -> scripts().contains("logOutWxCallback()"));
        // Exactly one callback although logOutWx ran twice, so cancelling reports nothing.
        assertEquals(1, scripts().stream().filter("logOutWxCallback()"::equals).count());
        JSONObject wx = new JSONObject(CC2Adapter.getwxloginData());
        // The concatenation equals "" only when all three fields are empty.
        assertEquals("", wx.getString("wxCode") + wx.getString("wxLogo") + wx.getString("wxName"));
    }

    @Test
    public void closeAccountClearsAllDataThenExits() throws Exception {
        AppActivity game = launchToGame();
        String uid = CommonData.getInstance().getUserId();
        game.runOnGLThread(CC2Adapter::closeAccount);
        Dialog logOut = dialog();
        // The confirm must clear stored data and then call System.exit, which exits stops.
        assertTrue(exits(() -> click(logOut, R.id._TextViewConfirm)));
        // The uid may not appear as element text in any preferences file; the message shows their
        // contents on failure.
        assertFalse(prefs(), prefs().contains(">" + uid + "<"));
        assertFalse(CommonData.getInstance().isUserAgreement());
    }

    @Test
    public void highRiskBansAndClosesTheGame() throws Exception {
        AppActivity game = game();
        game.runOnGLThread(CC2Adapter::highRisk);
        confirmBanned(game);
    }

    @Test
    public void policyPagesOpenH5WithTitleAndUrl() throws Exception {
        SplashActivity splash = start();
        Dialog agreement = dialog();
        click(agreement, R.id._TextViewUserAgreement);
        // The agreement dialog's links open H5Activity at once, with the page title and file
        // carried in the intent.
        page(next(splash, 1000), "用户协议", "userAgreement.html");
        click(agreement, R.id._TextViewPrivacyPolicy);
        page(next(splash, 1000), "隐私政策", "privacy.html");
        AppActivity game = game();
        game.runOnGLThread(CC2Adapter::showUserAgreement);
        // The same pages opened from the game must show the same titles and files.
        page(next(game, 5000), "用户协议", "userAgreement.html");
        game.runOnGLThread(CC2Adapter::showPrivacyPolicy);
        page(next(game, 5000), "隐私政策", "privacy.html");
    }

    @Test
    public void apiTestScreenInitsSdksAndRegisters() throws Exception {
        APITestActivity screen = Robolectric.buildActivity(APITestActivity.class).setup().get();
        // Init stores the device token before the click returns, so it is read right away.
        screen.findViewById(R.id._ButtonInit3Sdk).performClick();
        String token = CommonData.getInstance().getAliyunDeviceToken();
        assertNotNull(token);
        screen.findViewById(R.id._ButtonRegister).performClick();
        String[] logged = new String[1];
        // Each log message is stored in logged[0] as it is tested; anyMatch stops at the first
        // match, so logged[0] ends up holding the "run data : " line.
        waitFor("the register data", 20000, () -> ShadowLog.getLogsForTag("APITestActivity").stream()
                .anyMatch(l -> (logged[0] = l.msg).startsWith("run data : ")));
        // The JSON after the prefix is the register answer, whose UserId finds the server record.
        String uid = new JSONObject(logged[0].substring("run data : ".length())).getString("UserId");
        assertEquals(token, user(uid).getString("device_token"));
    }

    private static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(BuildConfig.APPLICATION_ID, SplashActivity.class.getName())).setup().get();
    }

    private static AppActivity game() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** A first start with the user agreeing, until the game screen is up. */
    private AppActivity launchToGame() throws Exception {
        SplashActivity splash = start();
        click(dialog(), R.id._TextViewAgree);
        // The intent the splash started builds the game screen, as a real launch would.
        return Robolectric.buildActivity(AppActivity.class, next(splash, 40000)).setup().get();
    }

    /**
     * Waits with the main looper running. Meanwhile the device's OAID is kept stored, as an OAID
     * provider would answer it (Umeng's lookup answers null under Robolectric and clears it).
     */
    private void await(String what, long ms, Callable<Boolean> condition) throws Exception {
        waitFor(what, ms, () -> {
            // Stored again on every poll, since the lookup can clear it between polls.
            if (oaid != null && CommonData.getInstance().getUmengOaid() == null) CommonData.getInstance().setUmengOaid(oaid);
            return condition.call();
        });
    }

    private Dialog dialog() throws Exception {
        await("a dialog", 30000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Intent next(Activity activity, long ms) throws Exception {
        Intent[] intent = new Intent[1];
        // Each poll pops the next started intent; the array carries it out of the lambda.
        await("the next screen", ms, () -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The BannedDialog is up with the user banned; its confirm closes the screen, opening none. */
    private void confirmBanned(Activity screen) throws Exception {
        Dialog banned = dialog();
        assertEquals("运行环境异常", text(banned, R.id._TextViewMessage));
        assertEquals(1, CommonData.getInstance().getUserState());
        click(banned, R.id._TextViewConfirm);
        // Finishing with no new screen is the expected result of the confirm.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void page(Intent intent, String title, String file) {
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        assertEquals(title, ((TextView) h5.findViewById(R.id._TextViewTitle)).getText().toString());
        assertTrue(shadowOf((WebView) h5.findViewById(R.id._WebView)).getLastLoadedUrl().endsWith("/" + file));
    }

    /** The stub server's record of that user. */
    private static JSONObject user(String uid) throws Exception {
        // Looks the user up in the server's full state dump by UserId.
        JSONArray users = new JSONObject(http("GET", "/admin/state")).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("UserId").equals(uid)) return users.getJSONObject(i);
        }
        throw new AssertionError("no server record of user " + uid);
    }

    /** Every preferences file the app has on disk, as text. */
    private static String prefs() throws Exception {
        StringBuilder text = new StringBuilder();
        // Concatenates every file in the app's shared_prefs directory, so callers search all
        // preferences at once.
        for (File file : new File(CommonData.getInstance().getContext().getDataDir(), "shared_prefs").listFiles()) {
            text.append(Files.readString(file.toPath()));
        }
        return text.toString();
    }

    /** Runs the action, telling whether it called System.exit (stopped, so the test JVM lives on). */
    private static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                // Only permissions named exitVM… are refused; every other check passes, so the
                // action otherwise runs normally.
                if (permission.getName().startsWith("exitVM")) throw new SecurityException("System.exit");
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            // A SecurityException with another message counts as no exit.
            return "System.exit".equals(e.getMessage());
        } finally {
            // The previous manager is restored even when the action throws.
            System.setSecurityManager(previous);
        }
    }
}
