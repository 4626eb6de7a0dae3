/*
 * Drives CocosManager's server-backed calls (version check, redeem codes and the crossing-video
 * popup) against BackendServer and the in-memory FirebaseFirestore collections. It checks both the
 * JSON answers, keyed by the call id passed in, and the Robolectric dialogs they show. Each test
 * starts from cleared static state in resetServerState, and restoreServerState puts back the
 * static version table and endpoint so a change cannot leak into the next test. The calls are
 * asynchronous, so each step waits for an answer or a dialog before asserting, and a null
 * answer(...) proves no answer has been sent yet.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.seldalia.example.GameActivity;
import com.seldalia.nativesdk.api.ApiEndpoints;
import com.seldalia.nativesdk.classes.ConfirmDialog;
import com.seldalia.nativesdk.classes.DraggableDialog;
import com.seldalia.nativesdk.classes.InputDialog;
import com.seldalia.nativesdk.classes.LoadingDialog;
import com.seldalia.nativesdk.classes.dataclass.CrossingItem;
import com.seldalia.nativesdk.lib.AlarmPrefs;
import com.seldalia.nativesdk.lib.AppConfig;
import com.seldalia.nativesdk.lib.DialogManager;
import com.seldalia.nativesdk.server.FirestoreRepository;
import com.seldalia.nativesdk.utils.SdkUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

public class ServerJobsTest extends SdkTestBase {
    private String versionUrl;

    @Before
    public void resetServerState() {
        // Static fields survive between tests in one JVM; clearing the dialog manager, the
        // loading-dialog reference, the settings and the collections keeps one test's dialogs or
        // settings from feeding the next.
        DialogManager.instance = null;
        FirestoreRepository.settingsMap.clear();
        FirebaseFirestore.collections.clear();
        LoadingDialog.instanceRef = null;
        // Zeroed so an interval left by an earlier crossing test is not carried into this one.
        CrossingItem.showInterval = 0;
        // Saved here so a test that points the version request at another path can be undone after
        // it.
        versionUrl = ApiEndpoints.versionUrl;
    }

    @After
    public void restoreServerState() {
        // 3 is BackendServer's initial latestCode, so a test that raises it
        // (checkVersionOffersUpgrade sets 4) leaves the next test seeing version 3 again.
        BackendServer.latestCode = 3;
        ApiEndpoints.versionUrl = versionUrl;
    }

    /**
     * Checking isShowing as well as the type avoids returning a dialog that was created but not
     * yet shown, or one that was already dismissed.
     */
    private ConfirmDialog awaitConfirmDialog() {
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkVersionUpToDate() throws Exception {
        // With latest code 3 nothing is offered and no dialog opens, yet with 4 a dialog opens
        // (next test), so the running app's own code is 3 here.
        CocosManager.checkVersion("1");
        JSONObject answer = awaitAnswer("1");
        assertEquals(answer.toString(), 68012, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals(0, data.getInt("upgrade"));
        assertEquals(3, data.getInt("current_version_code"));
        assertEquals("1.2.0", data.getString("upgrade_version_name"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkVersionOffersUpgrade() throws Exception {
        // Raising the server's latest code above the app's makes checkVersion show a dialog
        // instead of answering at once.
        BackendServer.latestCode = 4;
        CocosManager.checkVersion("1");
        ConfirmDialog dialog = awaitConfirmDialog();
        assertTrue(dialog.messageView.getText().toString().startsWith("A new version is available"));
        assertEquals("Update", dialog.firstButton.getText().toString());

        // Update opens the store (none here: a toast) and copies the player's code; the dialog stays.
        dialog.firstButton.performClick();
        settle();
        assertTrue(dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppConfig.userCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Still no answer: pressing Update does not end the check.
        assertNull(answer("1"));

        // The second button declines; only then does the answer arrive, with code 68013, upgrade 1
        // and the offered code 4, and the dialog closes.
        dialog.secondButton.performClick();
        JSONObject answer = awaitAnswer("1");
        assertEquals(68013, answer.getInt("code"));
        assertEquals(1, answer.getJSONObject("data").getInt("upgrade"));
        assertEquals(4, answer.getJSONObject("data").getInt("upgrade_version_code"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkVersionFallsBackToSettingsWhenTheRequestFails() throws Exception {
        // BackendServer sends 404 for any path it does not know, so the request fails and
        // checkVersion has to fall back to the Firestore settings.
        ApiEndpoints.versionUrl = versionUrl + "-missing";
        // No settings either: no version known.
        CocosManager.checkVersion("1");
        assertEquals(68011, awaitAnswer("1").getInt("code"));

        // The settings force version 5: a dialog without "later".
        Map<String, Object> android = new HashMap<>();
        android.put("code", 5);
        android.put("name", "2.0.0");
        android.put("type", 2);
        Map<String, Map<String, Object>> settings = new HashMap<>();
        settings.put("app_version_android", android);
        // Stored in the settings collection under app_version_android, the document the fallback
        // reads.
        FirebaseFirestore.collections.put("settings", settings);
        CocosManager.checkVersion("2");
        ConfirmDialog dialog = awaitConfirmDialog();
        assertTrue(dialog.messageView.getText().toString().startsWith("Please update to keep playing"));
        assertTrue(dialog.messageView.getText().toString().contains("2.0.0 (5)"));
        // With the second button hidden there is no way to decline, so no answer is sent (the
        // assertNull below).
        assertEquals(View.GONE, dialog.secondButton.getVisibility());
        assertNull(answer("2"));
    }

    @Test
    public void redeemCodes() throws Exception {
        // A nanoTime suffix gives a fresh player, because BackendServer remembers each code per
        // player uuid and refuses a reused pair with 1002.
        String player = "player-" + System.nanoTime();
        CocosManager.redeem("1", player, "GIFT100");
        JSONObject answer = awaitAnswer("1");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals(player, data.getString("uid"));
        assertEquals(100, data.getJSONArray("data").getJSONObject(0).getInt("amount"));

        // Same code for the same player: the server's 1002 and its message are passed through as
        // code and data.message.
        CocosManager.redeem("2", player, "GIFT100");
        answer = awaitAnswer("2");
        assertEquals(1002, answer.getInt("code"));
        assertEquals("Redeem code already used.", answer.getJSONObject("data").getString("message"));

        // 1001 is the server's answer for a code it does not know.
        CocosManager.redeem("3", player, "NOPE");
        assertEquals(1001, awaitAnswer("3").getInt("code"));

        // 68004 is never sent by the server's redeem route, so the SDK rejects the empty code
        // before any request.
        CocosManager.redeem("4", player, "");
        assertEquals(68004, awaitAnswer("4").getInt("code"));

        // After the game's Activity is closed, the next one's loading dialog is its own.
        controller.pause().stop().destroy();
        GameActivity next = Robolectric.buildActivity(GameActivity.class).setup().get();
        CocosManager.redeem("5", player, "NOPE");
        assertEquals(1001, awaitAnswer("5").getInt("code"));
        // The latest dialog is the loading dialog from redeem 5; its base context must be the new
        // Activity, not the destroyed one.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertSame(next, ((ContextWrapper) loading.getContext()).getBaseContext());
    }

    @Test
    public void redeemUI() throws Exception {
        String player = "player-" + System.nanoTime();
        // redeemUI shows an InputDialog and answers only after a successful redeem or a Cancel.
        CocosManager.redeemUI("1", player);
        settle();
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();

        // Blank input: an error line, no request, no answer.
        dialog.inputField.setText("  ");
        dialog.confirmButton.performClick();
        settle();
        assertEquals("Please enter the code above.", dialog.errorView.getText().toString());
        assertNull(answer("1"));

        // Lower-case vip7 still works because the server trims and upper-cases the code before the
        // lookup, giving VIP7's reward of 7.
        dialog.inputField.setText("vip7");
        dialog.confirmButton.performClick();
        JSONObject answer = awaitAnswer("1");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        assertEquals(7, answer.getJSONObject("data").getJSONArray("data").getJSONObject(0).getInt("amount"));
        // Closing may lag behind the answer, so it is awaited rather than asserted.
        await(() -> !dialog.isShowing());

        // A used code keeps the dialog open with the server's message; Cancel answers 68005.
        CocosManager.redeemUI("2", player);
        settle();
        InputDialog again = (InputDialog) ShadowDialog.getLatestDialog();
        // This player already used VIP7 in call 1, so the server refuses it with 1002 and the
        // dialog shows that message.
        again.inputField.setText("VIP7");
        again.confirmButton.performClick();
        await(() -> "Redeem code already used.".equals(again.errorView.getText().toString()));
        assertNull(answer("2"));
        again.cancelButton.performClick();
        assertEquals(68005, awaitAnswer("2").getInt("code"));
        assertFalse(again.isShowing());
    }

    @Test
    public void crossingVideoShowsThePopupOncePerInterval() throws Exception {
        // The first call fetches the crossing list and shows its first item, Puzzle Land.
        CocosManager.crossingVideo();
        await(() -> ShadowDialog.getLatestDialog() instanceof DraggableDialog);
        DraggableDialog popup = (DraggableDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ViewGroup layout = (ViewGroup) popup.findViewById(android.R.id.content);
        layout = (ViewGroup) layout.getChildAt(0);
        assertEquals("Puzzle Land", ((TextView) layout.getChildAt(0)).getText().toString());
        // The video is cached in the app cache as crossing_ plus the hex hashCode of its URL plus
        // .mp4; a non-empty file shows the media download completed.
        assertTrue(new File(activity.getCacheDir(), "crossing_" + Integer.toHexString(
                "http://127.0.0.1:18080/media/puzzle.mp4".hashCode()) + ".mp4").length() > 0);

        // A second request while it is up opens no second popup; the popup hides while the game
        // is paused; a tap, even right after a drag, opens the promoted game.
        CocosManager.crossingVideo();
        // Sleeping and then settling gives the second request time to act, so the assertSame after
        // it proves that no popup was opened.
        Thread.sleep(300);
        settle();
        assertSame(popup, ShadowDialog.getLatestDialog());
        controller.pause();
        assertFalse(popup.isShowing());
        controller.resume();
        assertTrue(popup.isShowing());
        // Moving from (5,5) to (60,40) drags 55 by 35 pixels, so the release is not a tap and no
        // Activity is started.
        popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 40, 0));
        popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 40, 0));
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A down and an up at the same point count as a tap and start a view intent on the item's
        // jump_url.
        popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzle",
                shadowOf(activity).getNextStartedActivity().getDataString());

        ((Button) layout.getChildAt(layout.getChildCount() - 1)).performClick();
        assertFalse(popup.isShowing());
        long closed = AlarmPrefs.getPrefs(activity).getLong("crossing_close_time", 0);
        // The check allows one second, in case a seconds boundary falls between the close and the
        // check.
        assertTrue(SdkUtils.currentTimeSeconds() - closed <= 1);

        // Closed 10 s ago, within the server's 300 s interval: nothing shows, even from the trigger event.
        AlarmPrefs.getPrefs(activity).edit().putLong("crossing_close_time", closed - 10).apply();
        CocosManager.logEvent("crossing_trigger");
        Thread.sleep(300);
        settle();
        assertSame(popup, ShadowDialog.getLatestDialog());

        // 300 s ago meets the server's 300 s interval, so the trigger event opens a new
        // DraggableDialog other than the closed one.
        AlarmPrefs.getPrefs(activity).edit().putLong("crossing_close_time", closed - 300).apply();
        CocosManager.logEvent("crossing_trigger");
        await(() -> ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog() instanceof DraggableDialog);
    }
}
