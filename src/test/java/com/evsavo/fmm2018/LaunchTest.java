/*
 * Checks the decisions the fmm2018 launch activity makes before the game runs. A fresh device is
 * offered the skin download, and an installed skin goes to splashSi. When the engine is already
 * running, which these tests set up through a nonzero ShadowPISDLIB.display_width, the launch goes
 * to main and first waits for storage to be mounted. It also checks that small screens and low
 * free space get alerts, and that a missing engine library is unpacked from the APK before the app
 * restarts through return_server.
 */
package com.evsavo.fmm2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.engine.Engine;
import standin.engine.ShadowPISDLIB;

/** The launch check and the native library repair. */
public class LaunchTest extends AppTestBase {

    /**
     * Writes the same markers a finished install leaves, plus the marker of the chosen skin.
     */
    private void installSkin(String marker) throws Exception {
        File dir = context.getExternalFilesDir(null);
        new File(dir, ".nomedia").createNewFile();
        new File(dir, installState.UPDATE_MARKER_FILE_NAME).createNewFile();
        new File(dir, marker).createNewFile();
    }

    @Test
    public void freshDeviceIsOfferedTheSkinDownload() {
        fmm2018 activity = Robolectric.buildActivity(fmm2018.class).setup().get();

        AlertDialog prompt = latestAlert();
        // The prompt uses text 33, and the launch has already passed network state and a positive
        // heap size to the engine without starting another activity.
        assertEquals(text(2), title(prompt));
        assertEquals(text(33), message(prompt)); // room for the pictures
        assertTrue(ShadowPISDLIB.network_available);
        assertTrue(ShadowPISDLIB.heap_size > 0);
        assertEquals(null, startedClass(activity));
    }

    @Test
    public void installedSkinGoesStraightToSplashSi() throws Exception {
        installSkin("sd_installed.txt");
        fmm2018 activity = Robolectric.buildActivity(fmm2018.class).setup().get();

        assertEquals("splashSi", startedClass(activity));
        // The launch finishes itself so it does not stay behind splashSi.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void runningEngineGoesStraightToMain() {
        // A nonzero display width is how this test presents the engine as running.
        ShadowPISDLIB.display_width = 480;
        fmm2018 activity = Robolectric.buildActivity(fmm2018.class).setup().get();

        assertEquals("main", startedClass(activity));
    }

    @Test
    public void runningEngineWaitsForTheInstallDiskToWakeUp() throws Exception {
        ShadowPISDLIB.display_width = 480;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Starts true so that an interrupted disk thread, which returns early, makes the final
        // check fail.
        AtomicBoolean wentOnBeforeTheDiskWoke = new AtomicBoolean(true);
        Thread disk = new Thread(() -> {
            try {
                while (!Engine.received().contains("PISDResume")) // the launch has found the engine running
                    Thread.sleep(10);
                // The wait gives the launch time to move on to main without storage, which would
                // set blit_pending.
                Thread.sleep(700);
            } catch (InterruptedException e) {
                return;
            }
            // the launch asks for a redraw as it goes on to main
            wentOnBeforeTheDiskWoke.set(ShadowPISDLIB.blit_pending);
            // Mounting storage last lets the launch move on, and setup only returns after that,
            // which is why join follows it.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        });
        disk.start();
        fmm2018 activity = Robolectric.buildActivity(fmm2018.class).setup().get();
        disk.join();
        // blit_pending was still false when the disk woke, so the launch waited for storage before
        // going on to main.
        assertFalse(wentOnBeforeTheDiskWoke.get());
        assertEquals("main", startedClass(activity));
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp")
    public void screenUnder320PixelsIsRefused() {
        Robolectric.buildActivity(fmm2018.class).setup();

        AlertDialog error = latestAlert();
        assertEquals(text(11), title(error));
        assertEquals(text(26), message(error));
    }

    @Test
    public void noFreeSpaceShowsTheSpaceAlertAndLittleSpaceOffersBasicData() {
        freeSpace(50);
        Robolectric.buildActivity(fmm2018.class).setup();
        // With freeSpace(50) the space alert is text 0 followed by a bracketed detail.
        assertTrue(message(latestAlert()).startsWith(text(0) + " ("));

        // Clearing the singleton makes the second launch measure the new free space.
        ReflectionHelpers.setStaticField(installState.class, "instance", null);
        freeSpace(150); // enough for the install, not for the pictures
        Robolectric.buildActivity(fmm2018.class).setup();
        assertEquals(text(3), message(latestAlert()));
    }

    /** The repair of a missing engine library, from an APK holding the given entry. */
    private fmm2018 repairFrom(String entry, byte[] library) throws Exception {
        File apk = new File(context.getCacheDir(), "app.apk");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk))) {
            out.putNextEntry(new java.util.zip.ZipEntry(entry));
            out.write(library);
        }
        // The package manager now reports the test zip as the app's APK, so the repair reads the
        // library from it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.sourceDir = apk.getPath();
        // a 64-bit device that also runs 32-bit arm code
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] { "arm64-v8a", "armeabi-v7a", "armeabi" });

        fmm2018 activity = Robolectric.buildActivity(fmm2018.class).setup().get();
        // The loader gets the context and a fresh instance here. The warning is shown before the
        // task runs, so ndk_alert exists and the tests can check that it was closed.
        NativeLibLoader.local_context = context;
        activity.native_lib_loader = new NativeLibLoader();
        activity.showNDKInstallWarning();
        activity.new installNDKLibrary().execute();
        idle(0);
        return activity;
    }

    @Test
    public void missingLibraryIsUnpackedFromTheApkAndTheAppRestarts() throws Exception {
        // The APK carries the engine for armeabi-v7a; a shared library of this machine plays it.
        byte[] library = Files.readAllBytes(new File(System.getProperty("java.home"), "lib/libsyslookup.so").toPath());
        fmm2018 activity = repairFrom("lib/armeabi-v7a/libgame.so", library);

        File unpacked = new File(context.getApplicationInfo().dataDir, "natives/libgame.so");
        // The device's first ABI is arm64-v8a, but the only entry is armeabi-v7a, so the repair
        // picks a supported ABI present in the APK and copies the whole library to
        // natives/libgame.so.
        assertEquals(library.length, unpacked.length());
        assertTrue(activity.native_lib_loader.is_process_completed());
        assertFalse(activity.ndk_alert.isShowing());
        assertEquals("return_server", startedClass(activity));
        // The restart goes through return_server, which starts fmm2018 again.
        assertEquals("fmm2018", startedClass(Robolectric.buildActivity(return_server.class).setup().get()));
    }

    @Test
    public void libraryThatCannotBeLoadedEndsTheRepairWithoutARestart() throws Exception {
        fmm2018 activity = repairFrom("lib/armeabi-v7a/libgame.so", "not a library".getBytes("UTF-8"));

        // Bytes that cannot be loaded leave the process incomplete. The alert still closes and the
        // activity finishes without starting anything.
        assertFalse(activity.native_lib_loader.is_process_completed());
        assertFalse(activity.ndk_alert.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(null, startedClass(activity));
    }
}
