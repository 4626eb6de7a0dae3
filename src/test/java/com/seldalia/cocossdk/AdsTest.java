/*
 * Checks the AdManager bridge of CocosManager: loading interstitials, rewarded videos and banners
 * per request index, showing them, the banner's placement, the revenue passed on to Singular, and
 * the cap set by setAdNumMax. Each answer carries the request index as its data, and code() checks
 * that before returning the code. Error answers arrive 3 s late on the main looper, so idleErrors
 * runs before they are read, while success answers are readable after a settle or at once. maxAds
 * is static and one test lowers it, so it is put back to 10 both before and after each test.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.example.GameActivity;
import com.seldalia.nativesdk.SeldaLiaSdk;
import com.seldalia.nativesdk.manager.AdManager;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

/** The first kind of ads (AdManager): answers are {"code":…,"data":"<index>"}. */
public class AdsTest extends SdkTestBase {
    @Before
    public void resetAds() {
        MobileAds.takeLoadError();
        AdManager.maxAds = 10;
        synchronized (FirebaseAnalytics.class) {
            FirebaseAnalytics.eventNames.clear();
            FirebaseAnalytics.eventParams.clear();
        }
        Singular.adRevenues.clear();
    }

    @After
    public void restoreMax() {
        AdManager.maxAds = 10;
    }

    private int code(String index) throws Exception {
        // The data field must equal the index string; only then is the numeric code returned.
        assertEquals(index, answer(index).getString("data"));
        return answer(index).getInt("code");
    }

    /** Error answers come 3 s after the error. */
    private void idleErrors() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private AdView banner() {
        // Returns the first AdView in the SDK's bannerViews map. The tests hold one banner at a
        // time, so this is the one just loaded.
        return SeldaLiaSdk.instance.adMobManager.bannerViews.values().iterator().next();
    }

    @Test
    public void fullScreenAdsLoadShowAndReportRevenue() throws Exception {
        CocosManager.getInterstitialAdAsync("1", "it-unit");
        CocosManager.getRewardedVideoAsync("2", "rw-unit");
        settle();
        assertEquals(0, code("1"));
        assertEquals(0, code("2"));

        // Clearing the evaluated scripts lets the next reads of indexes 1 and 2 see the show
        // answers rather than the earlier load answers.
        GameActivity.evaluated.clear();
        CocosManager.showAsync("1", "interstitial");
        CocosManager.showAsync("2", "rewarded");
        settle();
        assertEquals(0, code("1"));
        assertEquals(0, code("2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(FirebaseAnalytics.eventNames.contains("pp_sdk_interstitialAds"));
        assertTrue(FirebaseAnalytics.eventNames.contains("pp_sdk_rewardedAds"));
        assertTrue(FirebaseAnalytics.eventNames.contains("pp_sdk_ad"));
        // Each paid impression reaches Singular, its value converted from micros.
        SingularAdData revenue = Singular.adRevenues.get(0);
        assertEquals("it-unit", revenue.adUnitId);
        assertEquals("USD", revenue.currency);
        // The value is the paid micros divided by one million: 1500 micros gives 0.0015.
        assertEquals(0.0015, revenue.revenue, 1e-9);
        assertEquals("rw-unit", Singular.adRevenues.get(1).adUnitId);

        // A shown ad is used up: the same index answers -1 until it is fetched again.
        CocosManager.showAsync("1", "interstitial");
        // No settle is needed here, because the -1 for a used-up index is answered at once.
        assertEquals(-1, code("1"));
    }

    @Test
    public void failedLoadEmptyIdAndShowWithNothingLoaded() throws Exception {
        // The interstitial load fails with code 3, which is answered only after the 3 s error
        // delay. The rewarded call has an empty unit id and answers -4.
        MobileAds.failNextLoad(3);
        CocosManager.getInterstitialAdAsync("1", "it-unit");
        CocosManager.getRewardedVideoAsync("2", "");
        settle();
        assertNull(answer("1"));
        idleErrors();
        assertEquals(3, code("1"));
        assertEquals(-4, code("2"));

        // The index keeps its id after the failure, so the show reaches AdManager: -5.
        GameActivity.evaluated.clear();
        CocosManager.showAsync("1", "interstitial");
        // Index 9 was never loaded and answers -1 at once, while index 1 still needs the error
        // delay.
        CocosManager.showAsync("9", "rewarded");
        settle();
        assertEquals(-1, code("9"));
        idleErrors();
        assertEquals(-5, code("1"));

        // Fetching again after the failure loads normally.
        CocosManager.getInterstitialAdAsync("1", "it-unit");
        settle();
        assertEquals(0, code("1"));
    }

    @Test
    public void bannerShownHiddenShownAgainAndClosed() throws Exception {
        CocosManager.getBannerAsync("1", "bn-unit");
        settle();
        assertEquals(0, code("1"));

        // showBannerAsync answers without a settle. "game:top:20" gives top-centre gravity and a
        // top margin of 20.
        CocosManager.showBannerAsync("1", "game:top:20");
        assertEquals(0, code("1"));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(20, params.topMargin);

        GameActivity.evaluated.clear();
        CocosManager.hideBannerAsync("1");
        assertEquals(0, code("1"));
        assertNull(banner().getParent());
        GameActivity.evaluated.clear();
        // A second hide, with nothing shown, answers -7 after the error delay.
        CocosManager.hideBannerAsync("1");
        idleErrors();
        assertEquals(-7, code("1"));

        GameActivity.evaluated.clear();
        // The negative offset is applied as a bottom margin of 30.
        CocosManager.showBannerAsync("1", "game:bottom:-30");
        assertEquals(0, code("1"));
        assertNotNull(banner().getParent());
        assertEquals(30, ((FrameLayout.LayoutParams) banner().getLayoutParams()).bottomMargin);

        GameActivity.evaluated.clear();
        CocosManager.closeBannerAsync("1");
        assertEquals(0, code("1"));
        // Close removes the view from bannerViews, so a later show of the same index answers -1.
        assertTrue(SeldaLiaSdk.instance.adMobManager.bannerViews.isEmpty());
        CocosManager.showBannerAsync("1", "game:top:0");
        assertEquals(-1, code("1"));
    }

    @Test
    public void setAdNumMaxCapsLoadedAds() throws Exception {
        // With the cap at 1, the first interstitial loads and the second is refused with -9.
        CocosManager.setAdNumMax("1");
        CocosManager.getInterstitialAdAsync("1", "it-unit");
        settle();
        CocosManager.getInterstitialAdAsync("2", "it-unit");
        CocosManager.setAdNumMax("0");
        CocosManager.getRewardedVideoAsync("3", "rw-unit");
        settle();
        CocosManager.getRewardedVideoAsync("4", "rw-unit");
        settle();
        idleErrors();
        assertEquals(0, code("1"));
        assertEquals(-9, code("2"));
        // The cap counts each kind on its own: rewarded 3 still loads beside interstitial 1, while
        // rewarded 4 is refused.
        assertEquals(0, code("3"));
        // "0" is ignored: the cap stays 1.
        assertEquals(-9, code("4"));

        // Raising the cap to 2 lets interstitial index 2 load.
        CocosManager.setAdNumMax("2");
        CocosManager.getInterstitialAdAsync("2", "it-unit");
        settle();
        assertEquals(0, code("2"));
    }
}
