/*
 * Checks that an installed game moves from splashSi through splashLegal and logosLegal into main,
 * and that splashTencent leads through splashSafety to logosLegal. It also checks the extra image
 * downloads that splashLegal makes for the installed skin, the update config download and how
 * Language picks a language and its translations. The tests share static state: ShadowPISDLIB
 * fields record what the app passed to the engine, and installedSkin's marker files make the app
 * treat the skin as installed. The download tests point the activity's addresses at a local server
 * from serve and read the files it writes.
 */
package com.evsavo.fmm2018;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ixtanix.filing.FileManagerAndroid;
import standin.engine.ShadowPISDLIB;

/** The game start, the legal-splash downloads and the language. */
public class GameStartTest extends AppTestBase {

    /**
     * Creates all three marker files in the external files folder so the start treats the skin as
     * already installed. createNewFile leaves an existing file alone, so repeated calls are
     * harmless. The folder is returned because tests compare it with the save folder the engine
     * receives.
     */
    private File installedSkin() throws Exception {
        File dir = context.getExternalFilesDir(null);
        for (String marker : new String[] { ".nomedia", installState.UPDATE_MARKER_FILE_NAME, "sd_installed.txt" })
            new File(dir, marker).createNewFile();
        return dir;
    }

    @Test
    public void installedGameStartsTheEngineAndRunsTheSplashChainIntoMain() throws Exception {
        File dir = installedSkin();
        splashSi si = Robolectric.buildActivity(splashSi.class).setup().get();
        // The idle amounts add up to 3500, so nothing may start one step before that and
        // splashLegal must start exactly when it is reached.
        idle(3499);
        assertEquals(null, startedClass(si));
        idle(1);
        assertEquals("splashLegal", startedClass(si));

        // By this point splashSi has given the engine a nonzero secure id, a language, the install
        // folder as its save folder and a display width. It has also set the file manager's root
        // to that folder plus "/installed/".
        assertNotEquals(0, ShadowPISDLIB.secure_id);
        assertEquals("en_GB", ShadowPISDLIB.language);
        assertEquals(dir.getAbsolutePath(), ShadowPISDLIB.save_dir);
        assertEquals(dir.getAbsolutePath() + "/installed/", FileManagerAndroid.getRootDataFolder());
        assertEquals(320, ShadowPISDLIB.display_width);
        assertEquals(main.class, ShadowPISDLIB.main_object.getJavaClassLoader().loadClass("com.evsavo.fmm2018.main"));

        // Robolectric only records the intent an activity starts, so each splash in the chain is
        // built by hand and checked for the next class it names.
        Activity legal = Robolectric.buildActivity(splashLegal.class).setup().get();
        idle(3500);
        assertEquals("logosLegal", startedClass(legal));
        Activity logos = Robolectric.buildActivity(logosLegal.class).setup().get();
        idle(3500);
        assertEquals("main", startedClass(logos));
    }

    @Test
    public void engineStartupErrorShowsTheWarning() throws Exception {
        installedSkin();
        // Any nonzero startup_error makes the engine start fail, which should show warning texts
        // 11 and 12 instead of moving on to splashLegal.
        ShadowPISDLIB.startup_error = 1;
        splashSi si = Robolectric.buildActivity(splashSi.class).setup().get();
        idle(3500);
        assertEquals(text(11), title(latestAlert()));
        assertEquals(text(12), message(latestAlert()));
        assertEquals(null, startedClass(si));
    }

    @Test
    public void tencentSplashLeadsThroughTheSafetySplash() {
        Activity tencent = Robolectric.buildActivity(splashTencent.class).setup().get();
        // splashTencent moves on after 3000 and splashSafety after 8000, both longer than the 3500
        // of the legal chain.
        idle(3000);
        assertEquals("splashSafety", startedClass(tencent));
        Activity safety = Robolectric.buildActivity(splashSafety.class).setup().get();
        idle(8000);
        assertEquals("logosLegal", startedClass(safety));
    }

    @Test
    public void fmdbImagesOfTheInstalledSkinAreFetchedOnWifiOnly() throws Exception {
        List<String> asked = new ArrayList<String>();
        // The handler sends the request path back as the body, so each saved file shows which
        // address it came from.
        String base = serve(exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] body = exchange.getRequestURI().getPath().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // On a mobile connection the download must fetch nothing, so fmdb.png is still absent
        // after the first run.
        network(ConnectivityManager.TYPE_MOBILE);
        splashLegal legal = Robolectric.buildActivity(splashLegal.class).setup().get();
        // The wvga marker picks the wvga pair out of the address list, and the files go under the
        // fmhi_wvga_skin folder.
        new File(legal.base_directory, "wvga_installed.txt").createNewFile();
        String[] urls = legal.extra_images_file_urls.clone();
        // Only the host part is swapped, so the paths the server sees match the real addresses.
        for (int i = 0; i < urls.length; i++)
            urls[i] = urls[i].replace("https://images.example", base);

        legal.new downloadExtraImageFilesAsync().execute(urls);
        File folder = new File(legal.base_directory, "installed/update_data/fmdb/fmhi_wvga_skin");
        assertFalse(new File(folder, "fmdb.png").exists());

        network(ConnectivityManager.TYPE_WIFI);
        legal.new downloadExtraImageFilesAsync().execute(urls);
        // Each file holds the wvga path it was fetched from, so the right pair was chosen out of
        // all ten addresses.
        assertEquals("/fmm2018/update_data/fmdb/wvga_skin/fmdb.png", new String(Files.readAllBytes(new File(folder, "fmdb.png").toPath())));
        assertEquals("/fmm2018/update_data/fmdb/wvga_skin/fmdb_small.png", new String(Files.readAllBytes(new File(folder, "fmdb_small.png").toPath())));
    }

    @Test
    public void fmdbImageThatFailedOrIsMissingIsFetchedOnTheNextStart() throws Exception {
        // A one-element array lets the handler read a status that the test changes between runs.
        int[] status = { 500 };
        String base = serve(exchange -> {
            exchange.sendResponseHeaders(status[0], 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes());
            }
        });
        splashLegal legal = Robolectric.buildActivity(splashLegal.class).setup().get();
        new File(legal.base_directory, "wvga_installed.txt").createNewFile();
        String[] urls = legal.extra_images_file_urls.clone();
        for (int i = 0; i < urls.length; i++)
            urls[i] = urls[i].replace("https://images.example", base);
        File folder = new File(legal.base_directory, "installed/update_data/fmdb/fmhi_wvga_skin");

        // With status 500 the run saves nothing, so a failed response leaves no partial file.
        legal.new downloadExtraImageFilesAsync().execute(urls);
        assertFalse(new File(folder, "fmdb.png").exists());

        status[0] = 200;
        legal.new downloadExtraImageFilesAsync().execute(urls);
        // The second run saved both images; deleting the small one checks that the third run
        // fetches a missing file again.
        assertTrue(new File(folder, "fmdb_small.png").delete());
        legal.new downloadExtraImageFilesAsync().execute(urls);
        assertEquals("ok", new String(Files.readAllBytes(new File(folder, "fmdb.png").toPath())));
        assertEquals("ok", new String(Files.readAllBytes(new File(folder, "fmdb_small.png").toPath())));
    }

    @Test
    public void fmdbImageAddressesComeInSkinPairs() {
        String[] skins = { "1080p", "hvga", "ipad", "retina", "wvga" };
        String[] urls = new splashLegal().extra_images_file_urls;
        for (int i = 0; i < urls.length; i++) {
            // Each address pair shares one skin, i / 2, and the odd entry adds "_small". For
            // example i = 3 gives hvga and fmdb_small.png.
            String expected = "https://images.example/fmm2018/update_data/fmdb/" + skins[i / 2] + "_skin/fmdb" + (i % 2 == 0 ? "" : "_small") + ".png";
            assertEquals(expected, urls[i]);
        }
    }

    @Test
    public void updateConfigIsOffByDefaultAndItsIconNameComesFromTheEngine() throws Exception {
        List<String> asked = new ArrayList<String>();
        String base = serve(exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, 6);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("config".getBytes());
            }
        });
        splashLegal legal = Robolectric.buildActivity(splashLegal.class).setup().get();
        // The config download is off until something turns it on, so the test starts it directly.
        assertFalse(legal.download_config_file);

        // Pointing file_url at the local server makes downloadFileAsync save the body as
        // installed/update_data/new_update.txt.
        legal.file_url = base + "/update_all.txt";
        legal.new downloadFileAsync().execute();
        idle(0);
        assertEquals("config", new String(Files.readAllBytes(new File(legal.base_directory, "installed/update_data/new_update.txt").toPath())));
        assertEquals("https://updates.example/fmm2018/update_data/android/update_icon.png", legal.update_config_url);
    }

    @Test
    public void localeChoosesOneOfSevenLanguages() {
        Language language = Language.get_instance();
        String[] locales = { "en_US", "fr_CA", "it_IT", "es_MX", "ko_KR", "ko", "tr_TR", "zh_TW", "zh", "de_DE", "" };
        Language.LANGUAGE[] chosen = { Language.LANGUAGE.ENGLISH, Language.LANGUAGE.FRENCH, Language.LANGUAGE.ITALIAN,
                Language.LANGUAGE.SPANISH, Language.LANGUAGE.KOREAN, Language.LANGUAGE.ENGLISH, Language.LANGUAGE.TURKISH,
                Language.LANGUAGE.CHINESE_SIMPLIFIED, Language.LANGUAGE.CHINESE_SIMPLIFIED, Language.LANGUAGE.ENGLISH,
                Language.LANGUAGE.ENGLISH };
        for (int i = 0; i < locales.length; i++) {
            // Setting Chinese first means a locale that fails to match would leave Chinese in
            // place, so each expected value shows a real choice. Plain "ko" gives English while
            // "ko_KR" gives Korean, and both "zh_TW" and "zh" give simplified Chinese.
            language.set_language_as_chinese();
            language.set_language(locales[i]);
            assertEquals(locales[i], chosen[i], language.get_language());
        }
        // The engine still holds "de_DE", so neither the Chinese reset nor the empty locale that
        // followed replaced what was sent to it.
        assertEquals("de_DE", ShadowPISDLIB.language);

        language.set_language("fr_FR");
        // A null locale keeps the language chosen before, here French.
        language.set_language(null);
        assertEquals(Language.LANGUAGE.FRENCH, language.get_language());
    }

    @Test
    public void translationsAreIndexedByMessageAndLanguage() {
        Language language = Language.get_instance();
        language.set_language("fr_FR");
        assertEquals("Confirmer le téléchargement des données", language.get_translation(2));
        // Index 46 gives the same French text as index 0.
        assertEquals(language.get_translation(0), language.get_translation(46));
        language.set_language_as_chinese();
        assertEquals("签字验证失败。请确保没有运行模拟器或补丁器。", language.get_translation(45));
    }

    @Test
    public void frenchDeviceGetsTheFrenchLegalSplash() throws Exception {
        Locale.setDefault(Locale.FRANCE);
        installedSkin();
        // splashSi runs first so the French locale is applied before splashLegal builds its view;
        // the view's first child is tagged "fra_splashlegal".
        Robolectric.buildActivity(splashSi.class).setup();
        Activity legal = Robolectric.buildActivity(splashLegal.class).setup().get();
        android.view.ViewGroup content = legal.findViewById(android.R.id.content);
        assertEquals("fra_splashlegal", content.getChildAt(0).getTag());
        assertArrayEquals(new String[] { "fmdb.png", "fmdb_small.png" }, ((splashLegal) legal).extra_images_file_names);
    }
}
