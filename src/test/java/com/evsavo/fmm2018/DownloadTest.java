/*
 * Tests fmm2018's skin download and PresignedUrl's signing. Most download tests place a signed
 * entry in PresignedUrl's "FMM15-URL" cache that points the hvga zip at a local HTTP server. The
 * server records the Range header and answers 206, 200 or an error status, so resumed, restarted
 * and failed downloads can be checked on disk and in the failure dialog. Other tests check the
 * failure texts for each sign result, the network prompts, requests to LicenseServer, and how the
 * signed-URL cache expires by age and by app version.
 */
package com.evsavo.fmm2018;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import standin.license.LicenseServer;

/** The skin download behind the licence check. */
public class DownloadTest extends AppTestBase {
    /**
     * The Range header of the latest request the skin server received; tests reset it to null to
     * see whether a retry sends a new request.
     */
    private String range;

    /** fmm2018 up to its download prompt; "Basic Data Only" picks the hvga skin for this screen. */
    private fmm2018 launch() {
        // setup runs the activity up to resume, where the download prompt is shown.
        fmm2018 activity = Robolectric.buildActivity(fmm2018.class).setup().get();
        return activity;
    }

    private void pressBasicData() {
        // The negative button is "Basic Data Only", and the idle that follows runs the download
        // inline.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
    }

    /** The signed URL an earlier signing left in PresignedUrl's cache. */
    private void signedInCache(String url, String signed, long age) throws Exception {
        signedInCache(url, signed, age, versionCode());
    }

    private void signedInCache(String url, String signed, long age, int versionCode) {
        // Each cache value is the signed URL, a tab, the time stored, a tab, and the versionCode.
        // The time is now minus age, so an age of 19 minutes makes the entry look 19 minutes old.
        context.getSharedPreferences("FMM15-URL", Context.MODE_PRIVATE).edit()
                .putString(url, signed + "\t" + (org.robolectric.shadows.ShadowSystem.currentTimeMillis() - age) + "\t" + versionCode).commit();
    }

    private int versionCode() throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    private byte[] skinZip() throws Exception {
        return Files.readAllBytes(zip(new File(context.getCacheDir(), "skin.zip"), "data/a.txt", "hello skin").toPath());
    }

    /** Serves the zip from the byte the Range asks for (206), the whole zip (200), or the given status. */
    private void serveSkin(byte[] skin, int status) throws Exception {
        String base = serve(exchange -> {
            range = exchange.getRequestHeaders().getFirst("Range");
            // A 200 answer always sends from byte 0. Any other status reads the digits of the
            // Range header, so "bytes=40-" gives 40.
            int from = status == 200 ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (status / 100 != 2) {
                // -1 sends the error status with no body.
                exchange.sendResponseHeaders(status, -1);
            } else {
                exchange.sendResponseHeaders(status, skin.length - from);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(skin, from, skin.length - from);
                }
            }
            exchange.close();
        });
        // With an entry aged 0, fmm2018 takes the local server URL from the cache instead of
        // asking the sign server.
        signedInCache("https://downloads.example/fmm2018/1.0/hvga_data/hvga/hvga.zip", base + "/hvga.zip?signature=1", 0);
    }

    @Test
    public void confirmedDownloadResumesThePartFileAndHandsOnToSplashSi() throws Exception {
        byte[] skin = skinZip();
        serveSkin(skin, 206);
        fmm2018 activity = launch();
        File part = new File(installState.get_install_base_dir_string(), "installed.part");
        // The first 40 bytes are written after launch but before the press, so the download finds
        // a partial file to resume.
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(skin, 0, 40);
        }

        pressBasicData();

        // The request resumes at byte 40, the server sends the rest with 206, and the joined file
        // must equal the whole zip.
        assertEquals("bytes=40-", range);
        assertArrayEquals(skin, Files.readAllBytes(new File(activity.base_directory, "hvga.zip").toPath()));
        assertTrue(installState.getInstance().get_unpack_download_required());
        assertEquals("splashSi", startedClass(activity));
    }

    @Test
    public void wholeFileAnswerToARangeReplacesThePartFile() throws Exception {
        byte[] skin = skinZip();
        serveSkin(skin, 200);
        fmm2018 activity = launch();
        // The server ignores the Range and sends the full zip with 200, so the 40 bytes already
        // held must be replaced, not kept in front of it.
        Files.write(new File(installState.get_install_base_dir_string(), "installed.part").toPath(), Arrays.copyOf(skin, 40));

        pressBasicData();

        assertArrayEquals(skin, Files.readAllBytes(new File(activity.base_directory, "hvga.zip").toPath()));
        assertEquals("splashSi", startedClass(activity));
    }

    @Test
    public void answer416AcceptsACompletePartFile() throws Exception {
        byte[] skin = skinZip();
        serveSkin(skin, 416);
        fmm2018 activity = launch();
        // A part file holding the whole zip asks for "bytes=N-" with N as the zip's length; the
        // 416 answer is then taken as complete because the file is a readable zip.
        Files.write(new File(installState.get_install_base_dir_string(), "installed.part").toPath(), skin);

        pressBasicData();

        assertEquals("bytes=" + skin.length + "-", range);
        assertTrue(new File(activity.base_directory, "hvga.zip").exists());
        assertEquals("splashSi", startedClass(activity));
    }

    @Test
    public void answer416DropsAPartFileThatIsNoZipSoTheRetryStartsAgain() throws Exception {
        byte[] skin = skinZip();
        serveSkin(skin, 416);
        fmm2018 activity = launch();
        File part = new File(installState.get_install_base_dir_string(), "installed.part");
        // Zeros of the zip's length make a part file of full size that is not a zip. The 416
        // answer then shows the " *1416" message and deletes the file, so the retry asks from byte
        // 0 and meets 416 again.
        Files.write(part.toPath(), new byte[skin.length]);

        pressBasicData();

        assertTrue(message(latestAlert()).endsWith(" *1416"));
        assertFalse(part.exists());
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("bytes=0-", range);
        assertEquals(null, startedClass(activity));
    }

    @Test
    public void httpErrorIsShownAs1000PlusCodeAndRetryDownloadsAgain() throws Exception {
        serveSkin(skinZip(), 404);
        fmm2018 activity = launch();
        pressBasicData();

        AlertDialog failure = latestAlert();
        assertEquals(text(6), title(failure));
        // 404 appears as " *1404", that is 1000 plus the HTTP status.
        assertTrue(message(failure).endsWith(" *1404"));
        range = null;
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("bytes=0-", range);
        assertEquals(null, startedClass(activity));
    }

    @Test
    public void failureDialogTextsFollowTheCode() {
        fmm2018 activity = launch();
        String device = String.format(text(39), "0");
        int[] codes = { 3, 10, 6 };
        // Sign results 3, 10 and 6 pick texts 37, 43 and 38, each followed by text 39 formatted
        // with "0". Only 6 also adds " *6", and a result of 0 shows text 7 alone.
        String[] messages = { text(37) + " " + device, text(43) + " " + device, text(38) + " " + device + " *6" };
        for (int i = 0; i < codes.length; i++) {
            activity.last_url_sign_result = codes[i];
            activity.showFailureAlert();
            assertEquals(messages[i], message(latestAlert()));
        }
        activity.last_url_sign_result = 0;
        activity.showFailureAlert();
        assertEquals(text(7), message(latestAlert()));
    }

    @Test
    public void downloadWaitsForANetworkAndAsksBeforeUsingMobileData() {
        fmm2018 activity = launch();
        // With no network the prompt title is text 4; on a mobile network it is text 18.
        network(-1);
        activity.startDownload();
        assertEquals(text(4), title(latestAlert()));

        network(ConnectivityManager.TYPE_MOBILE);
        activity.startDownload();
        assertEquals(text(18), title(latestAlert()));
    }

    @Test
    public void withoutALicenceNothingIsSigned() throws Exception {
        // No licence is stored and the device is not flagged, so signing fails with " *6" before
        // any request reaches the server.
        LicenseServer signServer = new LicenseServer();
        signServer.pointJvmAtIt();
        try {
            launch();
            pressBasicData();
            assertTrue(message(latestAlert()).endsWith(" *6"));
            assertEquals(0, signServer.requests.size());
        } finally {
            signServer.stop();
        }
    }

    @Test
    public void amazonDeviceIsRefusedByTheSignServer() throws Exception {
        // The flag makes the sign request carry a "brand" field with the file name and package
        // name. The server's refusal surfaces as SVR_ERR_INVALID_LICENSE.
        FMGlobals.is_amazon_device = true;
        LicenseServer signServer = new LicenseServer();
        signServer.pointJvmAtIt();
        try {
            launch();
            pressBasicData();
            assertTrue(message(latestAlert()).endsWith(" *" + PresignedUrl.SVR_ERR_INVALID_LICENSE));
            String request = signServer.requests.get(0);
            assertTrue(request, request.contains("\"brand\"") && request.contains("hvga.zip") && request.contains(context.getPackageName()));
        } finally {
            signServer.stop();
        }
    }

    @Test
    public void signServerErrorSignsNothingAndCachesNothing() throws Exception {
        FMGlobals.is_amazon_device = true;
        // A 500 answer from the sign server yields ERROR_HTTP_IO_EXCEPTION. The URL array stays
        // unsigned and nothing is cached.
        String base = serve(exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        String[] urls = { "u1" };
        assertEquals(PresignedUrl.ERROR_HTTP_IO_EXCEPTION, new PresignedUrl(context, base + "/sign.php").sign(urls));
        assertEquals("u1", urls[0]);
        assertEquals(null, context.getSharedPreferences("FMM15-URL", Context.MODE_PRIVATE).getString("u1", null));
    }

    @Test
    public void signedUrlsAreCachedTwentyMinutesPerVersionAndOneMissReSignsAll() throws Exception {
        PresignedUrl signer = new PresignedUrl(context, "http://license.example/sign.php");
        String[] urls = { "u1", "u2" };
        // Entries aged 0 and 19 minutes are both within twenty minutes, so SVR_OK comes from the
        // cache alone.
        signedInCache("u1", "s1", 0);
        signedInCache("u2", "s2", 19 * 60 * 1000);
        assertEquals(PresignedUrl.SVR_OK, signer.sign(urls));
        assertEquals(Arrays.asList("s1", "s2"), Arrays.asList(urls));

        // one entry expired: all are sent for signing again, and without a licence they stay unsigned
        signedInCache("u2", "s2", 21 * 60 * 1000);
        urls = new String[] { "u1", "u2" };
        assertEquals(PresignedUrl.ERROR_NULL_LICENSE, signer.sign(urls));
        assertEquals(Arrays.asList("u1", "u2"), Arrays.asList(urls));
        assertEquals(null, context.getSharedPreferences("FMM15-URL", Context.MODE_PRIVATE).getString("u2", null));

        // an entry of another app version is dropped
        signedInCache("u3", "s3", 0, versionCode() + 1);
        assertEquals(PresignedUrl.ERROR_NULL_LICENSE, signer.sign(new String[] { "u3" }));
        assertEquals(null, context.getSharedPreferences("FMM15-URL", Context.MODE_PRIVATE).getString("u3", null));
    }
}
