/*
 * Drives the AdManager2 bridge calls of CocosManager under Robolectric and checks their JSON
 * answers, loaded counts and reload timing, as well as the launch of the mediation test suite.
 * resetAds clears the queued load error, the recorded request configuration, the suite launch
 * count and the analytics event lists before every test, because these are static and would
 * otherwise carry over. Time moves only when the main looper is idled, so reloads scheduled many
 * seconds ahead run at once. Async calls are followed by settle before their answers are read.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.nativesdk.admobext.AdViewListener;
import com.seldalia.nativesdk.manager.AdManager2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

/** The second kind of ads (AdManager2, auto-loaded and counted) and the mediation test suite. */
public class Ads2Test extends SdkTestBase {
    @Before
    public void resetAds() {
        MobileAds.takeLoadError();
        MobileAds.requestConfiguration = null;
        MediationTestSuite.launchCount = 0;
        MediationTestSuite.adRequest = null;
        // Clearing inside the class monitor keeps it from interleaving with any writer that locks
        // the same monitor.
        synchronized (FirebaseAnalytics.class) {
            FirebaseAnalytics.eventNames.clear();
            FirebaseAnalytics.eventParams.clear();
        }
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due, which is how the
     * tests reach reloads scheduled 12 to 40 s ahead.
     */
    private void idleSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The code the SDK answered, checked against the AdResult JSON it carries. */
    private int code(String index) throws Exception {
        // The outer code is an int and the inner one a string, so both are read with getString.
        // For example, {"code":0,"data":{"code":"0",…}} passes because "0" equals "0", and then 0
        // is returned.
        JSONObject answer = answer(index);
        assertEquals(answer.getString("code"), answer.getJSONObject("data").getString("code"));
        return answer.getInt("code");
    }

    private View banner() {
        // Takes the first entry of bannerAds and returns its adView. It fails when no banner is
        // held, so it is only called after initBnAd and a settle.
        return ((AdViewListener) AdManager2.getInstance().bannerAds.get(0)).adView;
    }

    private void initAll() {
        CocosManager.initItAd("it-unit");
        CocosManager.initRwAd("rw-unit");
        CocosManager.initBnAd("bn-unit");
    }

    @Test
    public void initLoadsAndCountsAnswerWaiters() throws Exception {
        // A get issued before any init stays unanswered. The init that follows answers it with num
        // "1", so a request made while nothing is loaded is kept until a load completes.
        CocosManager.getItAdAsync("1");
        settle();
        assertNull(answer("1"));
        initAll();
        settle();
        assertEquals("{\"code\":0,\"data\":{\"num\":\"1\"}}", answer("1").toString());
        assertEquals("1", CocosManager.getItAd());
        assertEquals("1", CocosManager.getRwAd());
        assertEquals("1", CocosManager.getBnAd());
        // With ads already loaded, these answer at once, without a settle.
        CocosManager.getRwAdAsync("2");
        CocosManager.getBnAdAsync("3");
        assertEquals("1", answer("2").getJSONObject("data").getString("num"));
        assertEquals("1", answer("3").getJSONObject("data").getString("num"));
    }

    @Test
    public void fullScreenAdsShowAndReward() throws Exception {
        initAll();
        settle();
        // Each show uses up its single loaded ad, which is why both counts read "0" afterwards.
        CocosManager.showItAdAsync("1");
        CocosManager.showRwAdAsync("2");
        settle();
        assertEquals("{\"code\":0,\"data\":{\"code\":\"0\",\"message\":\"OK\"}}", answer("1").toString());
        assertEquals(0, code("2"));
        assertEquals("0", CocosManager.getItAd());
        assertEquals("0", CocosManager.getRwAd());
        // The analytics events are checked only after the looper runs one more second, so events
        // posted within that delay are counted.
        idleSeconds(1);
        assertTrue(FirebaseAnalytics.eventNames.contains("pp_sdk_interstitialAds"));
        assertTrue(FirebaseAnalytics.eventNames.contains("pp_sdk_rewardedAds"));
        assertTrue(FirebaseAnalytics.eventNames.contains("pp_sdk_ad"));
    }

    @Test
    public void nothingLoadedThenFailedLoadAndRetry() throws Exception {
        // With no init, nothing is loaded. Shows and close answer -8, while hiding a banner that
        // is not shown answers -7.
        CocosManager.showItAdAsync("1");
        CocosManager.showRwAdAsync("2");
        CocosManager.showBnAdAsync("3", "game:bottom:0");
        CocosManager.hideBnAdAsync("4");
        CocosManager.closeBnAdAsync("5");
        settle();
        assertEquals(-8, code("1"));
        assertEquals(-8, code("2"));
        assertEquals(-8, code("3"));
        assertEquals(-7, code("4"));
        assertEquals(-8, code("5"));

        // A failed load is what a show reports, until the reload (12 to 24 s later) succeeds.
        MobileAds.failNextLoad(3);
        // The load started by this init fails with the queued code 3. The show then reports 3
        // instead of -8, and the count stays 0.
        CocosManager.initItAd("it-unit");
        settle();
        CocosManager.showItAdAsync("6");
        settle();
        assertEquals(3, code("6"));
        assertEquals("0", CocosManager.getItAd());
        // Idling the full upper bound of the window makes the check independent of where in the
        // window the retry lands.
        idleSeconds(24);
        assertEquals("1", CocosManager.getItAd());
        CocosManager.showItAdAsync("7");
        settle();
        assertEquals(0, code("7"));
    }

    @Test
    public void reloadsStopAtTheLimitsOfTheSettings() throws Exception {
        initAll();
        // Reloads come every 12 to 40 s: 5 interstitials, 3 rewarded and 2 banners by 160 s.
        idleSeconds(160);
        // The counts stop at 5, 3 and 2, and another 300 s adds nothing, so the loops stay stopped
        // at their limits.
        assertEquals("5", CocosManager.getItAd());
        assertEquals("3", CocosManager.getRwAd());
        assertEquals("2", CocosManager.getBnAd());
        idleSeconds(300);
        assertEquals("5", CocosManager.getItAd());

        // A show restarts the stopped loop 1 s later, which refills to the limit.
        CocosManager.showItAdAsync("1");
        settle();
        assertEquals(0, code("1"));
        // The show uses one ad, taking the count from 5 to 4. One second later the restarted loop
        // has loaded it back to 5.
        assertEquals("4", CocosManager.getItAd());
        idleSeconds(1);
        settle();
        assertEquals("5", CocosManager.getItAd());
    }

    @Test
    public void bannerHiddenThenShownAgainAndClosed() throws Exception {
        CocosManager.initBnAd("bn-unit");
        settle();
        // "game:top:10" gives top-centre gravity with a top margin of 10.
        CocosManager.showBnAdAsync("1", "game:top:10");
        settle();
        assertEquals(0, code("1"));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(10, params.topMargin);

        CocosManager.hideBnAdAsync("2");
        settle();
        assertEquals(0, code("2"));
        // A hidden banner is detached from its parent, so a second hide finds nothing shown and
        // answers -7.
        assertNull(banner().getParent());
        CocosManager.hideBnAdAsync("3");
        settle();
        assertEquals(-7, code("3"));

        // The offset is used by its absolute value: "game:bottom:-5" gives a bottomMargin of 5.
        CocosManager.showBnAdAsync("4", "game:bottom:-5");
        settle();
        assertEquals(0, code("4"));
        assertNotNull(banner().getParent());
        assertEquals(5, ((FrameLayout.LayoutParams) banner().getLayoutParams()).bottomMargin);

        CocosManager.closeBnAdAsync("5");
        settle();
        // Close drops the banner, so the loaded count falls to "0".
        assertEquals(0, code("5"));
        assertEquals("0", CocosManager.getBnAd());
    }

    @Test
    public void loadAdTestSuite() {
        // An empty id list launches the suite with an ad request but sets no request
        // configuration. A non-empty list is passed as one test-device id without splitting, so
        // the comma stays inside the single entry.
        CocosManager.loadAdTestSuite("");
        assertEquals(1, MediationTestSuite.launchCount);
        assertNotNull(MediationTestSuite.adRequest);
        assertNull(MobileAds.requestConfiguration);
        CocosManager.loadAdTestSuite("DEVICE-1,DEVICE-2");
        assertEquals(2, MediationTestSuite.launchCount);
        assertEquals(Collections.singletonList("DEVICE-1,DEVICE-2"), MobileAds.requestConfiguration.testDeviceIds);
    }
}
