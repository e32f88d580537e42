/*
 * Checks the Android classes the engine calls: gestures, engine dialogs, the in-game browser, the
 * Play Games bridge, device and language information, file locations, activity result routing, the
 * keyboard handler and tagged logging. Engine.received() collects the messages these classes send
 * back to the engine, in order, and Engine.reset() clears them. mainActivity builds main and stops
 * its event timer, so that list holds only what the test caused. The result routing test runs the
 * same steps against main and against LocalActivityBase, which builds on the app's own
 * ActivityBaseAndroid.
 */
package com.evsavo.fmm2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evsavo.fmm2018.ixtanix.activity.ActivityResultHandler;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import dalvinex.view.WebViewAndroid;
import ellazo.language.SystemLanguageAndroid;
import ixtanix.filing.FileManagerAndroid;
import ixtanix.java_util.ApplicationContext;
import ixtanix.logging.Log;
import ixtanix.system.SystemInformationAndroid;
import soldetec.dialog.DialogAndroid;
import standin.engine.Engine;
import tortetec.keyboard.AndroidKeyboardHandler;
import tortetec.touch.AndroidGestureListener;
import welnetra.achievements.GooglePlayGameServiceBridge;

/** The libraries the engine calls; the tests play the engine's part. */
public class LibrariesTest extends AppTestBase {

    private main mainActivity() {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        ((java.util.Timer) ReflectionHelpers.getField(activity, "event_timer")).cancel();
        idle(0);
        // Resetting after the idle drops whatever main sent while it was set up.
        Engine.reset();
        return activity;
    }

    private static MotionEvent touch(long downTime, long offset, int action, float x, float y) {
        // The event time is the down time plus offset, so one down time can give a whole gesture
        // with set gaps.
        return MotionEvent.obtain(downTime, downTime + offset, action, x, y, 0);
    }

    @Test
    public void gesturesReachTheEngine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        AndroidGestureListener gestures = new AndroidGestureListener(activity, view);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 apart at the same point form a tap. The tap only appears in the list
        // after the idle, after tapBegin.
        gestures.onTouch(view, touch(t, 0, MotionEvent.ACTION_DOWN, 5, 6));
        gestures.onTouch(view, touch(t, 50, MotionEvent.ACTION_UP, 5, 6));
        idle(1000);
        assertEquals(Arrays.asList("gesture tapBegin 5.0,6.0", "gesture tap 5.0,6.0"), Engine.received());

        Engine.reset();
        t = SystemClock.uptimeMillis();
        // Two moves of 50 each give only one drag message, at the last point. dragBegin keeps the
        // down point and dragEnd comes at release 2000 later.
        gestures.onTouch(view, touch(t, 0, MotionEvent.ACTION_DOWN, 10, 10));
        gestures.onTouch(view, touch(t, 20, MotionEvent.ACTION_MOVE, 60, 10));
        gestures.onTouch(view, touch(t, 40, MotionEvent.ACTION_MOVE, 110, 10));
        gestures.onTouch(view, touch(t, 2000, MotionEvent.ACTION_UP, 110, 10));
        assertEquals(Arrays.asList("gesture tapBegin 10.0,10.0", "gesture dragBegin 10.0,10.0", "gesture drag 110.0,10.0",
                "gesture dragEnd 110.0,10.0"), Engine.received());
    }

    @Test
    public void engineDialogShowsOnMainAndReportsItsButton() {
        new DialogAndroid().showAlertDialog(); // no main activity: nothing to show on
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        mainActivity();
        DialogAndroid dialog = new DialogAndroid();
        dialog.setTitle("Sacked");
        dialog.setMessage("The board has lost patience.");
        // Each button carries a number, and a click reports that number to the engine, so the
        // negative click reports 8.
        dialog.setPositiveButton("OK", 7);
        dialog.setNegativeButton("Appeal", 8);
        dialog.showAlertDialog();
        AlertDialog shown = latestAlert();
        assertEquals("Sacked", title(shown));
        assertEquals("The board has lost patience.", message(shown));
        shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(Arrays.asList("dialog button 8"), Engine.received());
    }

    @Test
    public void inGameBrowserLoadsAndReportsToTheEngine() {
        main activity = mainActivity();
        WebViewAndroid browser = new WebViewAndroid(activity);
        // createBrowser shows the dialog that holds the web view, so the fields read through
        // reflection are already set.
        browser.createBrowser();
        Dialog dialog = ReflectionHelpers.getField(browser, "dialog");
        WebView web = ReflectionHelpers.getField(browser, "web_view");
        assertTrue(dialog.isShowing());

        // loadUrl and executeJavascript go straight to the web view. Only a page start is reported
        // to the engine, which is why just the "next" address appears in the list.
        browser.loadUrl("https://support.example/faq");
        browser.executeJavascript("go()");
        assertEquals("https://support.example/faq", shadowOf(web).getLastLoadedUrl());
        assertEquals("go()", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://support.example/next", null);

        // An expired certificate shows an alert with a readable reason.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() { },
                new SslError(SslError.SSL_EXPIRED, new android.net.http.SslCertificate("support", "ca", new java.util.Date(), new java.util.Date()), "https://support.example/"));
        assertEquals("The certificate has expired", message(latestAlert()));

        dialog.cancel();
        idle(0);
        // Cancelling the dialog reports "web closed", after "web created" and the page start.
        assertEquals(Arrays.asList("web created", "web url https://support.example/next", "web closed"), Engine.received());
        browser.closeBrowser();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void browserMadeOffTheUiThreadTakesTheEngineCallsThatFollow() throws Exception {
        main activity = mainActivity();
        WebViewAndroid[] browser = new WebViewAndroid[1];
        Thread engine = new Thread(() -> {
            android.os.Looper.prepare(); // an engine thread with a looper of its own
            // loadUrl comes before createBrowser on this thread, yet after the UI thread idles the
            // created web view has that address and its dialog is showing.
            browser[0] = new WebViewAndroid(activity);
            browser[0].loadUrl("https://support.example/faq");
            browser[0].createBrowser();
        });
        engine.start();
        engine.join();
        idle(0);

        WebView web = ReflectionHelpers.getField(browser[0], "web_view");
        assertEquals("https://support.example/faq", shadowOf(web).getLastLoadedUrl());
        assertTrue(((Dialog) ReflectionHelpers.getField(browser[0], "dialog")).isShowing());
    }

    @Test
    public void playGamesSignsInKeepsAchievementsAndScores() throws Exception {
        main activity = mainActivity();
        GooglePlayGameServiceBridge games = new GooglePlayGameServiceBridge(activity, null);
        assertFalse(games.isAuthorised());
        games.unlockAchievement("first_win"); // not signed in: dropped
        games.authenticateUser();
        idle(0);
        assertTrue(games.isAuthorised());

        games.unlockAchievement("first_win");
        games.incrementAchievement("ten_wins", 3);
        // After an increment of 3, ten_wins is not yet held but reports the value 3.
        // isLastAchievement is true for ten_wins and false for first_win.
        assertTrue(games.hasAchievement("first_win"));
        assertFalse(games.hasAchievement("ten_wins"));
        assertEquals(3, games.getAchievementValue("ten_wins"));
        assertTrue(games.isLastAchievement("ten_wins"));
        assertFalse(games.isLastAchievement("first_win"));

        // When loads fail, the queries give false and 0 instead of stale values. The finally block
        // restores the flag for later tests.
        ReflectionHelpers.setStaticField(Achievements.class, "fail_loads", true);
        try {
            assertFalse(games.hasAchievement("first_win"));
            assertFalse(games.isLastAchievement("ten_wins"));
            assertEquals(0, games.getAchievementValue("ten_wins"));
        } finally {
            ReflectionHelpers.setStaticField(Achievements.class, "fail_loads", false);
        }

        // The request reports 125, the 120 submitted plus the 5 added, along with two values of 1.
        games.submitScore("league", 120);
        games.incrementScore("league", 5);
        idle(0);
        games.requestScore("league");
        idle(0);
        games.resetAchievements(); // no account service: only logged

        games.showAchievementUI();
        // The achievement screen is started for a result, with the VIEW_ACHIEVEMENTS action.
        assertEquals(Achievements.VIEW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(Arrays.asList("games onCreate", "games auth true " + GoogleApiClient.LOCAL_PLAYER_ID, "games score 125 1 1"),
                Engine.received());

        // A failed connection reports "games auth false" followed by an empty player id.
        ReflectionHelpers.setStaticField(GoogleApiClient.class, "fail_connections", true);
        try {
            new GooglePlayGameServiceBridge(activity, null).authenticateUser();
            idle(0);
        } finally {
            ReflectionHelpers.setStaticField(GoogleApiClient.class, "fail_connections", false);
        }
        assertTrue(Engine.received().contains("games auth false "));
    }

    @Test
    public void deviceInformationForTheEngine() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected wifi network gives 1; with no wifi information the result is 2.
        assertEquals(1, SystemInformationAndroid.checkInternetConnection());
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(2, SystemInformationAndroid.checkInternetConnection());

        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // A level of 45 on a scale of 100 gives a charge of 0.45.
        assertEquals(0.45f, SystemInformationAndroid.getBatteryCharge(), 0.001f);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, SystemInformationAndroid.getBatteryState());
        assertEquals(Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE, SystemInformationAndroid.getBuildVersion());
        assertEquals(Build.VERSION.SDK_INT, SystemInformationAndroid.getOSVersion());
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.availMem = 1000;
        memory.totalMem = 4000;
        shadowOf((android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The free and total memory come straight from the activity manager's memory info.
        assertEquals(1000, SystemInformationAndroid.getTotalFreeMemory());
        assertEquals(4000, SystemInformationAndroid.getTotalMemory());
    }

    @Test
    public void systemLanguageCodeForTheEngine() {
        String[] locales = { "en_US", "en_GB", "pt_BR", "pt_PT", "zh_TW", "zh_CN", "nb_NO", "el_GR", "fi_FI" };
        // The codes depend on the country as well as the language: pt_BR gives 18 and pt_PT 9,
        // zh_TW 20 and zh_CN 12. fi_FI gives 0, like en_GB.
        int[] codes = { 1, 0, 18, 9, 20, 12, 8, 19, 0 };
        for (int i = 0; i < locales.length; i++) {
            String[] parts = locales[i].split("_");
            Locale.setDefault(new Locale(parts[0], parts[1]));
            assertEquals(locales[i], codes[i], SystemLanguageAndroid.getUserDefaultLanguage());
        }
    }

    @Test
    public void fileLocationsForTheEngine() {
        FileManagerAndroid.setRootDataFolder("/data/skin/installed/");
        assertEquals("/data/skin/installed/", FileManagerAndroid.getRootDataFolder());
        // Without write permission the pictures folder is the app's own external one.
        assertEquals(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                FileManagerAndroid.getDataFolder(Environment.DIRECTORY_PICTURES));
        // Once write permission is granted, the public pictures folder is returned instead.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                FileManagerAndroid.getDataFolder(Environment.DIRECTORY_PICTURES));
        // Free space is measured on the internal files folder.
        assertEquals(context.getFilesDir().getFreeSpace(), FileManagerAndroid.getFreeSpace());
    }

    /** An activity of the app's own copy of the result-routing base class. */
    public static class LocalActivityBase extends com.evsavo.fmm2018.ixtanix.activity.ActivityBaseAndroid {
        public LocalActivityBase() {
            // Passes its own class loader, the same one the test class was loaded with.
            super(LocalActivityBase.class.getClassLoader());
        }
    }

    @Test
    public void activityResultsGoToTheBoundHandlerOnceThenToTheGeneralOnes() throws Exception {
        main ixtanixActivity = mainActivity();
        LocalActivityBase localActivity = Robolectric.buildActivity(LocalActivityBase.class).setup().get();
        for (Activity activity : new Activity[] { ixtanixActivity, localActivity }) {
            List<String> handled = new ArrayList<String>();
            Intent request = new Intent("pick");
            if (activity instanceof main) {
                // "&& false" makes this handler record the call and then decline it, so routing
                // goes on to the next general handler. "general" accepts and stops the search, so
                // "never" is not reached.
                ixtanixActivity.addResultHandler((code, result, data) -> handled.add("declines " + code) && false);
                ixtanixActivity.addResultHandler((code, result, data) -> handled.add("general " + code));
                ixtanixActivity.addResultHandler((code, result, data) -> handled.add("never " + code));
                // The handler bound to code 5 takes the first result, RESULT_OK being -1.
                ixtanixActivity.startActivityForResult(request, 5, (code, result, data) -> handled.add("bound " + result));
            } else {
                localActivity.addResultHandler((code, result, data) -> handled.add("declines " + code) && false);
                localActivity.addResultHandler((code, result, data) -> handled.add("general " + code));
                localActivity.addResultHandler((code, result, data) -> handled.add("never " + code));
                localActivity.startActivityForResult(request, 5, (code, result, data) -> handled.add("bound " + result));
            }
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
            // The second request on code 5 has no bound handler, which shows the bound one is used
            // only once. Its result goes to the general handlers in the order they were added.
            activity.startActivityForResult(request, 5);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
            assertEquals(Arrays.asList("bound -1", "declines 5", "general 5"), handled);

            // a bound handler that retries with the same code gets the retry's result to its new handler
            handled.clear();
            ActivityResultHandler retried = (code, result, data) -> handled.add("retried " + result);
            // The first handler binds a new handler to the same code 6 while running and returns
            // true.
            ActivityResultHandler first = (code, result, data) -> {
                handled.add("first " + result);
                if (activity instanceof main)
                    ixtanixActivity.startActivityForResult(request, 6, retried);
                else
                    localActivity.startActivityForResult(request, 6, retried);
                return true;
            };
            if (activity instanceof main)
                ixtanixActivity.startActivityForResult(request, 6, first);
            else
                localActivity.startActivityForResult(request, 6, first);
            // The cancel, 0, reaches "first"; the next result goes only to "retried", so the new
            // binding replaced the old one.
            shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
            assertEquals(Arrays.asList("first 0", "retried -1"), handled);
        }
        // main's class loader resolves main as the engine needs it.
        assertEquals(main.class, ixtanixActivity.getJavaClassLoader().loadClass("com.evsavo.fmm2018.main"));
    }

    @Test
    public void keyboardHandlerSendsBackEnterAndCharactersToTheEngine() {
        main activity = mainActivity();
        AndroidKeyboardHandler keyboard = new AndroidKeyboardHandler(activity);
        // Back is consumed and volume keys are not, so the system still handles volume.
        assertTrue(keyboard.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(keyboard.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        keyboard.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        keyboard.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A key event that carries the characters "ok" reports each letter separately.
        keyboard.handleKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "ok", 0, 0));
        keyboard.handleDeleteEvent();
        // With the keyboard shown, back hides it and reports "keyboardBack" instead of "back".
        keyboard.ShowKeyboard(0, 0, 100, 30, "", "");
        keyboard.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(keyboard.GetKeyboardVisible());
        // "keyboard onCreate" comes first because the handler is made after Engine was reset.
        assertEquals(Arrays.asList("keyboard onCreate", "keyboard back", "keyboard char a", "keyboard keyCode " + KeyEvent.KEYCODE_ENTER,
                "keyboard char o", "keyboard char k", "keyboard keyCode " + KeyEvent.KEYCODE_DEL,
                "keyboard keyboardBack"), Engine.received());
    }

    @Test
    public void taggedLogging() {
        // The tag is the package name, a slash and the class name.
        Log.set_package_name("fmm");
        new Log(LibrariesTest.class).i("kick-off");
        // A Log made with false writes nothing, so only "kick-off" is found under the tag.
        new Log(LibrariesTest.class, false).i("silent");
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fmm/" + LibrariesTest.class.getName()))
            messages.add(item.msg);
        assertEquals(Arrays.asList("kick-off"), messages);
    }
}
