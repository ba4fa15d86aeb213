/*
 * Checks the Umeng integration after init3Sdk, with a Robolectric shadow recording MobclickAgent
 * events in a static list that setUp clears. deliver feeds UMRemoteConfig a config answer as if it
 * had been fetched, so remoteConfig can check which key CC2Adapter and CommonData read. The other
 * tests check that the ad preload, EventTrackSdk and UmengSdk pass events through with the
 * expected filtering, and that RangersAppLogSdk reaches the AppLog log.
 */
package com.my.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.my.app.MainApplication;
import com.my.app.TestSupport;
import com.my.common.data.CommonData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.UMRemoteConfig;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Remote config and event tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UmengSdkTest.ShadowMobclickAgent.class)
public class UmengSdkTest {

    /** Records what reaches Umeng's analytics (its servers can't be reached here). */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * A CopyOnWriteArrayList, so find can iterate while events may be added from other
         * threads.
         */
        static final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String id, Map<String, String> params) {
            // The id is stored under _id, overwriting any _id parameter.
            Map<String, Object> event = new HashMap<>(params);
            event.put("_id", id);
            events.add(event);
        }

        @Implementation
        protected static void onEventObject(Context context, String id, Map<String, Object> params) {
            // Records an empty event, then adds the params to that last entry, so values keep
            // their types: level 3 stays an Integer.
            onEvent(context, id, new HashMap<>());
            events.get(events.size() - 1).putAll(params);
        }
    }

    /**
     * Each deliver increments ts, so every answer carries a later timestamp than the one before,
     * starting from the class's load time.
     */
    private static long ts = System.currentTimeMillis();

    @Before
    public void setUp() {
        ShadowMobclickAgent.events.clear();
        CommonData.getInstance().setUserAgreement(true);
        MainApplication.getInstance().init3Sdk();
    }

    /** Plays the Umeng server: a fetched config as the SDK receives it, which it then activates. */
    private static void deliver(String... keyValues) throws Exception {
        JSONArray cc = new JSONArray();
        for (int i = 0; i < keyValues.length; i += 2) {
            cc.put(new JSONObject().put("k", keyValues[i]).put("v", keyValues[i + 1]));
        }
        // deliver("DEFAULT", "x") gives cc as the text [{"k":"DEFAULT","v":"x"}], so the array is
        // nested as a JSON string; keyValues must come in pairs, or the loop reads past the end.
        String answer = new JSONObject().put("cc", cc.toString()).put("ts", String.valueOf(++ts)).toString();
        UMRemoteConfig.getInstance().handlerMessage(1, answer, null);
    }

    /** One method: the SDK's config state is static and outlives a test. */
    @Test
    public void remoteConfig() throws Exception {
        assertEquals("{\"enabled_review_video\":false}", UMRemoteConfig.getInstance().getConfigValue("DEFAULT"));
        deliver("OPPO_1_0_0", "{\"enabled_review_video\":true,\"v\":1}", "DEFAULT", "{\"enabled_review_video\":false}");
        // A valid value under the version key wins over DEFAULT.
        assertEquals("{\"enabled_review_video\":true,\"v\":1}", CC2Adapter.getUmengConfig());
        assertTrue(CommonData.getInstance().enabledReviewVideo());

        // a broken or missing key for the app's version falls back to DEFAULT
        deliver("OPPO_1_0_0", "not json", "DEFAULT", "{\"enabled_review_video\":true,\"d\":1}");
        assertEquals("{\"enabled_review_video\":true,\"d\":1}", CC2Adapter.getUmengConfig());
        assertTrue(CommonData.getInstance().enabledReviewVideo());

        // With no version key at all, DEFAULT is read, and enabledReviewVideo follows it to false.
        deliver("DEFAULT", "{\"enabled_review_video\":false,\"d\":2}");
        assertEquals("{\"enabled_review_video\":false,\"d\":2}", CC2Adapter.getUmengConfig());
        assertFalse(CommonData.getInstance().enabledReviewVideo());
    }

    @Test
    public void adEventsReachUmeng() throws Exception {
        // Building AppActivity starts the rewarded preload, and its cache event is waited for
        // rather than read at once.
        Robolectric.buildActivity(AppActivity.class).setup();
        TestSupport.waitFor("the rewarded preload's cache event", 5000, () -> find("ad_cache") != null);
        Map<String, Object> cached = find("ad_cache");
        assertEquals("reward_video", cached.get("ad_type"));
        assertEquals("ad_cache", cached.get("category"));
    }

    @Test
    public void eventRules() throws Exception {
        Map<String, Object> noCategory = new HashMap<>();
        noCategory.put("ad_type", "x");
        // An event without a category is not recorded: the count is still 1 after ad_click.
        EventTrackSdk.getInstance().track(noCategory);
        Map<String, Object> event = new HashMap<>();
        event.put("category", "ad_click");
        event.put("ecpm", 12);
        event.put("none", null);
        EventTrackSdk.getInstance().track(event);
        TestSupport.waitFor("ad_click", 5000, () -> find("ad_click") != null);
        // EventTrackSdk hands values on as strings (12 becomes "12") and drops null values.
        assertEquals("12", find("ad_click").get("ecpm"));
        assertFalse(find("ad_click").containsKey("none"));
        assertEquals(1, ShadowMobclickAgent.events.size());

        UmengSdk.getInstance().onEvent(noCategory);
        // UmengSdk.onEvent leaves an uncategorized map untouched and records nothing, but empties
        // a map it records and keeps that map's values typed.
        assertEquals(1, noCategory.size());
        Map<String, Object> task = new HashMap<>();
        task.put("category", "task_done");
        task.put("level", 3);
        UmengSdk.getInstance().onEvent(task);
        assertEquals(3, find("task_done").get("level"));
        assertTrue(task.isEmpty());
        assertEquals(2, ShadowMobclickAgent.events.size());

        // Clearing the log makes the first AppLog entry the one from this track call.
        ShadowLog.clear();
        RangersAppLogSdk.track("x");
        assertTrue(ShadowLog.getLogsForTag("AppLog").get(0).msg.startsWith("onEventV3 x "));
    }

    private static Map<String, Object> find(String id) {
        for (Map<String, Object> event : ShadowMobclickAgent.events) {
            if (id.equals(event.get("_id"))) return event;
        }
        return null;
    }
}
