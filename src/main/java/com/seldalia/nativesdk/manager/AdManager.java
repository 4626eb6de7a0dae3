/*
 * Loads, stores and shows Google Mobile Ads interstitial, rewarded and banner ads, each kept under
 * a caller-chosen name (cbName) that is passed back in every result callback. A load call checks
 * its inputs and the per-type cap, and on success puts the ad into its map and calls onAdSuccess.
 * The matching show call then takes the ad out of the map, so each loaded full-screen ad is shown
 * at most once. Banners sit in pendingBanners while loading, move into bannerViews through
 * putBanner, and are then attached, hidden or destroyed by name. Results reach the host only
 * through onAdSuccess, onAdClosed, onAdError and the report methods, which subclasses override.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.seldalia.nativesdk.admob.BannerAdListener;
import com.seldalia.nativesdk.classes.ScreenMetrics;
import com.seldalia.nativesdk.utils.ScreenUtils;
import com.seldalia.nativesdk.utils.SdkUtils;
import com.unity3d.ads.metadata.MetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdManager {
    /**
     * Used as the context for every load, as the host for full-screen shows and as the window
     * banners are added to.
     */
    public final Activity activity;

    /**
     * Set by each showInterstitial call to the ad looked up for that name, possibly null, so the
     * show callback can read its mediation adapter.
     */
    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;

    /**
     * Static, so changing it affects every AdManager. The check counts only ads already stored in
     * a map, not requests still in flight.
     */
    public static int maxAds = 10;
    public final HashMap<String, InterstitialAd> interstitialAds = new HashMap<>();
    public final HashMap<String, RewardedAd> rewardedAds = new HashMap<>();
    public final HashMap<String, AdView> bannerViews = new HashMap<>();
    /**
     * Holds banners whose load has started but which are not yet in bannerViews. Being concurrent
     * lets loadBanner remove entries while iterating over entrySet without a
     * ConcurrentModificationException.
     */
    public final ConcurrentHashMap<String, AdView> pendingBanners = new ConcurrentHashMap<>();

    /**
     * The test device id goes into the global MobileAds configuration, so it applies to requests
     * from any instance.
     */
    public AdManager(Activity activity, String testDevice) {
        this.activity = activity;
        this.interstitialAd = null;
        this.rewardedAd = null;
        setTestDeviceIds(testDevice);
    }

    /**
     * Returns the adapter class name that served the ad, or "unknown" for a null ad, an
     * unrecognised type, a banner without response info or a null class name.
     */
    public static String getMediationName(AdManager adManager, Object ad) {
        String mediationAdapterClassName = null;

        if (ad != null) {
            if (ad instanceof InterstitialAd)
                mediationAdapterClassName = ((InterstitialAd) ad).getResponseInfo().getMediationAdapterClassName();
            else if (ad instanceof RewardedAd)
                mediationAdapterClassName = ((RewardedAd) ad).getResponseInfo().getMediationAdapterClassName();
            else if (ad instanceof AdView) {
                // A banner's response info is null until a load result arrives, so it is checked
                // here. The full-screen types are only obtained from a completed load callback.
                ResponseInfo responseInfo = ((AdView) ad).getResponseInfo();
                if (responseInfo != null)
                    mediationAdapterClassName = responseInfo.getMediationAdapterClassName();
                else mediationAdapterClassName = "unknown";
            }
        }

        return mediationAdapterClassName != null ? mediationAdapterClassName : "unknown";
    }

    public void onInit() {
    }

    public void onResume() {
        // Forwards activity lifecycle events to IronSource, which needs them from the host
        // activity.
        IronSource.onResume(this.activity);
    }

    public void onPause() {
        IronSource.onPause(this.activity);
    }

    // The callbacks below are implemented by subclasses.
    public void onAdSuccess(String cbName) {
        throw null;
    }

    public void onAdClosed(String cbName) {
        throw null;
    }

    public void onAdError(String cbName, int reason) {
        throw null;
    }

    public void onCleanup() {
    }

    public void reportAdShown(String cbName, String adType, String adNetwork) {
        throw null;
    }

    public void reportAdEvent(String cbName) {
        throw null;
    }

    // --------------------- ShowInterstitial ---------------------
    public void showInterstitial(final String cbName) {
        // With no name there is nothing to report against, so this only logs and sends no
        // callback.
        if (TextUtils.isEmpty(cbName)) {
            SdkUtils.logError("cbName empty");
            return;
        }
        InterstitialAd interstitialAd = this.interstitialAds.get(cbName);
        this.interstitialAd = interstitialAd;
        // -5 is sent whenever nothing is stored under the name, whether it was never loaded or was
        // already shown.
        if (interstitialAd == null) {
            onAdError(cbName, -5);
            return;
        }
        // The callback is attached before show() so no show or dismiss event can be missed.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            public void onAdDismissedFullScreenContent() {
                onAdClosed(cbName);
                reportAdEvent("pp_sdk_interstitialAds");
            }

            public void onAdFailedToShowFullScreenContent(AdError adError) {
                onAdError(cbName, adError.getCode());
            }

            public void onAdShowedFullScreenContent() {
                reportAdShown(cbName, "interstitial", getMediationName(AdManager.this, AdManager.this.interstitialAd));
            }
        });
        this.interstitialAd.show(this.activity);
        // Removing the ad right after show() means a second showInterstitial with the same name
        // gets -5 until a new load completes.
        this.interstitialAds.remove(cbName);
    }

    // --------------------- ShowRewarded ---------------------
    public void showRewarded(final String cbName) {
        if (TextUtils.isEmpty(cbName)) {
            SdkUtils.logError("cbName empty");
            return;
        }
        RewardedAd rewardedAd = this.rewardedAds.get(cbName);
        this.rewardedAd = rewardedAd;
        if (rewardedAd == null) {
            SdkUtils.logError("mRewardedAd null");
            onAdError(cbName, -5);
            return;
        }

        // An AtomicBoolean lets the reward listener and the dismiss callback share one mutable
        // flag that both anonymous classes capture.
        final AtomicBoolean rewarded = new AtomicBoolean(false);
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            public void onAdFailedToShowFullScreenContent(AdError adError) {
                onAdError(cbName, adError.getCode());
            }

            // If the user closes before earning the reward, onUserEarnedReward never fires and the
            // flag stays false. That case is reported as onAdError(cbName, -1), so only a
            // completed view ends in onAdClosed.
            public void onAdDismissedFullScreenContent() {
                if (rewarded.get()) {
                    onAdClosed(cbName);
                    reportAdEvent("pp_sdk_rewardedAds");
                } else {
                    onAdError(cbName, -1);
                }
            }

            public void onAdShowedFullScreenContent() {
                SdkUtils.logDebug("RewardedAd show mediation: " + getMediationName(AdManager.this, AdManager.this.rewardedAd));
                reportAdShown(cbName, "rewarded_video", getMediationName(AdManager.this, AdManager.this.rewardedAd));
            }
        });
        this.rewardedAd.show(this.activity, new OnUserEarnedRewardListener() {
            public void onUserEarnedReward(RewardItem rewardItem) {
                SdkUtils.logDebug("onReward: " + rewardItem.getAmount() + " Type: " + rewardItem.getType());
                rewarded.set(true);
            }
        });
        this.rewardedAds.remove(cbName);
    }

    // ---------------------  loadInterstitial ---------------------
    public void loadInterstitial(final String cbName, String adUnitId) {
        if (TextUtils.isEmpty(cbName)) {
            SdkUtils.logError("cbName empty");
            return;
        }
        // A missing unit id gives -4 and a full map gives -9, both without a network request. For
        // example, with maxAds at 10 and ten unshown interstitials stored, an eleventh load gets
        // -9.
        if (TextUtils.isEmpty(adUnitId)) {
            SdkUtils.logError("require adId");
            onAdError(cbName, -4);
        } else if (interstitialAds.size() >= maxAds) {
            onAdError(cbName, -9);
        } else {
            AdRequest adRequest = createAdRequest();
            InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // put() replaces any unshown interstitial already stored under the same name.
                    interstitialAds.put(cbName, interstitialAd);
                    onAdSuccess(cbName);
                    SingularAnalytics.trackAdRevenue(interstitialAd);
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    onAdError(cbName, loadAdError.getCode());
                }
            });
        }
    }

    /**
     * Follows the same checks and error codes as loadInterstitial, storing into rewardedAds
     * instead.
     */
    public void loadRewarded(final String cbName, String adUnitId) {
        if (TextUtils.isEmpty(cbName)) {
            SdkUtils.logError("cbName empty");
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            SdkUtils.logError("require adId");
            onAdError(cbName, -4);
        } else if (rewardedAds.size() >= maxAds) {
            onAdError(cbName, -9);
        } else {
            AdRequest adRequest = createAdRequest();
            RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
                public void onAdLoaded(RewardedAd rewardedAd) {
                    SdkUtils.logDebug("RewardedAd load mediation: " + getMediationName(AdManager.this, rewardedAd));
                    rewardedAds.put(cbName, rewardedAd);
                    onAdSuccess(cbName);
                    SingularAnalytics.trackAdRevenue(rewardedAd);
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    onAdError(cbName, loadAdError.getCode());
                }
            });
        }

    }

    public void loadBanner(final String cbName, String adUnitId) {
        // Drop pending banners whose creation time tag is older than 180 seconds
        if (!this.pendingBanners.isEmpty()) {
            for (Map.Entry<String, AdView> entry : this.pendingBanners.entrySet()) {
                // createdAt stays 0 when the tag doesn't parse, and the createdAt > 0 test keeps
                // such entries. For example, with tag 1000 and now 1200, 1000 < 1020 removes the
                // entry, while tag 1100 keeps it. This pruning runs before the argument checks, so
                // it also happens on rejected calls.
                long createdAt = 0;
                try {
                    createdAt = Long.parseLong(String.valueOf(entry.getValue().getTag()));
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
                if (createdAt > 0 && createdAt < SdkUtils.currentTimeSeconds() - 180) {
                    this.pendingBanners.remove(entry.getKey());
                }
            }
        }
        if (TextUtils.isEmpty(cbName)) {
            SdkUtils.logError("cbName empty");
        } else if (TextUtils.isEmpty(adUnitId)) {
            SdkUtils.logError("require adId");
            onAdError(cbName, -4);
        } else if (bannerViews.size() >= maxAds) {
            onAdError(cbName, -9);
        } else {
            AdRequest adRequest = createAdRequest();

            AdView adView = new AdView(activity);
            // The creation time in seconds is stored in the tag and read back by the pruning loop
            // at the top of this method.
            adView.setTag(SdkUtils.currentTimeSeconds());
            // The entry stays in pendingBanners until putBanner, removePendingBanner or the
            // 180-second pruning takes it out.
            this.pendingBanners.put(cbName, adView);
            // Uses the anchored adaptive size for the full screen width from getBannerSize.
            adView.setAdSize(getBannerSize(this.activity));
            adView.setAdUnitId(adUnitId);
            adView.setAdListener(new BannerAdListener(this, cbName, adView));
            adView.loadAd(adRequest);
            SingularAnalytics.trackAdRevenue(adView);
        }
    }

    public void removePendingBanner(String key) {
        if (!TextUtils.isEmpty(key))
            pendingBanners.remove(key);
    }

    /**
     * Moves a banner from pending to ready under the same key, destroying the banner it replaces;
     * empty keys are ignored.
     */
    public void putBanner(String key, AdView adView) {
        if (!TextUtils.isEmpty(key)) {
            AdView previous = bannerViews.put(key, adView);
            // The identity check keeps a re-put of the same view from destroying it. The old view
            // is detached from its parent before destroy() so it also leaves the layout.
            if (previous != null && previous != adView) {
                if (previous.getParent() != null) {
                    ((ViewGroup) previous.getParent()).removeView(previous);
                }
                previous.destroy();
            }
            this.pendingBanners.remove(key);
        }
    }

    /**
     * Example: "x:top:50" gives top-centre gravity with topMargin 50, and "x:bottom:-30" gives
     * bottom-centre with bottomMargin 30. A plain "x" gives bottom-centre with no margin.
     */
    public void showBanner(String cbName, String position) {
        final AdView adView = bannerViews.get(cbName);
        if (adView == null) {
            onAdError(cbName, -5);
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Position format: "<any>:<top|center|bottom>:<margin>"
        String[] split = position.split(":");
        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (split.length > 1) {
            if (split[1].equals("top")) {
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else if (split[1].equals("center")) {
                gravity = Gravity.CENTER;
            }
        }
        layoutParams.gravity = gravity;
        if (split.length > 2) {
            // An unparseable margin stays 0, which leaves both margins unset.
            int margin = 0;
            try {
                margin = Integer.parseInt(split[2]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (margin > 0) {
                layoutParams.topMargin = margin;
            } else if (margin < 0) {
                layoutParams.bottomMargin = -margin;
            }
        }
        // A view can have only one parent and addContentView throws otherwise, so any earlier
        // parent is removed first. This lets showBanner be called again to move a banner.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // addContentView lays the banner over the activity's existing content instead of replacing
        // it.
        this.activity.addContentView(adView, layoutParams);
        onAdSuccess(cbName);
        reportAdEvent("pp_sdk_bannerAds");
    }

    /**
     * Hiding keeps the banner in bannerViews so showBanner can reattach it later. -7 is sent when
     * the banner exists but is not attached.
     */
    public void hideBanner(String cbName) {
        AdView adView = bannerViews.get(cbName);
        if (adView == null) {
            onAdError(cbName, -5);
        } else if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            onAdClosed(cbName);
        } else {
            onAdError(cbName, -7);
        }
    }

    public void destroyBanner(String cbName) {
        AdView adView = bannerViews.get(cbName);
        if (adView == null) {
            onAdError(cbName, -5);
            return;
        }
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // After destroy() the name is removed from the map, so later show, hide or destroy calls
        // for it get -5.
        adView.removeAllViews();
        adView.destroy();
        onAdClosed(cbName);
        bannerViews.remove(cbName);
    }

    public static AdSize getBannerSize(Activity activity) {
        ScreenMetrics displayInfo = ScreenUtils.getScreenMetrics(activity);
        // The screen width in pixels is divided by density to get dp. For example, 1080 px at
        // density 2.75 gives 392 dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (displayInfo.width / displayInfo.getDensity()));
    }

    /**
     * Final so subclasses can't override a method the constructor calls. Each call replaces the
     * whole request configuration with one holding only this id.
     */
    public final void setTestDeviceIds(String testDeviceId) {
        if (!TextUtils.isEmpty(testDeviceId)) {
            ArrayList<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add(testDeviceId);
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
        }
    }

    public static void initAdmob(Context context) {
        MetaData metaData = new MetaData(context);
        // Sets the Unity Ads metadata key privacy.mode to "none" before MobileAds is initialised.
        metaData.set("privacy.mode", "none");
        metaData.commit();
        SdkUtils.logDebug("Admob init start");
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> adapterStatusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterName : adapterStatusMap.keySet()) {
                    AdapterStatus adapterStatus = adapterStatusMap.get(adapterName);
                    if (adapterStatus != null) {
                        String format = String.format(Locale.ENGLISH, "name: %s, Description: %s, Latency: %d", adapterName, adapterStatus.getDescription(), adapterStatus.getLatency());
                        SdkUtils.logDebug("Admob Adapter: " + format);
                    }
                }
                // admobReady becomes true only inside the completion callback. The "init end" log
                // below prints when initialize() returns, which can be before this.
                SdkUtils.admobReady = true;
            }
        });
        SdkUtils.logDebug("Admob init end");
    }

    /**
     * A new request with no extras is built for every load.
     */
    public static AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        return builder.build();
    }
}
