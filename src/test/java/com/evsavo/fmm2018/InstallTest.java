/*
 * Checks that splashSi unpacks a downloaded skin zip into the install folder, writes the install
 * markers and starts the engine, and that it turns down entries that leave the folder or whose
 * names are not UTF-8. It also checks how installState picks a skin and download address from the
 * screen size, and where it installs based on free space. installState is a singleton, so
 * freshState clears its static instance through reflection before checkInstallSituation runs again
 * against the free space registered at that moment.
 */
package com.evsavo.fmm2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.engine.ShadowPISDLIB;

/** The skin install, and the skin and storage choices the download rests on. */
public class InstallTest extends AppTestBase {

    /** The downloaded zip where fmm2018 leaves it, with the unpack marked as required. */
    private File downloaded(String... entries) throws Exception {
        installState state = installState.getInstance();
        state.checkInstallSituation(context);
        // A 480 by 320 screen picks the hvga zip. The names are set before the zip is written
        // because get_download_file_string gives its file name.
        installState.set_download_file_strings(480, 320, false);
        // The entries are name and content pairs, so ("data/a.txt", "skin") becomes a file holding
        // "skin".
        zip(new File(installState.get_install_base_dir_string(), installState.get_download_file_string()), entries);
        state.set_unpack_download_required();
        return new File(installState.get_install_base_dir_string());
    }

    @Test
    public void downloadedSkinIsUnpackedAndTheEngineStarted() throws Exception {
        // The ".DS_Store" entries at the top level and inside data should not be written, and data
        // gets a ".nomedia" that the zip does not contain.
        File base = downloaded("data/", "", "data/a.txt", "skin", ".DS_Store", "x", "data/.DS_Store", "x");

        splashSi activity = Robolectric.buildActivity(splashSi.class).setup().get();
        idle(0);

        assertEquals("skin", new String(Files.readAllBytes(new File(base, "data/a.txt").toPath()), "UTF-8"));
        assertTrue(new File(base, "data/.nomedia").exists());
        assertFalse(new File(base, ".DS_Store").exists());
        assertFalse(new File(base, "data/.DS_Store").exists());
        for (String marker : new String[] { "sd_installed.txt", ".nomedia", installState.UPDATE_MARKER_FILE_NAME })
            assertTrue(marker, new File(base, marker).exists());
        // The engine is told this is a fresh install and reports a width of 320 before the start
        // moves on to splashLegal.
        assertTrue(ShadowPISDLIB.fresh_install);
        assertEquals(320, PISDLIB.PISDGetDisplayWidth());
        assertEquals("splashLegal", startedClass(activity));
    }

    @Test
    public void entryOutsideTheInstallFolderFailsTheInstall() throws Exception {
        File base = downloaded("../escaped.txt", "x");
        // the unpack runs on a thread of its own, as on a device
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Joining right after start makes execute return only once the unpack has ended, so
            // the checks after idle see its outcome.
            Thread thread = new Thread(task);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });

        splashSi activity = Robolectric.buildActivity(splashSi.class).setup().get();
        idle(0);

        // "../escaped.txt" would land beside the install folder. Its absence, along with texts 13
        // and 14, shows the entry was refused.
        assertFalse(new File(base.getParentFile(), "escaped.txt").exists());
        assertEquals(text(13), title(latestAlert()));
        assertEquals(text(14), message(latestAlert()));
        assertEquals(null, startedClass(activity));
    }

    @Test
    public void entryNameThatIsNotUtf8FailsTheInstallWithTheWarning() throws Exception {
        File zip = downloaded();
        // The folder returned by downloaded is used to overwrite the empty zip. "é" in ISO-8859-1
        // is not valid UTF-8, so the name cannot be read as UTF-8 and the install fails with
        // message 14.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(zip, installState.get_download_file_string())), StandardCharsets.ISO_8859_1)) {
            out.putNextEntry(new ZipEntry("data/café.png"));
        }

        splashSi activity = Robolectric.buildActivity(splashSi.class).setup().get();
        idle(0);

        assertEquals(text(14), message(latestAlert()));
        assertEquals(null, startedClass(activity));
    }

    @Test
    public void skinIsChosenByScreenSize() {
        installState.getInstance().checkInstallSituation(context);
        String base = "https://downloads.example/fmm2018/1.0/";
        // Portrait and landscape give the same skin, for example 1536 by 2048 and 2048 by 1536
        // both give ipad. Sizes below 480 by 320, such as 400 by 300, still get hvga, and without
        // a large-screen configuration 1920 by 1080 gets retina.
        int[][] sizes = { { 2048, 1536 }, { 1536, 2048 }, { 1920, 1080 }, { 960, 640 }, { 800, 480 }, { 480, 320 }, { 400, 300 } };
        String[] skins = { "ipad", "ipad", "retina", "retina", "wvga", "hvga", "hvga" };
        for (int i = 0; i < sizes.length; i++) {
            installState.set_download_file_strings(sizes[i][0], sizes[i][1], false);
            assertEquals(skins[i] + ".zip", installState.get_download_file_string());
            assertEquals(base + skins[i] + "_data/" + skins[i] + "/" + skins[i] + ".zip", installState.get_file_url());
            // The true flag picks the "_pics" zip of the same skin, whose address adds a "_pics"
            // folder.
            installState.set_download_file_strings(sizes[i][0], sizes[i][1], true);
            assertEquals(skins[i] + "_pics.zip", installState.get_download_file_string());
            assertEquals(base + skins[i] + "_data/" + skins[i] + "_pics/" + skins[i] + "_pics.zip", installState.get_file_url());
        }
        // With the default configuration the skin check file stays sd_installed.txt.
        assertEquals("sd_installed.txt", installState.get_skin_check_file_string());
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-mdpi")
    public void largeScreenGets1080pSkin() {
        installState.getInstance().checkInstallSituation(context);
        // The same 1920 by 1080 arguments that give retina in the loop above give 1080p here, so
        // the choice also depends on the device's configured screen.
        installState.set_download_file_strings(1920, 1080, false);
        assertEquals("1080p.zip", installState.get_download_file_string());
        assertEquals("1080p_installed.txt", installState.get_skin_check_file_string());
    }

    private installState freshState() {
        // Clearing the static instance makes getInstance build a new state, so
        // checkInstallSituation measures free space again.
        org.robolectric.util.ReflectionHelpers.setStaticField(installState.class, "instance", null);
        installState state = installState.getInstance();
        state.checkInstallSituation(context);
        return state;
    }

    @Test
    public void storageIsChosenByFreeSpace() {
        installState state = freshState();
        assertTrue(installState.get_needs_install());
        assertFalse(state.get_install_local());
        assertEquals(context.getExternalFilesDir(null).getAbsolutePath(), installState.get_install_dir_string());

        // Little free space on external storage moves the install to the internal files folder.
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 100000, 256 * 100, 256 * 100);
        state = freshState();
        assertTrue(state.get_install_local());
        assertEquals(context.getFilesDir().getAbsolutePath(), installState.get_install_dir_string());

        freeSpace(100);
        // With freeSpace(100) neither place has room, so the state reports that no disk space was
        // found.
        assertTrue(freshState().get_unable_to_find_disk_space());
    }

    @Test
    public void freeSpaceThresholds() {
        installState state = freshState();
        // Each pair sits one unit on either side of a threshold: 110 and 111 for ample space, 180
        // and 181 for sd_installed. Under wvga 181 is still too little, and under retina with true
        // the limit lies between 540 and 541.
        freeSpace(110);
        assertFalse(state.is_ample_free_space(true));
        freeSpace(111);
        assertTrue(state.is_ample_free_space(false));

        installState.skin_check_file_string = "sd_installed.txt";
        freeSpace(180);
        assertFalse(state.is_truck_loads_free_space(false));
        freeSpace(181);
        assertTrue(state.is_truck_loads_free_space(false));
        installState.skin_check_file_string = "wvga_installed.txt";
        assertFalse(state.is_truck_loads_free_space(false));
        installState.skin_check_file_string = "retina_installed.txt";
        freeSpace(540);
        assertFalse(state.is_truck_loads_free_space(true));
        freeSpace(541);
        assertTrue(state.is_truck_loads_free_space(true));
    }
}
