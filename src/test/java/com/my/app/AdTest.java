/*
 * Drives the game's ad calls through CC2Adapter on Robolectric activities and checks what comes
 * back: the JavaScript callbacks recorded by TestSupport.scripts, the toasts and dialogs shown,
 * the ad caches' state and the ad_show events logged on the server. setUp nulls each singleton's
 * static instance field by reflection, sets the agreement and re-runs GroMoreSdk init, so every ad
 * loads with eCPM "1234". tearDown clears the load-failure switches and the eCPM again. Server
 * counts are taken before acting and compared as deltas, so events already logged do not matter.
 */
package com.my.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.my.app.sdk.AdUnitIdUtils;
import com.my.app.sdk.CC2Adapter;
import com.my.app.sdk.GroMoreSdk;
import com.my.app.sdk.ad.FullInterstitialFullAdImpl;
import com.my.app.sdk.ad.RewardVideoAdImpl;
import com.my.app.sdk.ad.cache.FullInterstitialFullAdCache;
import com.my.app.sdk.ad.cache.InterstitialFullAdCache;
import com.my.app.sdk.ad.cache.NativeAdCache;
import com.my.app.sdk.ad.cache.RewardVideoAdCache;
import com.my.app.ui.activity.splash.SplashActivity;
import com.my.app.ui.activity.test.TestActivity;
import com.my.common.data.CommonData;
import com.my.sdk.ad.AdType;
import com.my.sdk.ad.NativeAd;
import com.my.sdk.ad.listener.InterstitialFullAdListenerAdapter;
import com.my.sdk.ad.listener.NativeAdListener;
import com.my.sdk.ad.listener.RewardVideoAdListenerAdapter;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Video, interstitial, native and splash ads and the test screen's ad buttons, against the GroMore
 * stand-in (eCPM "1234") and the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Success callback: 12.34 is the eCPM 1234 divided by 100, so a change to the eCPM set in
     * setUp must change this string too.
     */
    private static final String WIN = "vedioAdCallBack(1,12.34)";
    /**
     * Reported when no ad could be shown or the review dialog was skipped; tests count it to prove
     * a failure is reported exactly once.
     */
    private static final String NONE = "vedioAdCallBack(0,0)";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // The sandbox (and so every static) is shared between tests: start from fresh singletons.
        for (Class<?> c : new Class<?>[]{GroMoreSdk.class, RewardVideoAdCache.class, FullInterstitialFullAdCache.class,
                InterstitialFullAdCache.class, NativeAdCache.class}) {
            // Each listed class must declare a static field named instance, or getDeclaredField
            // throws NoSuchFieldException and every test fails in setUp.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        CommonData.getInstance().setUserAgreement(true);
        GroMoreSdk.getInstance().init(RuntimeEnvironment.getApplication()); // as after the agreement
        // Every loaded ad then reports eCPM "1234", which both WIN and the filter in shows()
        // depend on.
        GMAdEcpmInfo.setEcpm("1234");
    }

    @After
    public void tearDown() {
        // Passing null clears the switches that rewardedFallback, rewardedCache and splash turn
        // on, so a later test's ads load again.
        GMRewardAd.setLoadFail(null);
        GMInterstitialFullAd.setLoadFail(null);
        GMSplashAd.setLoadFail(null);
        GMAdEcpmInfo.setEcpm(null);
    }

    /**
     * Builds AppActivity through create, start and resume; the ad calls need the game screen up,
     * and tests also pass the result as the ads' activity.
     */
    private static AppActivity game() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Counts exact matches only, so a callback with other arguments is ignored; for example
     * scripts [WIN, NONE, WIN] give count(WIN) = 2.
     */
    private static int count(String script) {
        int n = 0;
        for (String s : TestSupport.scripts()) if (s.equals(script)) n++;
        return n;
    }

    /**
     * Waits up to 10 s for at least n matches, then asserts exactly n, so an extra callback that
     * arrived in the meantime fails the test; the message lists every recorded script.
     */
    private static void await(String script, int n) throws Exception {
        TestSupport.waitFor(n + " x " + script, 10000, () -> count(script) >= n);
        assertEquals(TestSupport.scripts().toString(), n, count(script));
    }

    /** ad_show events the stub server recorded for this ad type with eCPM 1234. */
    private static int shows(String adType) throws Exception {
        // Reads the server's whole event log on each call, which is why callers take a count first
        // and compare later counts against it.
        JSONArray a = new JSONObject(TestSupport.http("GET", "/admin/events")).getJSONArray("events");
        int n = 0;
        for (int i = 0; i < a.length(); i++) {
            JSONObject e = a.getJSONObject(i);
            // optString gives an empty string for a missing key, so an event lacking event,
            // ad_type or ecpm is skipped instead of throwing.
            if ("ad_show".equals(e.optString("event")) && adType.equals(e.optString("ad_type"))
                    && "1234".equals(e.optString("ecpm"))) n++;
        }
        return n;
    }

    /** RewardToast's custom toast with "闯n关" was shown. */
    private static boolean rewardToast(int n) {
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // A toast without a view, or whose view has no rewardTip, cannot match and is skipped.
            TextView tip = t.getView() == null ? null : t.getView().findViewById(R.id.rewardTip);
            // The check is a substring with n filled in; for n = 40 the tip must contain 闯40关.
            if (tip != null && tip.getText().toString().contains("闯" + n + "关")) return true;
        }
        return false;
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs everything due by then, so delayed
        // reloads and timeouts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Rewarded video (level 30: level toast and reward toast 40), then full-screen video;
    // each closes with vedioAdCallBack(1, eCPM/100) and reports ad_show to the server.
    @Test
    public void videoAds() throws Exception {
        CommonData.getInstance().setLevel("30");
        // Snapshots taken before any ad, so the final check counts only this test's two shows.
        int reward = shows("reward"), full = shows("full");
        game();
        // The string picks the ad kind: "2" drives the rewarded path whose reward toast is awaited
        // next, "1" below the full-screen one.
        CC2Adapter.showVedioAd("2");
        await(WIN, 1);
        TestSupport.waitFor("the reward toast", 5000, () -> rewardToast(40));
        assertTrue(ShadowToast.showedToast("看完视频，获得翻倍红包奖励"));
        CC2Adapter.showVedioAd("1");
        // Awaiting WIN a second time means exactly two success callbacks must exist in total.
        await(WIN, 2);
        // Each show must add exactly one event of its own type; a duplicate report overshoots the
        // equality and the wait runs out.
        TestSupport.waitFor("ad_show events", 5000, () -> shows("reward") == reward + 1 && shows("full") == full + 1);
    }

    // Rewarded and full-screen both fail: vedioAdCallBack(0,0); rewarded alone fails: the
    // full-screen fallback shows and reports its eCPM.
    @Test
    public void rewardedFallback() throws Exception {
        // With both loads failing there is nothing to fall back to, so the single call must end in
        // NONE.
        GMRewardAd.setLoadFail(true);
        GMInterstitialFullAd.setLoadFail(true);
        game();
        CC2Adapter.showVedioAd("2");
        await(NONE, 1);
        // Only the full-screen load is restored; rewarded loads keep failing, so the next WIN can
        // only come from the full-screen fallback.
        GMInterstitialFullAd.setLoadFail(null);
        int full = shows("full");
        CC2Adapter.showVedioAd("2");
        await(WIN, 1);
        TestSupport.waitFor("ad_show of the fallback", 5000, () -> shows("full") == full + 1);
        // The second call must not add another NONE next to its success.
        assertEquals(1, count(NONE));
    }

    // Review mode: the review dialog instead of an ad; its skip reports vedioAdCallBack(0,0).
    @Test
    public void reviewMode() throws Exception {
        // With this flag on, the ad call opens a dialog instead of loading an ad.
        CommonData.getInstance().setEnabledReviewVideo(true);
        game();
        CC2Adapter.showVedioAd("2");
        TestSupport.waitFor("the review dialog", 5000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The skip view must both close the dialog and report NONE once.
        dialog.findViewById(R.id.jumpTextV).performClick();
        await(NONE, 1);
        assertFalse(dialog.isShowing());
        assertEquals(0, count(WIN));
    }

    // RewardVideoAdCache: cached after the preload; a call made right after a close is served
    // once the cache has reloaded; the closed ad's listener is dropped; a failed load reloads.
    @Test
    public void rewardedCache() throws Exception {
        game();
        RewardVideoAdCache cache = RewardVideoAdCache.getInstance();
        // The cache is already full right after game(), so building the game screen alone triggers
        // the preload.
        assertTrue(cache.isCache());
        CC2Adapter.showVedioAd("2");
        await(WIN, 1);
        // Called straight after the first ad closed, while the cache reloads; the 3 s of looper
        // time let the reload finish and the waiting call be served.
        CC2Adapter.showVedioAd("2");
        idleFor(3000);
        await(WIN, 2);
        // The cached ad was consumed by the second show, so it is no longer ready.
        assertFalse("served from the cache", cache.getRewardVideoAd().isReady());
        GMRewardAd.setLoadFail(true);
        // With loads failing, the reload due within these 3 s leaves the cache empty.
        idleFor(3000);
        assertFalse(cache.isCache());
        GMRewardAd.setLoadFail(null);
        // Once the switch is cleared, the cache refills on its own within another 3 s, without a
        // new ad call.
        idleFor(3000);
        assertTrue(cache.isCache());
        // A real-time pause lets any stray callback from the closed ads' listeners arrive; the
        // total must still be the two WINs.
        Thread.sleep(500);
        assertEquals("the closed ad's listener heard nothing more", 2, count(WIN) + count(NONE));
    }

    // The interstitial shows (level toast, ad_show reported).
    @Test
    public void interstitial() throws Exception {
        int full = shows("full");
        game();
        CC2Adapter.showInterstitialAd();
        // Both conditions are needed; the interstitial reports its show under ad_type "full".
        TestSupport.waitFor("the interstitial", 5000, () -> ShadowToast.showedToast("再闯4关，即可提现新人红包") && shows("full") == full + 1);
    }

    // The native ad becomes ready, its listener hears the load, and NativeAdCache fills.
    @Test
    public void nativeAd() throws Exception {
        AppActivity activity = game();
        // Slot 0 records a load success and slot 1 a failure; an array lets the anonymous listener
        // write them.
        boolean[] heard = new boolean[2];
        NativeAd ad = GroMoreSdk.getInstance().loadNative(activity, AdUnitIdUtils.getInstance().getAdUnitId(AdType.NATIVE, ""),
                720, 1280, new NativeAdListener() {
                    @Override
                    public void onLoadSucc() {
                        heard[0] = true;
                    }

                    @Override
                    public void onLoadFail() {
                        heard[1] = true;
                    }
                });
        TestSupport.waitFor("the native ad", 5000, () -> ad.isReady() && heard[0] && NativeAdCache.getInstance().isCache());
        assertFalse(heard[1]);
    }

    // Ads made before the mediation config has loaded wait for it, then load.
    @Test
    public void adsWaitForTheMediationConfig() throws Exception {
        AppActivity activity = game();
        // configLoaded is a private static flag of GMMediationAdSdk; setting it false puts the SDK
        // back in its before-config state although game() had already initialised it.
        java.lang.reflect.Field loaded = GMMediationAdSdk.class.getDeclaredField("configLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false); // the mediation config has not loaded yet
        int[] heard = new int[3]; // interstitial loaded, rewarded loaded, any load failed
        // Constructing the impl objects starts their loads; the listeners only count what they
        // hear.
        new FullInterstitialFullAdImpl(activity, AdUnitIdUtils.getInstance().getAdUnitId(AdType.FULL_SCREEN_VIDEO, ""),
                new InterstitialFullAdListenerAdapter() {
                    @Override
                    public void onLoadSucc() {
                        heard[0]++;
                    }

                    @Override
                    public void onLoadFail() {
                        heard[2]++;
                    }
                });
        new RewardVideoAdImpl(activity, AdUnitIdUtils.getInstance().getAdUnitId(AdType.REWARDED_VIDEO, null),
                new RewardVideoAdListenerAdapter() {
                    @Override
                    public void onLoadSucc() {
                        heard[1]++;
                    }

                    @Override
                    public void onLoadFail() {
                        heard[2]++;
                    }
                });
        FullInterstitialFullAdCache cache = FullInterstitialFullAdCache.getInstance();
        cache.start(activity);
        // One second of looper time gives any load that failed to wait a chance to report before
        // the check.
        idleFor(1000);
        assertEquals("nothing loads before the config", "[0, 0, 0]", Arrays.toString(heard));
        // Initialising again with the app's own config marks it loaded, and the held-back loads
        // must then run.
        GMMediationAdSdk.initialize(activity, GroMoreSdk.buildV2Config(activity)); // the config arrives
        TestSupport.waitFor("both ads and the cache", 5000, () -> heard[0] == 1 && heard[1] == 1 && cache.isCache());
        // None of the held-back loads may have failed once the config arrived.
        assertEquals(0, heard[2]);
    }

    // A repeated start releases the ad it replaces, so only one load is heard; a cached
    // interstitial or full-screen video is handed out with the caller's listener.
    @Test
    public void interstitialCaches() throws Exception {
        AppActivity activity = game();
        int[] heard = new int[2]; // loads, closes
        InterstitialFullAdListenerAdapter listener = new InterstitialFullAdListenerAdapter() {
            @Override
            public void onLoadSucc() {
                heard[0]++;
            }

            @Override
            public void onClose() {
                heard[1]++;
            }
        };
        FullInterstitialFullAdCache full = FullInterstitialFullAdCache.getInstance();
        full.setListener(listener);
        full.start(activity);
        // The second start replaces the first one's ad; after an extra 500 ms of looper time
        // heard[0] must still be 1, so the released ad's load never reached the listener.
        full.start(activity);
        TestSupport.waitFor("the full-screen cache", 5000, full::isCache);
        idleFor(500);
        assertEquals(1, heard[0]);
        // Cleared so the full-screen cache's later reloads are not counted in heard.
        full.setListener(null);
        GroMoreSdk sdk = GroMoreSdk.getInstance();
        String unit = AdUnitIdUtils.getInstance().getAdUnitId(AdType.INTERSTITIALFULL, "");
        // A call with a null listener fills InterstitialFullAdCache, so the next call with the
        // listener is handed the cached ad.
        sdk.loadInterstitialFull(activity, unit, null);
        TestSupport.waitFor("the interstitial cache", 5000, () -> InterstitialFullAdCache.getInstance().isCache());
        sdk.loadInterstitialFull(activity, unit, listener).show(activity);
        // Served from the already filled full-screen cache; both ads show and close, and both
        // closes reach the listener, giving 2.
        sdk.fullVideo(activity, unit, listener).show(activity);
        TestSupport.waitFor("both closes", 5000, () -> heard[1] == 2);
    }

    // Test screen: toast button (both toasts), test-tool button, full-screen button.
    @Test
    public void testScreenAdButtons() throws Exception {
        // The test screen is built on its own, with no AppActivity.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        activity.findViewById(R.id._ButtonTestToast).performClick();
        // The button shows a plain toast reading "a" and the reward toast with n = 1.
        TestSupport.waitFor("both toasts", 5000, () -> ShadowToast.showedToast("a") && rewardToast(1));
        activity.findViewById(R.id._ButtonStartTestTools).performClick();
        TestSupport.waitFor("the test tool", 5000, () -> ShadowToast.showedToast("GroMore 测试工具已打开"));
        int full = shows("full");
        // The full-screen button produces the same level toast as the interstitial and one new
        // "full" event.
        activity.findViewById(R.id._ButtonLoadFullScreenVideo).performClick();
        TestSupport.waitFor("the full-screen ad", 5000, () -> ShadowToast.showedToast("再闯4关，即可提现新人红包") && shows("full") == full + 1);
    }

    // Launch splash: shown in _FrameLayoutAd, closed -> AppActivity; a failed load -> AppActivity;
    // each opens the game screen once (also after the splash's 6 s watchdog).
    @Test
    public void splash() throws Exception {
        CommonData.getInstance().setUserId("ad-test-user");
        SplashActivity shown = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Set only after the first splash is built, so only the second build's load fails.
        GMSplashAd.setLoadFail(true);
        SplashActivity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        List<String> started = new ArrayList<>();
        Callable<Boolean> collect = () -> {
            // Drains every intent started so far; repeated calls keep appending, so started holds
            // all starts seen across calls.
            for (Intent i; (i = shadowOf(shown).getNextStartedActivity()) != null; ) started.add(i.getComponent().getClassName());
            return started.size() >= 2;
        };
        TestSupport.waitFor("the game screen twice", 10000, collect);
        // The loaded ad added one view to _FrameLayoutAd, while the failed splash added none.
        assertEquals(1, ((ViewGroup) shown.findViewById(R.id._FrameLayoutAd)).getChildCount());
        assertEquals(0, ((ViewGroup) failed.findViewById(R.id._FrameLayoutAd)).getChildCount());
        // A real 2 s pause, then one more drain with a zero timeout, catches any late start; the
        // list must still hold exactly two entries.
        Thread.sleep(2000);
        TestSupport.waitFor("no more starts", 0, collect);
        assertEquals(Arrays.asList(AppActivity.class.getName(), AppActivity.class.getName()), started);
    }
}
