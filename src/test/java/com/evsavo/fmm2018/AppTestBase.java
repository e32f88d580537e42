/*
 * Gives the Robolectric tests the same starting device on each run. Before each test it resets
 * Engine, PurchasingService and the installState and Language singletons, and restores the static
 * flags that tests change. It then sets a UK locale, mounted storage with 1000 MB free, WiFi, and
 * inline AsyncTasks. After each test it stops any HTTP server that serve started. Helpers adjust
 * disk space and network mid-test, advance the main looper, read the next started activity and
 * alert texts, serve HTTP locally and build zip files.
 */
package com.evsavo.fmm2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ixtanix.java_util.ApplicationContext;
import standin.engine.Engine;

/**
 * The device the app runs on in the tests: disk space, WiFi, a fresh engine stand-in and fresh
 * app singletons; AsyncTasks run in step with the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The application for the current test; set afresh in each setUpDevice.
     */
    protected Context context;
    /**
     * Set only by serve and stopped after the test; it stays null when a test serves nothing.
     */
    protected HttpServer server;

    @Before
    public void setUpDevice() {
        context = RuntimeEnvironment.getApplication();
        // Static state outlives a single test in the same JVM, so each singleton and flag that
        // tests change is put back here.
        Engine.reset();
        PurchasingService.reset();
        ReflectionHelpers.setStaticField(installState.class, "instance", null);
        ReflectionHelpers.setStaticField(Language.class, "instance", null);
        installState.skin_check_file_string = "sd_installed.txt";
        installState.needs_install = false;
        FMGlobals.is_amazon_device = false;
        ApplicationContext.getInstance().setMainActivity(null);
        ApplicationContext.getInstance().setApplicationContext(context);
        // A fixed locale keeps the texts that text() returns the same from run to run.
        Locale.setDefault(Locale.UK);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freeSpace(1000);
        network(ConnectivityManager.TYPE_WIFI);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    /** Free megabytes on both the internal and the external disk. */
    protected void freeSpace(int megabytes) {
        // 256 blocks of 4096 bytes make one megabyte, so 1000 MB gives 256,000 free and available
        // blocks, with 1000 more in total.
        int blocks = megabytes * 256; // 4096-byte blocks
        ShadowStatFs.registerStats(context.getFilesDir(), blocks + 1000, blocks, blocks);
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), blocks + 1000, blocks, blocks);
    }

    /** An active network of the given type, or none for -1. */
    protected void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // -1 clears the active network, so the app sees no connection.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A short class name such as ".splashSi" becomes "splashSi". Every dot is removed, so a
        // name with a subpackage is joined into one word.
        return next == null || next.getComponent() == null ? null : next.getComponent().getShortClassName().replace(".", "");
    }

    protected static AlertDialog latestAlert() {
        // Runs tasks already posted to the main looper, so a dialog that was just requested is
        // showing before it is looked up.
        idle(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    protected static String text(int message) {
        return Language.get_instance().get_translation(message);
    }

    /** A local HTTP server on the loopback address; returns its base URL. */
    protected String serve(com.sun.net.httpserver.HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port; the URL uses the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A zip of name/content pairs; a name ending in "/" is a folder. */
    protected static File zip(File file, String... entries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments come in name and content pairs; a folder entry still takes a content
            // string, normally "", and an odd count of arguments throws on the missing content.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return file;
    }
}
