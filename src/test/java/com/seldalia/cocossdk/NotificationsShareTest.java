/*
 * Checks local notifications and sharing through CocosManager on the game Activity from
 * SdkTestBase. Notification tests schedule alarms, read them through Robolectric's AlarmManager
 * shadow, fire them and follow the posted notification's tap back into the game. Share tests wait
 * for the chooser the SDK starts, unwrap the send intent inside it and inspect its text, type and
 * image. Shared Uris are resolved through FileProvider.files and dynamic links through
 * FirebaseDynamicLinks.links, both emptied before each test.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.seldalia.example.GameActivity;
import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.lib.AlarmPrefs;
import com.seldalia.nativesdk.lib.ShareHelper;
import com.seldalia.nativesdk.utils.SdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class NotificationsShareTest extends SdkTestBase {
    /**
     * Passed to share as the image; the tests check only that it arrives as a non-empty .png file.
     */
    private static final String PNG = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    /** A game whose settings have no short-link key (the string resource reads empty). */
    public static class NoShortLinkKeyActivity extends GameActivity {
        private Resources resources;

        /**
         * Builds the wrapper on first call and returns that same instance afterwards.
         */
        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // Shares the base assets, metrics and configuration, so every lookup except the
                // short-link key resolves as in the plain game.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == ResourceIds.shortLinkApiKey ? "" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    /**
     * Both maps are filled as the SDK shares, so they are cleared to keep lookups from finding an
     * earlier test's entries.
     */
    @Before
    public void resetLinks() {
        FileProvider.files.clear();
        FirebaseDynamicLinks.links.clear();
    }

    @After
    public void logOff() {
        SdkUtils.logEnabled = false;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private int code(String index) throws Exception {
        return awaitAnswer(index).getInt("code");
    }

    /**
     * Counts the daily notification's return events, which the alarm test expects once per tap.
     */
    private long returnEvents() {
        return ShadowLog.getLogsForTag("POTATO_PLAY_LOG").stream().filter(l -> l.msg.endsWith("notification event: daily type: return")).count();
    }

    @Test
    public void theAlarmPostsTheNotificationAndItsTapReopensTheGameWithAReturnEvent() throws Exception {
        // Gives the package manager GameActivity with a launcher filter. The tap's started
        // activity is then expected to be this component.
        ComponentName game = new ComponentName(activity, GameActivity.class);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        CocosManager.enableLog(true);

        // The delay is in seconds: 3600 puts the trigger 3600000 ms after now, checked to within
        // one second.
        CocosManager.addLocalNotification("1", "daily", "Daily gift", "Come back!", "3600");
        assertEquals(0, code("1"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 3600_000, alarm.triggerAtTime, 1000);
        alarms().fireAlarm(alarm);
        settle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Daily gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back!", notification.extras.getString(Notification.EXTRA_TEXT));
        // Firing removes the stored timer for "daily".
        assertFalse(AlarmPrefs.getAlarmTimerMap(activity).containsKey("daily"));

        notification.contentIntent.send();
        Intent reopen = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(game, reopen.getComponent());
        // The tap's intent reaches the running Activity, and the return event is logged on the
        // next resume. A second pause and resume leaves the count at 1.
        controller.newIntent(reopen);
        controller.pause().resume();
        assertEquals(1, returnEvents());
        controller.pause().resume();
        assertEquals(1, returnEvents());
    }

    @Test
    public void notificationRules() throws Exception {
        // A negative delay is accepted and gives a trigger time already in the past.
        CocosManager.addLocalNotification("1", "late", "Late", "Body", "-60");
        assertEquals(0, code("1"));
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime < System.currentTimeMillis());
        // The same id replaces its alarm.
        CocosManager.addLocalNotification("2", "late", "Later", "Body", "120");
        assertEquals(1, alarms().getScheduledAlarms().size());
        // Removing an id with no alarm answers -2.
        CocosManager.removeLocalNotification("3", "unknown");
        assertEquals(-2, code("3"));
        CocosManager.removeLocalNotification("4", "late");
        assertEquals(0, code("4"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        CocosManager.addLocalNotification("5", "a", "A", "Body", "60");
        CocosManager.addLocalNotification("6", "b", "B", "Body", "60");
        CocosManager.clearLocalNotification("7");
        assertEquals(0, code("7"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(AlarmPrefs.getAlarmTimerMap(activity).isEmpty());
    }

    /**
     * The chooser may start only after further looper work, so this waits for it. It checks the
     * action and returns the send intent wrapped inside.
     */
    private Intent awaitShared(android.app.Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsTheImageWithTheBackendShortLink() {
        CocosManager.share(PNG, "Play with me", "inviter42");
        Intent send = awaitShared(activity);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The message, a newline, then a backend short link with a hex path; the inviter id does
        // not appear in the text.
        assertTrue(text, text.matches("Play with me\nhttps://share\\.example\\.com/[0-9a-f]+"));
        assertEquals("image/*", send.getType());
        File image = FileProvider.files.get((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(image.getName().endsWith(".png") && image.length() > 0);
    }

    @Test
    public void withoutAShortLinkKeyTheShareCarriesTheStoreLinkAsADynamicLink() {
        // A second Activity is built. The chooser is expected from it, so the share goes through
        // the newest game Activity.
        GameActivity game = Robolectric.buildActivity(NoShortLinkKeyActivity.class).setup().get();
        CocosManager.share(PNG, "Play with me", "inviter42");
        String text = awaitShared(game).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Play with me\nhttps://example.page.link/"));
        // The part after the newline is a dynamic link. Its target is this package's Play Store
        // page with a URL-encoded referrer, %3D for = and %26 for &.
        String storeLink = FirebaseDynamicLinks.links.get(text.substring(text.indexOf('\n') + 1));
        assertTrue(storeLink, storeLink.startsWith("https://play.google.com/store/apps/details?id=" + game.getPackageName() + "&referrer="));
        assertTrue(storeLink, storeLink.contains("utm_content%3Dinviter42%26utm_campaign%3Dshare_app"));
    }

    @Test
    public void shareAppSendsToTheChosenAppAndInstagramGetsAQrImage() throws Exception {
        // An app name picks its package, and a link that is already a URL is appended to the
        // message unchanged.
        CocosManager.shareApp("Join me", "", "https://example.com/i", "whatsapp");
        Intent send = awaitShared(activity);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Join me\nhttps://example.com/i", send.getStringExtra(Intent.EXTRA_TEXT));

        // For instagram, the bare id inviter42 becomes a backend short link drawn as a QR code.
        // ZXing reads it back from the saved bitmap's pixels.
        CocosManager.shareApp("Join me", "", "inviter42", "instagram");
        send = awaitShared(activity);
        assertEquals("com.instagram.android", send.getPackage());
        Bitmap image = BitmapFactory.decodeFile(FileProvider.files.get((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        assertTrue(link, link.matches("https://share\\.example\\.com/[0-9a-f]+"));

        // A link too long for a QR code still shares the text image, without the code.
        CocosManager.shareApp("Join me", "", "https://example.com/" + "x".repeat(1400), "instagram");
        assertEquals("com.instagram.android", awaitShared(activity).getPackage());

        // A fetched image goes with the text; one the server answers 404 for is left out.
        CocosManager.shareApp("Join me", "http://127.0.0.1:18080/media/puzzle.png", "https://example.com/i", "whatsapp");
        assertEquals("image/*", awaitShared(activity).getType());
        CocosManager.shareApp("Join me", "http://127.0.0.1:18080/missing.png", "https://example.com/i", "whatsapp");
        send = awaitShared(activity);
        assertEquals("text/plain", send.getType());
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));

        // Shared from a context that is no Activity: the chooser starts in a new task.
        Context app = activity.getApplicationContext();
        // awaitShared watches only an Activity, so this settles the looper and reads what the
        // Application started.
        ShareHelper.shareWithLink(app, "Join me", "", "https://example.com/i", "whatsapp");
        settle();
        Intent chooser = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shareAppCheckAnswersTheInstalledOnes() {
        // Only these two packages are installed.
        for (String name : new String[]{"com.whatsapp", "com.example.puzzle"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // Installed entries come back comma-joined in request order and spelled as asked: whatsapp
        // matches com.whatsapp and a full package matches itself. The empty entry, facebook and
        // the uninstalled package are dropped.
        assertEquals("whatsapp,com.example.puzzle", CocosManager.shareAppCheck("facebook,whatsapp,,com.example.puzzle,com.example.none"));
    }
}
