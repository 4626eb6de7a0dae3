/*
 * Checks how CocosManager's analytics, remote config, push and share-data calls reach their sinks.
 * Firebase Analytics, the Facebook event logger, Singular and GameAnalytics each record calls into
 * static lists, and resetSinks empties all of them before every test. Events are looked up by name
 * in those lists. Remote config and deep-link answers are awaited, and the 60 s share-data
 * fallback is reached by idling the main looper. The push test builds FCMService through
 * Robolectric and feeds it messages directly.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.facebook.appevents.AppEventsLogger;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.seldalia.nativesdk.lib.RemoteConfigManager;
import com.seldalia.nativesdk.server.CrossingVideoManager;
import com.seldalia.nativesdk.service.FCMService;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularLinkParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

public class AnalyticsTest extends SdkTestBase {
    @Before
    public void resetSinks() {
        FirebaseAnalytics.eventNames.clear();
        FirebaseAnalytics.eventParams.clear();
        FirebaseAnalytics.userProperties.clear();
        AppEventsLogger.loggedEvents.clear();
        Singular.eventNames.clear();
        Singular.eventArgs.clear();
        Singular.fcmToken = null;
        FCMService.fcmToken = null;
        GameAnalytics.eventNames.clear();
        GameAnalytics.eventFields.clear();
        FirebaseMessaging.topics.clear();
        // Clearing cachedConfig makes remoteConfig start with nothing loaded, which is why its
        // first call answers -1.
        RemoteConfigManager.cachedConfig = null;
    }

    private Bundle firebaseParams(String event) {
        // Returns the parameter Bundle of the latest event with that name. An event logged without
        // parameters gives null.
        return FirebaseAnalytics.eventParams.get(FirebaseAnalytics.eventNames.lastIndexOf(event));
    }

    @Test
    public void logEventReachesEverySinkAndTheTriggerStartsTheCrossing() {
        CocosManager.logEvent("level_up");
        // An event given only a name reaches Firebase with no parameters.
        assertNull(firebaseParams("level_up"));
        // The JSON values are copied into the Bundle, an empty string is sent as "empty", and the
        // second argument is added as "value".
        CocosManager.logEvent("buy", "5", "{\"item\":\"sword\",\"note\":\"\"}");
        Bundle params = firebaseParams("buy");
        assertEquals("sword", params.getString("item"));
        assertEquals("empty", params.getString("note"));
        assertEquals("5", params.getString("value"));
        // The Facebook logger's latest event and the GameAnalytics fields carry the same
        // parameters.
        AppEventsLogger.Event fb = AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1);
        assertEquals("buy", fb.name);
        assertEquals("sword", fb.params.getString("item"));
        int ga = GameAnalytics.eventNames.indexOf("buy");
        assertEquals("5", GameAnalytics.eventFields.get(ga).get("value"));
        assertTrue(GameAnalytics.eventNames.contains("level_up"));

        // This event name starts CrossingVideoManager's load. await polls until the host and its
        // video list are set, and exactly two videos are expected.
        CocosManager.logEvent("crossing_trigger");
        await(() -> CrossingVideoManager.getInstance().host != null && CrossingVideoManager.getInstance().host.videos != null);
        assertEquals(2, CrossingVideoManager.getInstance().host.videos.length);
    }

    @Test
    public void singularGetsOnlyEventsUpToItsLevelAndEmptyValuesSendNoParameters() throws Exception {
        CocosManager.init(activity);
        // sdk_init is logged at level 1, the game's events at level 2; the setting is 1.
        int init = Singular.eventNames.indexOf("pp_sdk");
        assertEquals("sdk_init", Singular.eventArgs.get(init).getString("type"));
        // An empty string, Java null with "null", and text that is not valid JSON all log the
        // event with no Firebase parameters, and null values give no GameAnalytics fields either.
        CocosManager.logEvent("game_event", "", "");
        CocosManager.logEvent("null_values", null, "null");
        CocosManager.logEvent("bad_values", null, "{not json");
        assertFalse(Singular.eventNames.contains("game_event"));
        assertTrue(FirebaseAnalytics.eventNames.contains("game_event"));
        assertNull(firebaseParams("game_event"));
        assertNull(firebaseParams("null_values"));
        assertNull(firebaseParams("bad_values"));
        assertNull(GameAnalytics.eventFields.get(GameAnalytics.eventNames.indexOf("null_values")));
    }

    @Test
    public void setUserPropertySetsAndNullClears() {
        CocosManager.setUserProperty("vip", "gold");
        assertEquals("gold", FirebaseAnalytics.userProperties.get("vip"));
        // The string "null", not Java null, removes the property.
        CocosManager.setUserProperty("vip", "null");
        assertFalse(FirebaseAnalytics.userProperties.containsKey("vip"));
    }

    @Test
    public void remoteConfigAnswersTheDefaultsOnceTheLoaderIsUp() throws Exception {
        // Before the loader is up, the call answers -1 at once. After a second of looper time it
        // answers 0 with the default values, all as strings, including "100" and "false".
        CocosManager.remoteConfig("1");
        assertEquals(-1, answer("1").getInt("code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CocosManager.remoteConfig("2");
        JSONObject answer = awaitAnswer("2");
        assertEquals(0, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals("Welcome", data.getString("welcome_message"));
        assertEquals("100", data.getString("daily_reward"));
        assertEquals("false", data.getString("event_enabled"));
    }

    @Test
    public void pushTokenGoesToAnalyticsTheCountryIsSubscribedAndAMessageIsToasted() {
        CocosManager.init(activity);
        settle();
        // After init and a settle, the push token has reached both Singular and FCMService, and
        // the device is subscribed to "country_" followed by the country code.
        assertEquals(FirebaseMessaging.token, Singular.fcmToken);
        assertEquals(FirebaseMessaging.token, FCMService.fcmToken);
        assertTrue(FirebaseMessaging.topics.contains("country_us"));

        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        // A message with neither title nor body shows no toast. One with both shows them joined by
        // a newline.
        service.onMessageReceived(new RemoteMessage(null, null));
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        service.onMessageReceived(new RemoteMessage("Gift", "Come back for 100 coins"));
        settle();
        assertEquals("Gift\nCome back for 100 coins", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareDataPassesTheDeepLinkTokenThrough() throws Exception {
        // Before any deep link, the sync getter returns an empty string and the async one waits
        // without answering.
        assertEquals("", CocosManager.getShareData());
        CocosManager.getShareDataAsync("1");
        settle();
        assertNull(answer("1"));
        // The token follows the pp_ prefix as URL-safe Base64 without padding. Resolving it
        // answers the waiting index with the decoded text.
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString("inviter42".getBytes(StandardCharsets.UTF_8));
        Singular.config.linkHandler.onResolved(new SingularLinkParams("https://share.example.com/x", "pp_" + token));
        assertEquals("inviter42", awaitAnswer("1").getString("data"));
        // Once the token is stored, later calls answer at once.
        CocosManager.getShareDataAsync("2");
        assertEquals("inviter42", answer("2").getString("data"));
        // The fallback set up by the first wait must not wipe the token that came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("inviter42", CocosManager.getShareData());
    }

    @Test
    public void withoutADeepLinkTheWaitEndsEmptyAfterSixtySeconds() throws Exception {
        CocosManager.getShareDataAsync("1");
        // A pass-through without the prefix is not a token.
        Singular.config.linkHandler.onResolved(new SingularLinkParams("https://share.example.com/x", "other"));
        // The wait ends at exactly 60 s: there is no answer at 59 s, and an empty answer with code
        // 0 one second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(answer("1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject answer = answer("1");
        assertEquals(0, answer.getInt("code"));
        assertEquals("", answer.getString("data"));
    }
}
