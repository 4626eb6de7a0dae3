/*
 * Keeps per-format queues of preloaded AdMob interstitial, rewarded and banner ads, and serves
 * them to callers through result callbacks. Each initX stores an AdConfig and posts loadX, which
 * starts one ad request and then posts itself again after a random delay, so the loop keeps
 * refilling its queue until the queue reaches its limit or no config exists. The load callbacks
 * append finished ads to the queue, notify any registered CountCallback waiters and report an
 * event to eventListener. The show, close and scheduleReloads calls restart a stopped loop through
 * postAfterCooldown, which reads the xLoadTime field each load pass writes.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.seldalia.nativesdk.admobext.AdViewListener;
import com.seldalia.nativesdk.admobext.InterstitialContentCallback;
import com.seldalia.nativesdk.admobext.InterstitialHolder;
import com.seldalia.nativesdk.admobext.InterstitialLoadCallback;
import com.seldalia.nativesdk.admobext.RewardedHolder;
import com.seldalia.nativesdk.admobext.RewardedLoadCallback;
import com.seldalia.nativesdk.admobext.exts.AdConfig;
import com.seldalia.nativesdk.admobext.exts.AdEvent;
import com.seldalia.nativesdk.admobext.exts.AdResult;
import com.seldalia.nativesdk.admobext.exts.AdResultCallback;
import com.seldalia.nativesdk.admobext.exts.EventCallback;
import com.seldalia.nativesdk.interfaces.AdEventCallback;
import com.seldalia.nativesdk.interfaces.CountCallback;
import com.seldalia.nativesdk.StringBuilderFactory;
import com.seldalia.nativesdk.lib.MediationNames;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager2 {

    /**
     * Set once by getInstance through double-checked locking; volatile makes the fully built
     * object visible to threads that skip the lock.
     */
    public static volatile AdManager2 instance;

    /**
     * Every load pass and restart is posted here, so the load loops run on the main looper.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String adEventName = "pp_sdk_ad";

    /**
     * Upper bounds on completed ads held in each queue; loadX checks only the queue size, not the
     * pending maps, so requests already in flight are not counted.
     */
    public static int interstitialLimit = 5;
    public static int rewardedLimit = 3;
    public static int bannerLimit = 2;

    /**
     * When null, reportMediation, sendAdEvent and logEventDelayed send nothing.
     */
    public EventCallback eventListener;

    public boolean interstitialInitialized = false;
    public AdResult interstitialError = null;
    /**
     * In-flight interstitial requests keyed by holder hashCode; the load callback removes its
     * entry, and loadInterstitial drops entries whose creationTime is more than 180 seconds old.
     */
    public final ConcurrentHashMap pendingInterstitials = new ConcurrentHashMap<>();
    /**
     * FIFO queue of loaded InterstitialHolder objects: onInterstitialLoaded appends,
     * showInterstitial takes from index 0.
     */
    public final ArrayList interstitialAds = new ArrayList<>();
    /**
     * CountCallback objects that receive the queue size on the next successful load and are then
     * discarded.
     */
    public final ArrayList interstitialWaiters = new ArrayList<>();

    public AdConfig interstitialConfig = null;
    /**
     * Time of the last load pass, -1 once the loop has stopped, or 0 before any pass;
     * postAfterCooldown decides from this whether to restart the loop.
     */
    public long interstitialLoadTime = 0;
    /**
     * Holder being shown; onInterstitialShown reads this field rather than a captured holder, so
     * it refers to the most recent showInterstitial call.
     */
    public InterstitialHolder currentInterstitial = null;

    public boolean rewardedInitialized = false;
    public AdResult rewardedError = null;
    public final ConcurrentHashMap pendingRewarded = new ConcurrentHashMap<>();
    public final ArrayList rewardedAds = new ArrayList<>();
    public final ArrayList rewardedWaiters = new ArrayList<>();
    public AdConfig rewardedConfig = null;
    public long rewardedLoadTime = 0;
    public RewardedHolder currentRewarded = null;

    public boolean bannerInitialized = false;
    public AdResult bannerError = null;
    public AdConfig bannerConfig;
    public final ConcurrentHashMap pendingBanners = new ConcurrentHashMap<>();
    public final ArrayList bannerAds = new ArrayList<>();
    public final ArrayList bannerWaiters = new ArrayList<>();
    public long bannerLoadTime = 0;

    public static AdManager2 getInstance() {
        if (instance == null) {
            synchronized (AdManager2.class) {
                if (instance == null) {
                    instance = new AdManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a delay of delay to 2 × delay seconds in milliseconds, because the random extra is
     * drawn from 0..delay inclusive; for example, delay 12 with extra 5 gives (12 + 5) × 1000 =
     * 17000 ms. A delay of 0 always gives 0.
     */
    public static int randomDelayMillis(int delay) {
        int extra = new Random().nextInt(delay + 1);
        return (delay + extra) * 1000;
    }

    /**
     * Runs one second after logEventDelayed posts it and sends the event name with null data;
     * eventListener is checked only when the post is made.
     */
    private void logEvent(String event) {
        eventListener.onEvent(event, null);
    }

    public final void logEventDelayed(final String event) {
        if (eventListener != null) {
            SdkUtils.getMainHandler().postDelayed(() -> logEvent(event), 1000);
        }
    }

    /**
     * Sends adEventName with JSON whose type is "mediation", whose mediation field is the
     * normalized adapter name and whose code is 0.
     */
    public final void reportMediation(String adapterName, String adType) {
        if (eventListener != null) {
            String mediationName = MediationNames.normalize(adapterName, adType);
            eventListener.onEvent(adEventName, buildEventJson("mediation", mediationName, 0));
        }
    }

    /**
     * For example, sendAdEvent(3, "it") sends {"type":"it","mediation":"none","code":"3"}.
     */
    public final void sendAdEvent(int code, String adType) {
        if (eventListener != null) {
            eventListener.onEvent(adEventName, buildEventJson(adType, "none", code));
        }
    }

    /**
     * Restarts each initialized load loop that has stopped or gone quiet; loops that are running
     * are left alone by postAfterCooldown.
     */
    public final void scheduleReloads() {
        if (interstitialInitialized) {
            postAfterCooldown(interstitialLoadTime, this::loadInterstitial);
        }
        if (rewardedInitialized) {
            postAfterCooldown(rewardedLoadTime, this::loadRewarded);
        }
        if (bannerInitialized) {
            postAfterCooldown(bannerLoadTime, this::loadBanner);
        }
    }

    public final String buildEventJson(String type, String mediation, int code) {
        JSONObject result = new JSONObject();
        try {
            result.put("type", type);
            result.put("mediation", mediation);
            // The code is written as a string, not a number, so consumers see "0" rather than 0.
            result.put("code", String.valueOf(code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Only the first valid call takes effect: later calls return early, so the first ad unit id
     * stays in use.
     */
    public final void initInterstitial(Context context, String adId) {
        if (interstitialInitialized) {
            SdkUtils.logDebug("it ad has init");
            return;
        }
        if (context == null) {
            SdkUtils.logDebug("it ad context is null");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            SdkUtils.logDebug("it adId is empty");
            return;
        }
        interstitialConfig = new AdConfig(context, adId);
        // The first pass is posted rather than run directly, so it runs after this method returns
        // and after the flag below is set.
        mainHandler.post(this::loadInterstitial);
        interstitialInitialized = true;
    }

    /**
     * Runs for both outcomes and reads result.getMessage() first, so result must be non-null even
     * on success. The load event is reported and the pending entry is removed in either case.
     */
    private void onInterstitialLoaded(InterstitialHolder holder, AdEvent event, AdResult result) {
        SdkUtils.logDebug("InterstitialAd load: " + event + " error:" + result.getMessage());
        switch (event) {
            case ON_LOADED:
                interstitialError = null;
                interstitialAds.add(holder);
                // Each waiter is told the new queue size once; clearing the list keeps a waiter
                // from firing on later loads.
                if (interstitialWaiters.size() > 0) {
                    for (Object w : interstitialWaiters) {
                        ((CountCallback) w).onCount(interstitialAds.size());
                    }
                    interstitialWaiters.clear();
                }
                // Attaches the Singular revenue listener to the freshly loaded ad.
                SingularAnalytics.trackAdRevenue(holder.interstitialAd);
                break;
            case ON_FAILED:
                interstitialError = result;
                break;
        }
        sendAdEvent(result.getCode(), "it");
        pendingInterstitials.remove(holder.hashCode());
    }

    public final void loadInterstitial() {
        // Prunes stale in-flight entries before anything else, so they are dropped on every pass,
        // even one that then stops.
        if (!pendingInterstitials.isEmpty()) {
            long expireTime = SdkUtils.currentTimeSeconds() - 180;
            Iterator iterator = pendingInterstitials.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry item = (Map.Entry) iterator.next();
                boolean remove = ((InterstitialHolder) item.getValue()).creationTime < expireTime;
                if (remove) {
                    iterator.remove();
                }
            }
        }
        if (interstitialConfig == null) {
            SdkUtils.logDebug("InterstitialAdContext is null, may be not init.");
            interstitialLoadTime = -1;
            return;
        }
        // Setting -1 here ends the loop, because nothing is reposted; a later postAfterCooldown
        // sees -1 and schedules a fresh pass.
        if (interstitialAds.size() >= interstitialLimit) {
            SdkUtils.logDebug(StringBuilderFactory.create("InterstitialAdList size is reach limit: ").append(interstitialLimit).toString());
            interstitialLoadTime = -1;
            return;
        }
        // Written before the request so postAfterCooldown sees a running loop and does not start a
        // second one.
        interstitialLoadTime = SdkUtils.currentTimeSeconds();
        InterstitialHolder holder = new InterstitialHolder();
        // Registered before the load starts so the callback's remove always finds it, even if the
        // callback arrives quickly.
        pendingInterstitials.put(holder.hashCode(), holder);

        Context context = interstitialConfig.context;
        String adId = interstitialConfig.unitId;

        // Captures this pass's holder, so concurrent requests each report back with their own
        // holder.
        AdResultCallback callback = (event, result) -> onInterstitialLoaded(holder, event, result);

        InterstitialAd.load(
                context,
                adId,
                AdManager.createAdRequest(),
                new InterstitialLoadCallback(holder, callback)
        );

        // The next pass is posted whether or not this request has finished, 12 to 24 seconds
        // later, so requests can overlap.
        int delay = randomDelayMillis(12);
        SdkUtils.logDebug("autoLoadInterstitialAd delay: " + delay);
        mainHandler.postDelayed(this::loadInterstitial, delay);
    }

    /**
     * Translates full-screen events into the caller's boolean result: success is reported only on
     * close, and only if the holder's shown flag is set by then; a close without it reports code
     * -1.
     */
    private void onInterstitialShown(AdEventCallback callback, AdEvent event, AdResult result) {
        switch (event) {
            case ON_OPENED:
                InterstitialAd interstitialAd = currentInterstitial.interstitialAd;
                reportMediation(interstitialAd != null ? interstitialAd.getResponseInfo().getMediationAdapterClassName() : null, "it");
                break;
            case ON_CLOSED:
                if (currentInterstitial.shown) {
                    callback.onResult(true, result);
                    logEventDelayed("pp_sdk_interstitialAds");
                } else {
                    callback.onResult(false, AdResult.fromCode(-1));
                }
                break;
            case ON_FAILED:
                callback.onResult(false, result);
                break;
        }
    }

    /**
     * Before anything else, tries to restart the load loop so the queue refills after this ad is
     * consumed.
     */
    public final void showInterstitial(Activity activity, AdEventCallback callback) {
        if (interstitialInitialized) {
            postAfterCooldown(interstitialLoadTime, this::loadInterstitial);
        }
        // With an empty queue the caller gets the last load error, or code -8 if no load has
        // failed since the last success.
        if (interstitialAds.size() == 0) {
            AdResult result = interstitialError;
            if (result == null) {
                result = AdResult.fromCode(-8);
            }
            callback.onResult(false, result);
            return;
        }
        // The holder leaves the queue before it is shown, so a failed show does not return it.
        currentInterstitial = (InterstitialHolder) interstitialAds.remove(0);
        AdResultCallback resultCallback = (event, result) -> onInterstitialShown(callback, event, result);
        // A holder without an ad object is reported through the same callback path as a show
        // failure, with code -6.
        if (currentInterstitial.interstitialAd == null) {
            resultCallback.onResult(AdEvent.ON_FAILED, AdResult.fromCode(-6));
            return;
        }
        currentInterstitial.interstitialAd.setFullScreenContentCallback(new InterstitialContentCallback(currentInterstitial, resultCallback));
        currentInterstitial.interstitialAd.show(activity);
    }

    /**
     * Mirrors initInterstitial for rewarded ads, including ignoring every call after the first
     * valid one.
     */
    public final void initRewarded(Context context, String adId) {
        if (rewardedInitialized) {
            return;
        }
        if (context == null) {
            SdkUtils.logDebug("context is null");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            SdkUtils.logDebug("adId is empty");
            return;
        }
        rewardedConfig = new AdConfig(context, adId);
        mainHandler.post(this::loadRewarded);
        rewardedInitialized = true;
    }

    /**
     * Same flow as onInterstitialLoaded for the rewarded queue, reporting with type "rw".
     */
    private void onRewardedLoaded(RewardedHolder holder, AdEvent event, AdResult result) {
        SdkUtils.logDebug("RewardedAd load: " + event + " error:" + result.getMessage());
        switch (event) {
            case ON_LOADED:
                rewardedError = null;
                rewardedAds.add(holder);
                if (rewardedWaiters.size() > 0) {
                    for (Object w : rewardedWaiters) {
                        ((CountCallback) w).onCount(rewardedAds.size());
                    }
                    rewardedWaiters.clear();
                }
                SingularAnalytics.trackAdRevenue(holder.rewardedAd);
                break;
            case ON_FAILED:
                rewardedError = result;
                break;
        }
        sendAdEvent(result.getCode(), "rw");
        pendingRewarded.remove(holder.hashCode());
        SdkUtils.logDebug("load remove "+holder.hashCode());
    }

    /**
     * Same loop as loadInterstitial: prune stale pending entries, stop with -1 when unconfigured
     * or full, otherwise request one ad and repost in 15 to 30 seconds.
     */
    public final void loadRewarded() {
        if (!pendingRewarded.isEmpty()) {
            long expireTime = SdkUtils.currentTimeSeconds() - 180;
            Iterator iterator = pendingRewarded.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry item = (Map.Entry) iterator.next();
                boolean remove = ((RewardedHolder) item.getValue()).creationTime < expireTime;
                if (remove) {
                    iterator.remove();
                    SdkUtils.logDebug("load remove "+item.getKey());
                }
            }
        }
        if (rewardedConfig == null) {
            SdkUtils.logDebug("RewardedAdContext is null");
            rewardedLoadTime = -1;
            return;
        }
        if (rewardedAds.size() >= rewardedLimit) {
            SdkUtils.logDebug(StringBuilderFactory.create("RewardedAdList size is reach limit: ").append(rewardedLimit).toString());
            rewardedLoadTime = -1;
            return;
        }
        rewardedLoadTime = SdkUtils.currentTimeSeconds();
        RewardedHolder holder = new RewardedHolder();
        SdkUtils.logDebug(StringBuilderFactory.create("load ").append(holder.hashCode()).toString());
        pendingRewarded.put(holder.hashCode(), holder);

        Context context = rewardedConfig.context;
        String adId = rewardedConfig.unitId;

        AdResultCallback callback = (event, result) -> onRewardedLoaded(holder, event, result);

        RewardedAd.load(
                context,
                adId,
                AdManager.createAdRequest(),
                new RewardedLoadCallback(holder, callback)
        );

        int delay = randomDelayMillis(15);
        SdkUtils.logDebug("autoLoadRewardedAd delay: " + delay);
        mainHandler.postDelayed(this::loadRewarded, delay);
    }

    /**
     * Reports success on close only if the holder's rewarded flag is set, so closing without it
     * yields code -1.
     */
    private void onRewardedEvent(AdEventCallback callback, AdEvent event, AdResult result) {
        switch (event) {
            case ON_OPENED:
                reportMediation(currentRewarded.getMediationAdapterName(), "rw");
                break;
            case ON_CLOSED:
                if (currentRewarded.rewarded) {
                    callback.onResult(true, result);
                    logEventDelayed("pp_sdk_rewardedAds");
                } else {
                    callback.onResult(false, AdResult.fromCode(-1));
                }
                break;
            case ON_FAILED:
                callback.onResult(false, result);
                break;
        }
    }

    /**
     * Takes the oldest rewarded ad, or reports the last error or -8 when none is queued; the
     * holder's own show method wires the callback.
     */
    public final void showRewarded(Activity activity, AdEventCallback callback) {
        if (rewardedInitialized) {
            postAfterCooldown(rewardedLoadTime, this::loadRewarded);
        }
        if (rewardedAds.size() == 0) {
            AdResult result = rewardedError;
            if (result == null) {
                result = AdResult.fromCode(-8);
            }
            callback.onResult(false, result);
            return;
        }
        currentRewarded = (RewardedHolder) rewardedAds.remove(0);
        SdkUtils.logDebug(StringBuilderFactory.create("PPRewardedAd show hash: ").append(currentRewarded.hashCode()).toString());
        currentRewarded.show(activity, (event, result) -> onRewardedEvent(callback, event, result));
    }

    /**
     * Mirrors initInterstitial for banners.
     */
    public final void initBanner(Context context, String adId) {
        if (bannerInitialized) {
            return;
        }
        if (context == null) {
            SdkUtils.logDebug("context is null");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            SdkUtils.logDebug("adId is empty");
            return;
        }
        bannerConfig = new AdConfig(context, adId);
        mainHandler.post(this::loadBanner);
        bannerInitialized = true;
    }

    /**
     * Each pass builds a new AdView and keeps it in an AdViewListener, which serves as the pending
     * entry, the load callback target and later the queue element.
     */
    public final void loadBanner() {
        if (!pendingBanners.isEmpty()) {
            long expireTime = SdkUtils.currentTimeSeconds() - 180;
            Iterator iterator = pendingBanners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry item = (Map.Entry) iterator.next();
                boolean remove = ((AdViewListener) item.getValue()).creationTime < expireTime;
                if (remove) {
                    iterator.remove();
                }
            }
        }
        if (bannerConfig == null) {
            SdkUtils.logDebug("BannerAdContext is null");
            bannerLoadTime = -1;
            return;
        }
        if (bannerAds.size() >= bannerLimit) {
            SdkUtils.logDebug(StringBuilderFactory.create("BannerAdList size is reach limit: ").append(bannerLimit).toString());
            bannerLoadTime = -1;
            return;
        }
        bannerLoadTime = SdkUtils.currentTimeSeconds();
        AdViewListener adListener = new AdViewListener();
        pendingBanners.put(adListener.hashCode(), adListener);

        Context context = bannerConfig.context;
        String adId = bannerConfig.unitId;

        // The callback is set before loadAd so no load event can arrive while it is still unset.
        adListener.callback = (adEvent, result) -> onBannerLoaded(adListener, adEvent, result);

        AdView adView = new AdView(context);
        adListener.adView = adView;
        // An Activity context gets the size from AdManager.getBannerSize; any other context falls
        // back to the fixed BANNER size.
        if (context instanceof Activity) {
            adView.setAdSize(AdManager.getBannerSize((Activity) context));
        } else {
            adView.setAdSize(AdSize.BANNER);
        }
        adListener.adView.setAdUnitId(adId);
        adListener.adView.setAdListener(adListener);
        adListener.adView.loadAd(AdManager.createAdRequest());

        // Banner passes repeat every 20 to 40 seconds.
        int delay = randomDelayMillis(20);
        SdkUtils.logDebug("autoLoadBannerAd delay: " + delay);
        mainHandler.postDelayed(this::loadBanner, delay);
    }

    /**
     * Same flow as onInterstitialLoaded for banners, reporting with type "BN"; the AdView is what
     * gets revenue tracking.
     */
    private void onBannerLoaded(AdViewListener listener, AdEvent event, AdResult result) {
        SdkUtils.logDebug("BannerAd load: " + event + " error:" + result.getMessage());
        switch (event) {
            case ON_LOADED:
                bannerError = null;
                bannerAds.add(listener);
                if (bannerWaiters.size() > 0) {
                    for (Object w : bannerWaiters) {
                        ((CountCallback) w).onCount(bannerAds.size());
                    }
                    bannerWaiters.clear();
                }
                SingularAnalytics.trackAdRevenue(listener.adView);
                break;
            case ON_FAILED:
                bannerError = result;
                break;
        }
        sendAdEvent(result.getCode(), "BN");
        pendingBanners.remove(listener.hashCode());
    }

    /**
     * ON_OPENED here comes from showBanner itself once the view is added, not from the ad SDK; the
     * caller is told of success before mediation is reported.
     */
    private void onBannerShown(AdEventCallback callback, AdViewListener listener, AdEvent event, AdResult result) {
        switch (event) {
            case ON_OPENED:
                callback.onResult(true, result);
                BaseAdView adView = listener.adView;
                reportMediation((adView != null && adView.getResponseInfo() != null ? listener.adView.getResponseInfo().getMediationAdapterClassName() : null), "BN");
                logEventDelayed("pp_sdk_bannerAds");
                break;
            case ON_FAILED:
                callback.onResult(false, result);
                break;
        }
    }

    /**
     * Shows the oldest loaded banner without removing it from the queue, so repeated calls
     * re-place the same view until closeBanner consumes it.
     */
    public final void showBanner(Activity activity, String anchor, AdEventCallback callback) {
        if (bannerAds.size() == 0) {
            AdResult result = bannerError;
            if (result == null) {
                result = AdResult.fromCode(-8);
            }
            callback.onResult(false, result);
            return;
        }
        AdViewListener listener = (AdViewListener) bannerAds.get(0);
        AdResultCallback resultCallback = (event, resultMsg) -> onBannerShown(callback, listener, event, resultMsg);

        if (listener.adView == null) {
            resultCallback.onResult(AdEvent.ON_FAILED, AdResult.fromCode(-6));
            return;
        }
        if (!SdkUtils.isActivityAlive(activity)) {
            resultCallback.onResult(AdEvent.ON_FAILED, AdResult.fromCode(-7));
            return;
        }
        // A null or empty anchor becomes "", which splits to a single element and so keeps the
        // default bottom-centre placement with no margin.
        String location = "";
        if (!TextUtils.isEmpty(anchor)) {
            location = anchor;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // anchor format: "<any>:<top|center|bottom>:<margin>", positive margin from top, negative from bottom
        String[] splitStr = location.split(":");
        // Examples: "a:top:50" gives TOP|CENTER_HORIZONTAL with topMargin 50; "a:bottom:-30" keeps
        // bottom gravity with bottomMargin 30; "a:center" gives CENTER. The margin sign is read
        // apart from the gravity, so "a:top:-20" sets a bottom margin.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        int margin = 0;
        if (splitStr.length > 1) {
            if (splitStr[1].equals("top")) {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else if (splitStr[1].equals("center")) {
                params.gravity = Gravity.CENTER;
            }
        }
        // A non-numeric margin throws NumberFormatException, which is caught so the margin stays
        // 0.
        try {
            if (splitStr.length > 2) {
                margin = Integer.parseInt(splitStr[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (margin > 0) {
            params.topMargin = margin;
        } else if (margin < 0) {
            params.bottomMargin = -margin;
        }

        // A view can have only one parent, so it is detached from any earlier container before
        // being added to this activity.
        if (listener.adView.getParent() != null) {
            ((ViewGroup) listener.adView.getParent()).removeView(listener.adView);
        }
        activity.addContentView(listener.adView, params);

        resultCallback.onResult(AdEvent.ON_OPENED, AdResult.success());
    }

    private void onBannerClosed(AdEventCallback callback, AdViewListener listener, AdEvent event, AdResult result) {
        switch (event) {
            case ON_CLOSED:
                callback.onResult(true, result);
                break;
            case ON_FAILED:
                callback.onResult(false, result);
                break;
        }
    }

    /**
     * Consumes the oldest banner for good: it is removed from the queue and destroyed, so it
     * cannot be shown again, and the load loop is asked to restart.
     */
    public final void closeBanner(AdEventCallback callback) {
        if (bannerInitialized) {
            postAfterCooldown(bannerLoadTime, this::loadBanner);
        }
        if (bannerAds.size() == 0) {
            AdResult result = bannerError;
            if (result == null) {
                result = AdResult.fromCode(-8);
            }
            callback.onResult(false, result);
            return;
        }
        AdViewListener listener = (AdViewListener) bannerAds.remove(0);
        AdResultCallback resultCallback = (event, resultMsg) -> onBannerClosed(callback, listener, event, resultMsg);
        if (listener.adView == null) {
            resultCallback.onResult(AdEvent.ON_FAILED, AdResult.fromCode(-6));
            return;
        }
        if (listener.adView.getParent() != null) {
            ((ViewGroup) listener.adView.getParent()).removeView(listener.adView);
        }
        // Detached first, then cleared and destroyed; the close result is made here rather than by
        // the ad SDK.
        listener.adView.removeAllViews();
        listener.adView.destroy();

        resultCallback.onResult(AdEvent.ON_CLOSED, AdResult.success());
    }

    private void onBannerHidden(AdEventCallback callback, AdViewListener listener, AdEvent event, AdResult result) {
        switch (event) {
            case ON_HIDDEN:
                callback.onResult(true, result);
                break;
            case ON_FAILED:
                callback.onResult(false, result);
                break;
        }
    }

    /**
     * Detaches the oldest banner but keeps it queued, so a later showBanner can add the same view
     * again. With an empty queue the fallback code is -7.
     */
    public final void hideBanner(AdEventCallback callback) {
        if (bannerAds.size() == 0) {
            AdResult result = bannerError;
            if (result == null) {
                result = AdResult.fromCode(-7);
            }
            callback.onResult(false, result);
            return;
        }
        AdViewListener listener = (AdViewListener) bannerAds.get(0);
        AdResultCallback resultCallback = (event, resultMsg) -> onBannerHidden(callback, listener, event, resultMsg);

        if (listener.adView == null) {
            resultCallback.onResult(AdEvent.ON_FAILED, AdResult.fromCode(-6));
            return;
        }
        // A banner that is not attached to any parent cannot be hidden and reports code -7.
        if (listener.adView.getParent() == null) {
            resultCallback.onResult(AdEvent.ON_FAILED, AdResult.fromCode(-7));
            return;
        }
        ((ViewGroup) listener.adView.getParent()).removeView(listener.adView);

        resultCallback.onResult(AdEvent.ON_HIDDEN, AdResult.success());
    }

    // -1 means the load loop has stopped; otherwise restart it only if the last load is over 60 s old
    public final void postAfterCooldown(long lastLoadTime, Runnable runnable) {
        boolean shouldSchedule = true;
        // Examples: lastLoadTime 1000 and now 1061 gives 61 > 60 and schedules; now 1060 does not.
        // A value of 0, set before any pass, never schedules, so only the init post starts the
        // first loop. A running loop refreshes the time at least every 40 seconds, so it is
        // normally skipped.
        if (lastLoadTime != -1) {
            long now = SdkUtils.currentTimeSeconds();
            if (lastLoadTime > 0 && (now - lastLoadTime) > 60) {
                shouldSchedule = true;
            } else {
                shouldSchedule = false;
            }
        }
        if (shouldSchedule) {
            mainHandler.postDelayed(runnable, 1000);
        }
    }
}
