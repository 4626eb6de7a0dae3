/*
 * Exercises CocosManager's app-level calls against a Robolectric activity. These cover init side
 * effects and the lifecycle handling of dialogs, device and package info getters, the rating,
 * feedback, support, terms and language dialogs, the support web page and its file chooser, and
 * small actions such as links, mail, toasts, clipboard, vibration and exit. Dialogs are reached
 * through DialogManager's list: click presses a button of the newest dialog by its label and then
 * settles. resetDialogs nulls DialogManager.instance so every test starts with an empty list.
 * Started intents are read back from the activity's shadow, and resolvable registers a handler for
 * an intent so that starts which need one can succeed.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.seldalia.example.GameActivity;
import com.seldalia.nativesdk.ViewIds;
import com.seldalia.nativesdk.classes.ConfirmDialog;
import com.seldalia.nativesdk.lib.AlarmPrefs;
import com.seldalia.nativesdk.lib.AppConfig;
import com.seldalia.nativesdk.lib.DialogManager;
import com.seldalia.nativesdk.lib.UserDataHolder;
import com.seldalia.nativesdk.manager.PayManager;
import com.seldalia.nativesdk.manager.SupportActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class AppTest extends SdkTestBase {
    @Before
    public void resetDialogs() {
        DialogManager.instance = null;
        FirebaseAnalytics.eventNames.clear();
        FirebaseAnalytics.eventParams.clear();
    }

    private ConfirmDialog lastDialog() {
        // The newest dialog is the last element, so at least one dialog must be open.
        return DialogManager.getInstance().dialogs.get(DialogManager.getInstance().dialogs.size() - 1);
    }

    private void click(String label) {
        ConfirmDialog dialog = lastDialog();
        // The button is picked by text and then asserted. A label that neither button carries
        // fails the test instead of clicking the second button.
        Button button = dialog.firstButton.getText().toString().equals(label) ? dialog.firstButton : dialog.secondButton;
        assertEquals(label, button.getText().toString());
        button.performClick();
        settle();
    }

    private void resolvable(Intent intent) {
        // Registers a handler activity for the intent in the shadow package manager. Without it, a
        // start that needs a resolver finds none, as the openMarket check shows with its toast.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns the first item's text of the primary clip, or null when nothing has been copied.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void initKeepsTheScreenOnAndTheLifecycleHidesRestoresAndDropsDialogs() {
        // These effects are present without the test calling init, so the SDK is already
        // initialised when the test body starts.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(AppConfig.deviceId, FirebaseAnalytics.userId);
        assertNotNull(PayManager.getInstance().billingClient);
        assertFalse(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent("com.seldalia.nativesdk.TIMER_ACTION")).isEmpty());

        // An empty address still opens the rating dialog. Pausing hides it, and resuming followed
        // by a settle shows it again.
        CocosManager.giveMarking("");
        ConfirmDialog dialog = lastDialog();
        assertTrue(dialog.isShowing());
        controller.pause();
        assertFalse(dialog.isShowing());
        controller.resume();
        settle();
        assertTrue(dialog.isShowing());
        // After a back press and teardown to destroy, the dialog is dismissed, the list is empty
        // and the billing client is null.
        CocosManager.onBackPressed();
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        assertTrue(DialogManager.getInstance().dialogs.isEmpty());
        assertNull(PayManager.getInstance().billingClient);
    }

    @Test
    public void infoGetters() throws Exception {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // The signature is set before init so that init reads it. The expected value is the
        // lowercase hex SHA-1 of the signature's bytes.
        info.signatures = new Signature[]{new Signature("c0ffee")};
        CocosManager.init(activity);
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(new byte[]{(byte) 0xc0, (byte) 0xff, (byte) 0xee})) {
            sha1.append(String.format("%02x", b));
        }
        assertEquals(sha1.toString(), CocosManager.getSha1Sign());
        assertEquals("us", CocosManager.getCountryCode());
        assertEquals("en", CocosManager.getLanguageCode());
        assertEquals("en_US", CocosManager.getLocale());
        assertEquals(Build.VERSION.RELEASE, CocosManager.getSystemVersion());
        assertEquals("1.2.0", CocosManager.getVersion());
        assertEquals("3", CocosManager.getVersionCode());
        // The device id has the 36-character form of a UUID, made of lowercase hex digits and
        // dashes.
        assertTrue(AppConfig.deviceId.matches("[0-9a-f-]{36}"));
        assertEquals(AppConfig.deviceId, CocosManager.getUuid());
        assertEquals(AppConfig.deviceId, CocosManager.getDeviceId());
        long free = Long.parseLong(CocosManager.getFreeSpace());
        // Free space must lie between 0 and the total space.
        assertTrue(free >= 0 && free <= Long.parseLong(CocosManager.getTotalSpace()));
        // Width 320 and density 1.0 are asserted exactly, while the height is only required to
        // exceed the width.
        assertEquals("320", CocosManager.getScreenWidth());
        assertTrue(Integer.parseInt(CocosManager.getScreenHeight()) > 320);
        assertEquals("1.0", CocosManager.getScreenDensity());
        assertTrue(Integer.parseInt(CocosManager.getStatusBarHeight()) > 0);
    }

    @Test
    public void ratingFeedbackAndSupportDialogs() {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        resolvable(market);
        CocosManager.giveMarking("me@example.com");
        // Rate starts the market details intent for this package and closes the dialog.
        click("Rate");
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(DialogManager.getInstance().dialogs.isEmpty());

        CocosManager.giveMarking("me@example.com");
        // Feedback replaces the dialog with a message naming the given address. Its Contact us
        // button then starts SupportActivity with the user code as the "name" extra.
        click("Feedback");
        assertEquals("Send us your feedback at me@example.com", lastDialog().messageView.getText().toString());
        click("Contact us");
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        assertEquals(AppConfig.userCode, support.getStringExtra("name"));

        // Without an "@" there is no contact button.
        CocosManager.feedback("player 7");
        assertEquals(View.GONE, lastDialog().firstButton.getVisibility());
        // Copy puts the given text on the clipboard.
        click("Copy");
        assertEquals("player 7", clipboard());

        // With an empty argument, support falls back to a default address in both its message and
        // the copied text.
        CocosManager.support("");
        assertEquals("Need help? Contact us at support@example.com", lastDialog().messageView.getText().toString());
        click("Copy");
        assertEquals("support@example.com", clipboard());
    }

    @Test
    public void termsAcceptedAreSentToTheBackendAndDeclinedExit() throws Exception {
        // The terms dialog appears only after the guest login has answered, so await polls for it.
        // Accept logs pp_sdk_tos with the state "accepted".
        CocosManager.guestLogin("1");
        String uid = awaitAnswer("1").getJSONObject("data").getString("uid");
        await(() -> !DialogManager.getInstance().dialogs.isEmpty());
        assertEquals("Terms of Service", lastDialog().titleView.getText().toString());
        click("Accept");
        int tos = FirebaseAnalytics.eventNames.lastIndexOf("pp_sdk_tos");
        assertEquals("accepted", FirebaseAnalytics.eventParams.get(tos).getString("state"));

        // A new start loads the saved user; the backend now has the acceptance, so no dialog.
        UserDataHolder.openUserData = null;
        CocosManager.init(activity);
        assertEquals(uid, CocosManager.getUnionUid());
        CocosManager.guestLogin("2");
        awaitAnswer("2");
        settle();
        assertTrue(DialogManager.getInstance().dialogs.isEmpty());

        // Declining the terms from policy finishes the activity.
        CocosManager.policy();
        click("Decline");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setLangSavesOnConfirmAndSetLangAsyncAnswersInTheBridgeFormat() {
        // setLang saves only on OK: the code goes to pp_lang_code and getLanguageCode returns it.
        // Cancel leaves the saved code unchanged.
        CocosManager.setLang("de");
        click("OK");
        assertEquals("de", AlarmPrefs.getPrefs(activity).getString("pp_lang_code", null));
        assertEquals("Language saved", ShadowToast.getTextOfLatestToast());
        assertEquals("de", CocosManager.getLanguageCode());
        CocosManager.setLang("pt");
        click("Cancel");
        assertEquals("de", AlarmPrefs.getPrefs(activity).getString("pp_lang_code", null));

        // setLangAsync changes the language without a dialog. It answers index 5 with code 0 and
        // empty data, inside a script that calls cocosCallback only when it is defined and logs an
        // error otherwise, with the inner JSON escaped as a string literal.
        CocosManager.setLangAsync("5", "ja");
        assertEquals("ja", CocosManager.getLanguageCode());
        assertEquals("if (typeof cocosCallback !== 'undefined') {cocosCallback(\"5\", \"{\\\"code\\\":0,\\\"data\\\":{}}\");}"
                + " else {console.error('cocosCallback undefined');}", GameActivity.evaluated.get(GameActivity.evaluated.size() - 1));
    }

    private static WebView webView(Activity page) {
        // Only direct children of the content view are scanned, so a nested WebView is not found,
        // and finding none throws.
        ViewGroup content = page.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                return (WebView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no WebView");
    }

    @Test
    public void supportPagesOpenTheWebViewWithItsFileChooser() throws Exception {
        // supportPage starts SupportActivity. Building that activity from the started intent loads
        // the plain support page, and its close button finishes it.
        CocosManager.supportPage();
        SupportActivity plain = Robolectric.buildActivity(SupportActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("http://127.0.0.1:18080/support", shadowOf(webView(plain)).getLastLoadedUrl());
        plain.findViewById(ViewIds.closeButton).performClick();
        assertTrue(plain.isFinishing());

        // The game name is form-encoded, so a space becomes "+". It is followed by URL-encoded
        // JSON metadata holding the user id and version, with the language last.
        CocosManager.supportPageNew("Tom Lee", "u1");
        ActivityController<SupportActivity> pageController = Robolectric.buildActivity(SupportActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        SupportActivity page = pageController.get();
        WebView web = webView(page);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/support?game=Tom+Lee&metadata=") && url.endsWith("&lang=en"));
        // The metadata is cut out between "metadata=" and the next "&", then URL-decoded and
        // parsed.
        JSONObject metadata = new JSONObject(URLDecoder.decode(url.split("metadata=")[1].split("&")[0], StandardCharsets.UTF_8));
        assertEquals("u1", metadata.getString("userId"));
        assertEquals("1.2.0", metadata.getString("version"));

        // The one-slot array lets the lambda store what the chooser answers.
        Uri[][] chosen = new Uri[1][];
        // Opening the file chooser starts a chooser with request code 10023, whose first initial
        // intent is a camera capture.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null));
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(10023, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An OK result with data answers that URI to the callback.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("content://media/1", chosen[0][0].toString());

        // Cancelled after a camera shot: the photo is answered.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        chooser = shadowOf(page).getNextStartedActivityForResult();
        // The file at photoPath is created before the cancel, and the answered URI is that file's.
        assertTrue(new File(page.photoPath).createNewFile());
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Uri.fromFile(new File(page.photoPath)), chosen[0][0]);

        // Recreated while the chooser was open, then cancelled: the page stays.
        pageController.recreate().get().onActivityResult(10023, Activity.RESULT_CANCELED, null);
        assertFalse(pageController.get().isFinishing());
    }

    @Test
    public void smallActions() {
        CocosManager.openUrl("https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
        // An empty URL starts nothing.
        CocosManager.openUrl("");
        assertNull(shadowOf(activity).getNextStartedActivity());

        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        // appRating starts the market intent for this package. openMarket for another package has
        // no registered handler, so nothing starts and a toast reports it.
        CocosManager.appRating();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        CocosManager.openMarket("com.example.other");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());

        resolvable(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@example.com")));
        // An empty subject falls back to a default one, while an empty address only toasts.
        CocosManager.sendMailTo("help@example.com", "");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Cocos Game Feedback!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        CocosManager.sendMailTo("", "Hi");
        assertEquals("Email address is empty", ShadowToast.getTextOfLatestToast());

        CocosManager.toast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // Copying toasts the text with a note. Copying an empty string toasts instead and keeps
        // the old clip.
        CocosManager.clipboardText("code-123");
        assertEquals("code-123", clipboard());
        assertEquals("code-123\nCopied to clipboard", ShadowToast.getTextOfLatestToast());
        CocosManager.clipboardText("");
        assertEquals("Nothing to copy", ShadowToast.getTextOfLatestToast());
        assertEquals("code-123", clipboard());

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // vibrate parses the milliseconds from its argument, and an empty value uses 150 ms.
        CocosManager.vibrate("200");
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        CocosManager.vibrate("");
        assertEquals(150, shadowOf(vibrator).getMilliseconds());

        // exit finishes the activity.
        CocosManager.exit();
        assertTrue(activity.isFinishing());
    }
}
