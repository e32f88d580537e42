/*
 * Plays the whole app launch under Robolectric and prints each screen and dialog it meets. It sets
 * up the device from system properties: qualifiers, locale, storage stats, a WiFi connection and a
 * LicenseServer. It can also stage a downloaded skin zip so that the run begins at splashSi. A
 * stepping loop then idles the main looper, follows each started activity and presses dialog
 * buttons taken in order from the press list. It stops when main appears, when the presses run out
 * at a dialog, or after its step limit. If main is reached, it draws the window once and reports
 * how many frames ShadowPISDLIB counted.
 */
package com.evsavo.fmm2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Locale;

import standin.engine.ShadowPISDLIB;
import standin.license.LicenseServer;

/**
 * The start: plays the host that launches fmm2018 (mvn test -Dtest=AppStart). Options:
 * -Dpress=positive,negative,neutral (the dialog buttons to press, in order, one a dialog; positive
 * when none is named; the run stops at a dialog when none is left), -Dlocale=fr_FR, -Dqualifiers=w800dp-h480dp, -Dskin=path/to/skin.zip (starts behind the
 * licence check with that zip downloaded).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Qualifiers and the default locale are applied before any activity is built, so every
        // screen sees them.
        if (System.getProperty("qualifiers") != null)
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        if (System.getProperty("locale") != null) {
            // "fr_FR" becomes language fr with country FR; a value with no underscore, such as
            // "de", sets only the language.
            String[] parts = System.getProperty("locale").split("_");
            Locale.setDefault(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
        }
        ArrayDeque<String> presses = new ArrayDeque<String>(Arrays.asList(System.getProperty("press", "positive").split(",")));
        // An empty -Dpress splits to a single "", so this removal leaves no presses and the run
        // stops at the first dialog.
        presses.remove("");

        Context context = RuntimeEnvironment.getApplication();
        // 1,000,000 total blocks with 500,000 free and available on both internal and external
        // storage, plus a connected WiFi network.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(context.getFilesDir(), 1000000, 500000, 500000);
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 1000000, 500000, 500000);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Started before any activity is built and stopped only after the run ends.
        LicenseServer license_server = new LicenseServer();
        license_server.pointJvmAtIt();
        // The AsyncTasks run in step with the host
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Class<? extends Activity> first = fmm2018.class;
        // The install state is prepared as if the skin had just been downloaded. Download names
        // come from the display size, the zip is copied to the path installState expects, and
        // unpacking is flagged as required, so the run starts at splashSi instead of fmm2018.
        if (System.getProperty("skin") != null) {
            installState state = installState.getInstance();
            state.checkInstallSituation(context);
            android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            installState.set_download_file_strings(metrics.widthPixels, metrics.heightPixels, false);
            File zip = new File(installState.get_install_base_dir_string(), installState.get_download_file_string());
            zip.getParentFile().mkdirs();
            Files.copy(new File(System.getProperty("skin")).toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
            state.set_unpack_download_required();
            first = splashSi.class;
        }

        // setup takes the activity through create, start and resume.
        Activity screen = show(Robolectric.buildActivity(first).setup().get());
        Dialog shown = null;
        // At most 200 steps of 250 ms each, or 50 seconds of looper time.
        for (int step = 0; step < 200 && !(screen instanceof main); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // A newly started activity wins over any dialog in the same step. It is built from the
            // intent itself so that its extras reach the new screen.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = show(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get());
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // shown keeps a dialog that is still up from being printed or pressed twice; with no
            // presses left, the run stops after printing it.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                print(dialog);
                if (presses.isEmpty())
                    break;
                if (dialog instanceof AlertDialog) {
                    String press = presses.poll();
                    // Any word other than negative or neutral counts as positive, so "yes" presses
                    // the positive button.
                    int which = press.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
                            : press.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE;
                    Button button = ((AlertDialog) dialog).getButton(which);
                    // The press is used up even when its button is missing or hidden; in that case
                    // nothing is clicked.
                    if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                        System.out.println("  [press " + press + ": " + button.getText() + "]");
                        button.performClick();
                        // Runs whatever the click posted before the next step looks for a screen
                        // change.
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                }
            }
        }
        if (screen instanceof main) {
            // A further 500 ms of looper time passes before the frame is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            android.view.View root = screen.getWindow().getDecorView();
            // createBitmap rejects a zero size, so an unmeasured root still gets a 1x1 bitmap.
            Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(frame));
            System.out.println("main is up: the engine drew " + ShadowPISDLIB.frames_drawn + " frame(s), " + root.getWidth() + "x" + root.getHeight());
        } else {
            System.out.println("nothing more happens");
        }
        license_server.stop();
    }

    private static Activity show(Activity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        // The tag of the first content child, if one is set, is printed next to the screen name.
        Object layout = content.getChildCount() > 0 ? content.getChildAt(0).getTag() : null;
        System.out.println("screen: " + activity.getClass().getSimpleName() + (layout == null ? "" : " (" + layout + ")"));
        return activity;
    }

    private static void print(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) {
            // A non-alert dialog prints only its title; an alert also prints its message and each
            // visible button.
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
        } else {
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | " + shadowOf((AlertDialog) dialog).getMessage());
            for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == android.view.View.VISIBLE)
                    System.out.println("  button: " + button.getText());
            }
        }
    }
}
