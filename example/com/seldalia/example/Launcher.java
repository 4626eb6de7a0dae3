/*
 * Starts the backend at the app's apiHost, registers GameActivity as the package's launcher
 * activity with an icon, brings it up, and then reads standard input one line at a time. Each line
 * is split into words by ARG. command either acts for the user on the current dialog, screen or
 * notification, or calls a CocosManager method by reflection. After every line, settle runs the
 * main looper until it stays quiet, then prints the toasts, dialogs, started intents and
 * notifications that are new since the last settle, using the counters and the set below.
 */
package com.seldalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.messaging.RemoteMessage;
import com.seldalia.cocossdk.CocosManager;
import com.seldalia.nativesdk.DrawableIds;
import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.ViewIds;
import com.seldalia.nativesdk.service.FCMService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * Runs GameActivity under Robolectric and drives it from standard input: `method arg…` calls
 * CocosManager as the game's JavaScript does; other lines act for the user (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * A double- or single-quoted run becomes one word without its quotes; anything else splits at
     * whitespace. Example: push "Hi there" 'x' gives the words push, Hi there and x.
     */
    private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)");
    /**
     * Parallel to NAMES: entry i of each describes the same view, in the order settle prints them.
     */
    private static final int[] VIEWS = {ViewIds.title, ViewIds.message, ViewIds.input, ViewIds.buttonPrimary, ViewIds.buttonSecondary};
    private static final String[] NAMES = {"title", "message", "input", "primary", "secondary"};

    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    /**
     * Tracks whether the controller is in the resumed state, so tap pauses only a resumed Activity
     * before delivering its intent.
     */
    private boolean resumed = true;
    /**
     * How many toasts and dialogs settle has already printed; only ones past these counts are new.
     */
    private int toasts, dialogs;
    /**
     * Notifications already printed; lastNotification is the newest one added here and the one
     * that tap sends.
     */
    private final Set<Notification> notifications = new HashSet<>();
    private Notification lastNotification;

    /**
     * Runs this class through JUnit so the Robolectric runner sets up the Android environment
     * first. Failure traces go to standard error, and the exit status is 0 on success and 1
     * otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackendServer.start(app.getString(ResourceIds.apiHost));
        // The game's launcher entry (NotificationAlarmReceiver opens it through getLaunchIntentForPackage) and icon.
        ComponentName game = new ComponentName(app, GameActivity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.icon = DrawableIds.defaultLargeIcon;
        GameActivity.print = true;
        // setup() takes the Activity through create, start and resume, which is why resumed starts
        // as true.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        settle();
        System.out.println("ready: type `method arg…` (e.g. guestLogin 1) or quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            List<String> words = new ArrayList<>();
            // Each match fills exactly one group. Group 1 or 2 wins whenever a quote matched, even
            // if it captured an empty string.
            for (Matcher m = ARG.matcher(line); m.find(); ) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
            }
            if (words.isEmpty()) continue;
            // No console means the input is piped, so the line is echoed to keep the transcript
            // readable.
            if (System.console() == null) System.out.println("> " + line);
            if (words.get(0).equals("quit")) break;
            try {
                command(words.get(0), words.subList(1, words.size()));
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause() + " at " + e.getCause().getStackTrace()[0]);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            // Settling after every command, even a failed one, prints whatever it caused before
            // the next line is read.
            settle();
        }
    }

    private void command(String name, List<String> args) throws Exception {
        String arg = String.join(" ", args);
        switch (name) {
            case "click":
                // Any argument other than secondary clicks the primary button of the newest
                // showing dialog.
                shownDialog().findViewById(arg.equals("secondary") ? ViewIds.buttonSecondary : ViewIds.buttonPrimary).performClick();
                return;
            case "type":
                ((EditText) shownDialog().findViewById(ViewIds.input)).setText(arg);
                return;
            case "signin":
                // ok gives status 0 and cancel gives 12501; any other word must parse as an int,
                // or run prints the NumberFormatException as an error.
                int status = arg.equals("ok") ? 0 : arg.equals("cancel") ? 12501 : Integer.parseInt(arg);
                activity.onActivityResult(100, Activity.RESULT_OK, GoogleSignIn.resultIntent(status));
                return;
            case "facebook":
                if (arg.equals("error")) LoginManager.setNextLoginResult(LoginManager.ERROR);
                activity.onActivityResult(64206, arg.equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent());
                return;
            case "push":
                // A message as Firebase Messaging hands it to the app's service.
                Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(args.get(0), args.get(1)));
                return;
            case "alarm":
                ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
                // Fires only the next scheduled alarm. With none scheduled, run prints the
                // NullPointerException with its message.
                alarms.fireAlarm(Objects.requireNonNull(alarms.peekNextScheduledAlarm(), "no alarm scheduled"));
                return;
            case "tap":
                // The notification's intent reaches the running (single-top) Activity: pause, onNewIntent, resume.
                Objects.requireNonNull(lastNotification, "no notification").contentIntent.send();
                settle();
                // The pause is skipped when a pause command already left the Activity paused, so
                // it is never paused twice.
                if (resumed) controller.pause();
                controller.newIntent(shadowOf(lastNotification.contentIntent).getSavedIntent()).resume();
                resumed = true;
                return;
            case "back":
                activity.onBackPressed();
                return;
            case "pause":
                controller.pause();
                resumed = false;
                return;
            case "resume":
                controller.resume();
                resumed = true;
                return;
            case "wait":
                // Seconds as a decimal: wait 1.5 advances the main looper clock by 1500 ms and
                // runs whatever falls due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
                return;
        }
        // Any other word is taken as a public static CocosManager method with that name and as
        // many parameters as there are words. If several overloads match, whichever getMethods
        // lists first is used.
        for (Method m : CocosManager.class.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == args.size()) {
                Object[] values = args.toArray();
                for (int i = 0; i < values.length; i++) {
                    // Only boolean parameters are converted, and Boolean.valueOf turns every word
                    // except a case-insensitive true into false. Other parameters receive the
                    // String as it is.
                    if (m.getParameterTypes()[i] == boolean.class) values[i] = Boolean.valueOf(args.get(i));
                }
                Object result = m.invoke(null, values);
                System.out.println("return: " + (m.getReturnType() == void.class ? "void" : result));
                return;
            }
        }
        System.out.println("no CocosManager." + name + " with " + args.size() + " argument(s)");
    }

    /**
     * Walks from the newest shown dialog back and returns the first one still showing, so a
     * dismissed dialog on top is passed over. With none showing it throws, and run prints the
     * error.
     */
    private Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        throw new IllegalStateException("no dialog shown");
    }

    /** Idles the main looper until it has been quiet for a while (as SdkTestBase), then prints what appeared. */
    private void settle() throws InterruptedException {
        // Stops only after six passes in a row found the looper already idle, sleeping 25 ms each,
        // so work that background threads post to the main thread gets run. Any busy pass starts
        // the count again, so settling takes at least 150 ms.
        for (int quiet = 0; quiet < 6; ) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(25);
        }
        // Only the latest toast's text is printed, even when several toasts appeared since the
        // last settle.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // dialogs indexes the first unprinted entry. Each new dialog prints its visible text
        // views, and an input shows its hint rather than its text.
        for (; dialogs < shown.size(); dialogs++) {
            Dialog dialog = shown.get(dialogs);
            StringBuilder line = new StringBuilder("dialog " + dialog.getClass().getSimpleName() + ":");
            for (int i = 0; i < VIEWS.length; i++) {
                View view = dialog.findViewById(VIEWS[i]);
                if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                    TextView text = (TextView) view;
                    line.append(' ').append(NAMES[i]).append("=\"").append(view instanceof EditText ? text.getHint() : text.getText()).append('"');
                }
            }
            System.out.println(line);
        }
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("intent: " + describe(intent));
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // add is false for a notification already seen, so only new ones are printed and
            // become lastNotification.
            if (notifications.add(n)) {
                lastNotification = n;
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private static String describe(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return intent.toString();
        // Reading the size unparcels the bundle, so its toString lists the extras instead of only
        // the parcelled data size.
        extras.size();
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent + " " + extras + (inner == null ? "" : " -> " + describe(inner));
    }
}
