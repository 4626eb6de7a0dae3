/*
 * Drives CocosManager's guest, Google and Facebook account calls against the local BackendServer,
 * using the activity, settle, await and awaitAnswer helpers of SdkTestBase. Each call is tagged
 * with an index string, and awaitAnswer(index) gives the JSON answer sent for that tag, with its
 * code and data. Sign-in screens are answered by hand with the result the SDK would receive.
 * resetSignIn clears the shared singletons and the Facebook state first, so no test starts signed
 * in.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.seldalia.nativesdk.classes.ConfirmDialog;
import com.seldalia.nativesdk.classes.DraggableDialog;
import com.seldalia.nativesdk.lib.DialogManager;
import com.seldalia.nativesdk.manager.FacebookLoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

public class AccountsTest extends SdkTestBase {
    private static final String BACKEND = "http://127.0.0.1:18080";

    /**
     * Runs before each test; otherwise the manager singletons, the current access token and the
     * next Facebook login result would carry over from the previous test.
     */
    @Before
    public void resetSignIn() {
        FacebookLoginManager.instance = null;
        DialogManager.instance = null;
        AccessToken.setCurrent(null);
        LoginManager.setNextLoginResult(LoginManager.SUCCESS);
    }

    /** Answers the sign-in screen the SDK opened for this request code. */
    private void answerScreen(int requestCode, int resultCode, android.content.Intent data) {
        // settle runs first so the screen the SDK launches has been started; the assertion fails
        // if another request code was used.
        settle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    private ConfirmDialog awaitConfirmDialog() {
        // The latest dialog must be a ConfirmDialog that is still showing; an older, dismissed one
        // does not count.
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void guestLoginAsksForTermsThenRefreshesCrossing() throws Exception {
        assertEquals("", CocosManager.getUnionUid());
        CocosManager.guestLogin("1");
        JSONObject answer = awaitAnswer("1");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        JSONObject user = answer.getJSONObject("data");
        assertEquals("0", user.getString("type"));
        // Guest ids from the backend begin with u_ and become the union uid.
        assertTrue(user.getString("uid").startsWith("u_"));
        assertEquals(user.getString("uid"), CocosManager.getUnionUid());

        // A new device has not accepted the terms: the dialog; Accept sends "yes".
        ConfirmDialog tos = awaitConfirmDialog();
        assertEquals("Terms of Service", tos.titleView.getText().toString());
        tos.firstButton.performClick();
        settle();
        assertFalse(tos.isShowing());

        // Accepted now: no dialog, the crossing popup comes 10 s after the login.
        CocosManager.guestLogin("2");
        assertEquals(0, awaitAnswer("2").getInt("code"));
        settle();
        // The same dialog is still the latest, showing that the second login opened none.
        assertSame(tos, ShadowDialog.getLatestDialog());
        // Ten seconds of virtual time pass on the main looper clock, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> ShadowDialog.getLatestDialog() instanceof DraggableDialog);
    }

    @Test
    public void declinedTermsExit() {
        CocosManager.guestLogin("1");
        awaitConfirmDialog().secondButton.performClick();
        // Declining the terms finishes the host Activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userLoginAndLogout() throws Exception {
        assertEquals("", CocosManager.getUid());
        CocosManager.userLogin("1");
        // Request code 100 with status 0 completes the Google sign-in.
        answerScreen(100, Activity.RESULT_OK, GoogleSignIn.resultIntent(0));
        JSONObject answer = awaitAnswer("1");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        JSONObject user = answer.getJSONObject("data");
        assertEquals("1", user.getString("type"));
        assertEquals("Stand-in Player", user.getString("name"));
        // getUid gives the Google account id, while getUnionUid gives the backend's uid for it.
        assertEquals("104200000000000000001", CocosManager.getUid());
        assertEquals(user.getString("uid"), CocosManager.getUnionUid());

        CocosManager.logout("2");
        answer = awaitAnswer("2");
        assertEquals(0, answer.getInt("code"));
        // A successful logout answers with an empty data object.
        assertEquals(0, answer.getJSONObject("data").length());
    }

    @Test
    public void logoutOfGuestHasNoGoogleClient() throws Exception {
        CocosManager.guestLogin("1");
        awaitAnswer("1");
        CocosManager.logout("2");
        // A guest session has no Google client to sign out of, so logout fails with 68201.
        assertEquals(68201, awaitAnswer("2").getInt("code"));
    }

    @Test
    public void userLoginFailuresMapToTheirCodes() throws Exception {
        // Pairs of status sent and code expected: 12501 and 7 pass through unchanged, the rest map
        // to 68xxx codes, and an unlisted status such as 99 maps to 68000.
        int[][] statusToCode = {{12501, 12501}, {7, 7}, {8, 68208}, {10, 68210}, {12500, 68310}, {12502, 68312}, {99, 68000}};
        for (int[] pair : statusToCode) {
            // A distinct index per status keeps each answer apart.
            String index = "s" + pair[0];
            CocosManager.userLogin(index);
            answerScreen(100, Activity.RESULT_CANCELED, GoogleSignIn.resultIntent(pair[0]));
            JSONObject answer = awaitAnswer(index);
            assertEquals(answer.toString(), pair[1], answer.getInt("code"));
            assertEquals("", answer.getJSONObject("data").getString("uid"));
        }
        // The last failure, status 99, leaves a toast with its raw number.
        assertEquals("Login fail, error code: 99", ShadowToast.getTextOfLatestToast());
        // None of the failures left an account behind.
        assertEquals("", CocosManager.getUnionUid());
    }

    @Test
    public void startLoginChecksTheVersionFirst() throws Exception {
        // Raising latestCode to 4 makes startLogin show a confirm dialog before any sign-in
        // screen.
        BackendServer.latestCode = 4;
        try {
            CocosManager.startLogin("1");
            ConfirmDialog upgrade = awaitConfirmDialog();
            assertNull(shadowOf(activity).peekNextStartedActivityForResult());
            // The second button closes the dialog, and the login goes on to the Google screen.
            upgrade.secondButton.performClick();
        } finally {
            // Restored even on failure, so later tests see the usual version.
            BackendServer.latestCode = 3;
        }
        answerScreen(100, Activity.RESULT_OK, GoogleSignIn.resultIntent(0));
        JSONObject answer = awaitAnswer("1");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        assertEquals("1", answer.getJSONObject("data").getString("type"));
    }

    @Test
    public void failedRequestsAndServerRefusals() throws Exception {
        // Not signed in: the query finds no account.
        CocosManager.userDelete("1", "100000000000001");
        assertEquals(68002, awaitAnswer("1").getInt("code"));

        // Starting and at once stopping the server leaves nothing listening, so requests fail with
        // 68001.
        BackendServer.start(BACKEND).stop();
        try {
            CocosManager.guestLogin("2");
            assertEquals(68001, awaitAnswer("2").getInt("code"));
            CocosManager.userDelete("3", "100000000000001");
            assertEquals(68001, awaitAnswer("3").getInt("code"));
        } finally {
            // Restarted so later tests reach the backend again.
            BackendServer.start(BACKEND);
        }
    }

    @Test
    public void userDeleteQueriesTheSignedInAccount() throws Exception {
        CocosManager.guestLogin("1");
        awaitAnswer("1");
        CocosManager.userDelete("2", "100000000000001");
        JSONObject answer = awaitAnswer("2");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        // data is a JSON string whose open_id is the signed-in union uid.
        assertEquals(CocosManager.getUnionUid(), new JSONObject(answer.getString("data")).getString("open_id"));
    }

    @Test
    public void facebookLoginFriendsLogout() throws Exception {
        CocosManager.facebookLogin("1");
        // Request code 64206 carries the Facebook login result; no data intent is needed.
        answerScreen(64206, Activity.RESULT_OK, null);
        JSONObject answer = awaitAnswer("1");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        JSONObject user = answer.getJSONObject("data");
        assertEquals("3", user.getString("type"));
        assertEquals("100000000000001", user.getString("uid"));
        assertEquals("Sam Stand-in", user.getString("name"));

        // Signed in: no login screen, the friends come with escaped names and the silhouette
        // picture replaced by the picture endpoint.
        CocosManager.facebookFriends("2");
        answer = awaitAnswer("2");
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        JSONArray friends = answer.getJSONObject("data").getJSONArray("friends");
        assertEquals(3, friends.length());
        // The apostrophe is percent-encoded in the name.
        assertEquals("Ben O%27Neil", friends.getJSONObject(1).getString("name"));
        assertEquals("https://graph.facebook.com/v12.0/100000000000011/picture?type=large", friends.getJSONObject(0).getString("avatar"));

        CocosManager.facebookLogout("3");
        assertEquals(0, awaitAnswer("3").getInt("code"));

        // Signed out: friends asks to log in again; cancelled gives -1, a failed login -2.
        CocosManager.facebookFriends("4");
        answerScreen(64206, Activity.RESULT_CANCELED, null);
        assertEquals(-1, awaitAnswer("4").getInt("code"));
        LoginManager.setNextLoginResult(LoginManager.ERROR);
        CocosManager.facebookFriends("5");
        answerScreen(64206, Activity.RESULT_OK, null);
        // Unlike facebookLogin, which answers -1 for both cases, friends reports a failed login
        // separately as -2.
        assertEquals(-2, awaitAnswer("5").getInt("code"));
    }

    @Test
    public void facebookLoginCancelOrErrorGivesMinusOne() throws Exception {
        CocosManager.facebookLogin("1");
        answerScreen(64206, Activity.RESULT_CANCELED, null);
        assertEquals(-1, awaitAnswer("1").getInt("code"));
        LoginManager.setNextLoginResult(LoginManager.ERROR);
        CocosManager.facebookLogin("2");
        answerScreen(64206, Activity.RESULT_OK, null);
        JSONObject answer = awaitAnswer("2");
        assertEquals(-1, answer.getInt("code"));
        // A failed login still sends a data object, with an empty uid.
        assertEquals("", answer.getJSONObject("data").getString("uid"));
    }
}
