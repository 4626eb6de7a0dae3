/*
 * Base for the Robolectric SDK tests. It starts one backend server per test class and resets the
 * SDK's static singletons and caches before building a fresh GameActivity for each test. Its
 * helpers pump the main looper and read answers back from the scripts GameActivity.evaluated
 * records, so a test can fire several calls and check each by its callback index.
 */
package com.seldalia.cocossdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seldalia.example.GameActivity;
import com.seldalia.nativesdk.SeldaLiaSdk;
import com.seldalia.nativesdk.lib.AlarmPrefs;
import com.seldalia.nativesdk.lib.ForegroundTracker;
import com.seldalia.nativesdk.lib.UserDataHolder;
import com.seldalia.nativesdk.manager.AdManager2;
import com.seldalia.nativesdk.manager.PayManager;
import com.seldalia.nativesdk.manager.SeldaLiaManager;
import com.seldalia.nativesdk.server.CrossingVideoManager;
import com.seldalia.nativesdk.utils.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend stand-in and a fresh game Activity for each test, and reads back what the
 * SDK hands the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @BeforeClass
    public static void startBackend() {
        BackendServer.start("http://127.0.0.1:18080");
    }

    @Before
    public void startGame() {
        // These statics outlive a test, so each is cleared before the Activity is built; otherwise
        // a singleton would keep the previous test's state.
        AlarmPrefs.prefs = null;
        UserDataHolder.openUserData = null;
        UserDataHolder.originUserData = null;
        SeldaLiaManager.token = null;
        SeldaLiaManager.pendingCallback = null;
        AdManager2.instance = null;
        PayManager.instance = null;
        CrossingVideoManager.instance = null;
        ScreenUtils.cachedMetrics = null;
        ForegroundTracker.showing = false;
        ForegroundTracker.dialog = null;
        GameActivity.evaluated.clear();
        // setup() takes the Activity through create, start and resume; the settle after it lets
        // startup work finish.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        settle();
    }

    @After
    public void stopGame() {
        SeldaLiaSdk.instance = null;
    }

    /** Runs the main looper until it has been quiet for a while, network answers included. */
    protected void settle() {
        // Ends only after six passes in a row find the looper already idle, at least 150 ms of
        // quiet with the 25 ms sleeps. Any pass with work resets the count.
        for (int quiet = 0; quiet < 6; ) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            sleep(25);
        }
    }

    /** Settles until the condition holds, or fails after five seconds. */
    protected void await(BooleanSupplier condition) {
        // At most 200 passes of 25 ms, about five seconds. The final check lets a condition that
        // turned true on the last pass count.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(25);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
    }

    /** The {"code":…,"data":…} object of the newest answer to this callback index, or null. */
    protected JSONObject answer(String index) {
        // Scans newest first, so a reused index yields its latest answer.
        for (int i = GameActivity.evaluated.size() - 1; i >= 0; i--) {
            String script = GameActivity.evaluated.get(i);
            // Skips the 14 characters of "cocosCallback(" and stops before ");}".
            String args = script.substring(script.indexOf("cocosCallback(") + 14, script.indexOf(");}"));
            try {
                // Brackets make the arguments a JSON array of index and payload; the payload is
                // itself a JSON string and is parsed again.
                JSONArray parsed = new JSONArray("[" + args + "]");
                if (parsed.getString(0).equals(index)) {
                    return new JSONObject(parsed.getString(1));
                }
            } catch (Exception e) {
                throw new AssertionError(script, e);
            }
        }
        return null;
    }

    /** Waits for the answer to this callback index. */
    protected JSONObject awaitAnswer(String index) {
        await(() -> answer(index) != null);
        return answer(index);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
