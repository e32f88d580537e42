/*
 * Decides at launch whether the game can start at once or must first fetch its data over HTTP.
 * onCreate first has NativeLibLoader load the native libraries. If that is unfinished,
 * installNDKLibrary repairs them in the background and hands over to return_server. Otherwise
 * onCreate passes device facts (tablet, network, heap size) to PISDLIB and picks a language. It
 * then either resumes a running native session, or asks installState what is installed and routes
 * to splashSi or to a chain of dialogs. Those dialogs end in startDownload or downloadFile, whose
 * downloadFileAsync resumes a part file with an HTTP Range request, renames it when complete and
 * reports failures through showFailureAlert for a retry.
 */
package com.evsavo.fmm2018;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipFile;

/*
 * This process will cover the search if the android device needs to download game data
 */

public class fmm2018 extends Activity {
    /**
     * Holds the Language singleton after onCreate picks its language; the dialog methods fetch it
     * again through Language.get_instance() instead of using this field.
     */
    private Language language;
    /**
     * Full display size in pixels, measured in onCreate. It is passed to
     * installState.set_download_file_strings there, and again each time a dialog button rebuilds
     * the download strings.
     */
    private int width;
    private int height;
    /**
     * Printed as the MB figure in the type 0 free-space message.
     */
    long spaceToFree = 0;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * Created anew by showDialog when each download starts and updated by onProgressUpdate. It is
     * null until the first download, which is why onDestroy and onPostExecute test it before
     * dismissing.
     */
    private ProgressDialog progress_dialog;
    NativeLibLoader native_lib_loader;
    /**
     * Shown only while installNDKLibrary runs; dismissed when that task ends or when the activity
     * is destroyed.
     */
    AlertDialog ndk_alert;
    /**
     * Download directory, file name and unsigned URL copied from installState. downloadFileAsync
     * reads these fields, not installState. Every call to set_download_file_strings must therefore
     * be followed by refreshing all three before a download starts, or the old target would be
     * used.
     */
    public String base_directory;
    public String download_file_name;
    public String file_url;

    File rootDir;

    /**
     * Application context captured in onCreate. Being static, it is not tied to this activity
     * instance; the failure message and the native library repair both read it.
     */
    public static Context local_context;
    /**
     * Written by the worker thread in doInBackground and read in onPostExecute on the UI thread;
     * AsyncTask makes the worker's writes visible there. Reset at the start of each download so an
     * earlier failure does not carry over into a retry.
     */
    boolean download_error = false;
    /**
     * 0 means the URL was signed. Other values from get_file_signed_url choose the failure
     * message, and HTTP failures are stored as 1000 plus the status, e.g. 404 becomes 1404. It
     * starts at 2, so an exception thrown before the first signing attempt is reported with code
     * 2.
     */
    int last_url_sign_result = 2;

    private static final String APP_TAG = "EvsaVo";
    public static final int FREE_SPACE_REQUIRED = 270;

    /**
     * Gates most of the logging; a few error lines are logged regardless of it.
     */
    boolean display_debug = false;

    /**
     * Snapshots of installState taken in onCreate; onCreate and showDownloadAlert branch on these
     * copies rather than asking installState again.
     */
    boolean needs_install = false;
    boolean unable_to_find_disk_space = false;
    boolean room_to_install_pics = false;

    boolean only_install_data_zip_for_update = false;

    fmm2018 instance;

    /**
     * Routes the launch: native libraries first, then either back into a running native session or
     * through the install check. Each branch ends by showing a dialog over the splash layout, or
     * by starting another activity and finishing this one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if(display_debug)
            Log.i(APP_TAG,"fmm2018::onCreate() - Started");

        download_error = false;

        super.onCreate(savedInstanceState);

        local_context = getApplicationContext();
        native_lib_loader = new NativeLibLoader();

        native_lib_loader.loadNativeLibs(local_context,this);

        // Every PISDLIB call sits in the else branch, which runs only once the loader reports
        // completion; the incomplete case touches none of them.
        if(native_lib_loader.is_process_completed() == false) {

            if(display_debug)
                Log.i(APP_TAG,"fmm2018::onCreate() - displaying NDK lib install warning dialog");

            // The splash layout is set first so the warning dialog has a screen behind it.
            setContentView(R.layout.splashscreen);

            showNDKInstallWarning();

            // Run the install in the background
            installNDKLibrary install_ndk = new installNDKLibrary();
            // The repair runs off the UI thread. Its onPostExecute dismisses the warning, then
            // starts return_server on success and finishes this activity either way.
            install_ndk.execute();
        }
        else {
            PISDLIB.PISDClearExitRequested();

            // Read once here and reused below, both for the size before KitKat and for the
            // minimum-resolution check.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            if (isTablet())
                PISDLIB.PISDSetAsTablet();

            // Only the no-network result (-1) clears the flag; Wi-Fi (1) and mobile data (0) both
            // count as available.
            if(testNetworkConnection()== -1)
                PISDLIB.PISDClearNetworkAvailable();
            else
                PISDLIB.PISDSetNetworkAvailable();

            // Fallback heap figure in MB, used only when the ActivityManager service is missing;
            // otherwise getMemoryClass supplies the per-app heap limit in MB.
            int memorySize = 32;

            ActivityManager activityManager = (ActivityManager)
                    getSystemService(ACTIVITY_SERVICE);

            if(activityManager != null) {
                memorySize = activityManager.getMemoryClass();

                if(display_debug) {
                    Log.i(APP_TAG,"fmm2018::onCreate() - Heap Size: " + memorySize + "Mb");

                    Log.i(APP_TAG,"fmm2018::onCreate() - NDK Memory Usage: " + (Debug.getNativeHeapAllocatedSize() / 1024) + "Mb");

                    Log.i(APP_TAG,"fmm2018::onCreate() - NDK Memory Size: " + (Debug.getNativeHeapSize() / 1024) + "Mb");
                }
            }
            else {
                if(display_debug) {
                    Log.i(APP_TAG,"fmm2018::onCreate() - Unable to retrieve true memorySize defaulting to: " + memorySize + "Mb");
                }
            }

            PISDLIB.PISDSetHeapSize(memorySize);

            // Tencent build defaults to Chinese
            if(should_default_to_chinese()) {
                language = Language.get_instance();
                language.set_language_as_chinese();
            }
            else {
                // Locale.toString joins language and country with an underscore, e.g. en_GB, and
                // set_language receives that string as it is.
                String language_country = Locale.getDefault().toString();

                language = Language.get_instance();
                language.set_language(language_country);
            }

            // Keeps the screen on while this window is visible, so the device does not sleep
            // during a long download or a dialog wait.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // A display width other than -1 with no startup error is taken as a native session
            // still alive in this process. The install check is then skipped and the game is
            // resumed straight into main.
            if ((PISDLIB.PISDGetDisplayWidth()!= -1) && (PISDLIB.PISDHasStartupErrorOccurred() == 0)) {
                PISDLIB.PISDResume();

                if (display_debug)
                    Log.i(APP_TAG, "fmm2018::OnCreate() - Program already running, jumping to main class instance");

                // Blocks the calling thread, here the UI thread, for up to about 50 seconds (100
                // polls of 500 ms) until installState reports the install disk awake.
                if (!waitOnDiskWakeUp()) {
                    if(display_debug)
                        Log.i(APP_TAG, "fmm2018::OnCreate() - Disk didn't wake up, warn user and then exit");

                    setContentView(R.layout.splashscreen);

                    displayStartupDiskIOWarning();
                }
                else {
                    PISDLIB.PISDForceBlit();

                    startActivity(new Intent(this, main.class));

                    PISDLIB.PISDForceBlit();

                    // finish() takes this launcher off the back stack, so Back from main does not
                    // land here.
                    finish();
                }
            }
            else {
                if (display_debug)
                    Log.i(APP_TAG, "fmm2018::onCreate() - About to check installState");

                instance = this;

                installState is = installState.getInstance();
                is.checkInstallSituation(getApplicationContext());

                if (display_debug)
                    Log.i(APP_TAG, "fmm2018::onCreate() - installState checked");

                // getRealSize gives the whole display, including areas taken by system bars, while
                // getMetrics may leave them out. Older releases, or a device without the method,
                // fall back to the metrics values.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Point size = new Point();

                    try {
                        getWindowManager().getDefaultDisplay().getRealSize(size);
                        width = size.x;
                        height = size.y;
                    }
                    catch (java.lang.NoSuchMethodError nmem) {
                        width = metrics.widthPixels;
                        height = metrics.heightPixels;

                        Log.i(APP_TAG, "fmm2018::onCreate() - can't find getRealSize() method, use metric values");
                    }
                } else {
                    width = metrics.widthPixels;
                    height = metrics.heightPixels;
                }

                if (display_debug)
                    Log.i(APP_TAG, "fmm2018::onCreate() - Real Width: " + width + "   Real Height " + height);

                // The strings are first built without pictures (false). showDownloadAlert rebuilds
                // them, with true only when the user accepts the picture install.
                installState.set_download_file_strings(width, height,false);
                needs_install = installState.get_needs_install();

                unable_to_find_disk_space = is.get_unable_to_find_disk_space();
                room_to_install_pics = is.get_is_room_to_install_pics();

                base_directory = installState.get_install_base_dir_string();
                download_file_name = installState.get_download_file_string();
                file_url = installState.get_file_url();

                only_install_data_zip_for_update = is.get_only_install_data_zip_for_update();

                // Uses the metrics size, not the real size. For example, 240x320 fails because 240
                // < 320, and the error dialog then exits the process.
                if ((metrics.widthPixels < 320) || (metrics.heightPixels < 320)) {
                    if (display_debug)
                        Log.i(APP_TAG, "fmm2018::onCreate() - Device resolution too small for game to operate");

                    setContentView(R.layout.splashscreen);

                    displayInvalidDeviceResolutionError();
                }
                else if (needs_install || (is.is_skin_already_installed() == false)) {
                    setContentView(R.layout.splashscreen);

                    if (unable_to_find_disk_space) {
                        if (display_debug)
                            Log.i(APP_TAG, "OnCreate() - no free space available");

                        showFreeSpaceAlert(0);
                    } else if (only_install_data_zip_for_update && is.is_skin_already_installed()) {
                        Intent intent = new Intent(this, splashSi.class);
                        startActivity(intent);

                        finish();
                    } else {
                        if (display_debug)
                            Log.i(APP_TAG, "OnCreate() - about to start download");

                        showDownloadAlert();
                    }
                } else {
                    Intent intent = new Intent(this, splashSi.class);

                    startActivity(intent);

                    // finish() does not end the method, so the debug logging below still runs
                    // afterwards.
                    finish();

                    if (display_debug) {
                        if ((PISDLIB.PISDGetDisplayWidth() != -1) && (PISDLIB.PISDHasStartupErrorOccurred() == 0))
                            Log.i(APP_TAG, "fmm2018::onCreate() - Moved to next Intent (splashSi)");
                        else
                            Log.i(APP_TAG, "fmm2018::onCreate() - Moving to new intent to reboot PISD (splashSi)");
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * True only when the inapp_store_frontend string resource equals one exact, case-sensitive
     * value; any other value leaves the language to the device locale.
     */
    public boolean should_default_to_chinese()
    {
        String temp = getString(R.string.inapp_store_frontend);

        if(temp.equals("tencent"))
            return(true);

        return(false);
    }

    /**
     * Dismisses any dialog still showing, since a dialog left attached to a destroyed activity
     * leaks its window. onDestroy runs on the UI thread, so runOnUiThread runs the dismissal at
     * once, before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if(display_debug)
            Log.i(APP_TAG,"fmm2018::onDestroy() - Started");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if((progress_dialog != null) && (progress_dialog.isShowing()))
                    progress_dialog.dismiss();

                if((ndk_alert != null) && (ndk_alert.isShowing()))
                    ndk_alert.dismiss();
            }
        });

        super.onDestroy();
    }

    // Polls the install disk up to 100 times, half a second apart; reports whether it woke up
    public boolean waitOnDiskWakeUp() {
        int j=0;
        installState is = installState.getInstance();

        // The disk is checked before each wait, so a disk that is already awake returns at once
        // without any delay.
        while((j < 100) && !is.is_install_disk_awake()) {
            // Starting a thread and joining it at once makes the caller wait the half second
            // itself. An interrupt only cuts that one wait short, and the loop carries on
            // counting.
            Thread half_second_wait = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };

            half_second_wait.start();
            try {
                half_second_wait.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            j++;
        }

        // Read again after the loop, so a disk that woke during the last wait still counts as
        // awake.
        return(is.is_install_disk_awake());
    }

    /**
     * dirName is taken under rootDir, or as it is while rootDir is not set.
     */
    public void checkAndCreateDirectory(String dirName){
        File new_dir = new File( rootDir, dirName );
        // mkdirs also creates missing parents and its result is not checked; doInBackground makes
        // the parent directory again if it is still missing.
        if(!new_dir.exists()){
            new_dir.mkdirs();
        }
    }

    /**
     * Starts a fresh downloadFileAsync each time, since an AsyncTask instance can run only once.
     * file_url is passed in, but doInBackground reads the file_url, base_directory and
     * download_file_name fields instead.
     */
    public void downloadFile() {
        if(display_debug)
            Log.i(APP_TAG,"downloadFile() - about to execute Async download");

        new downloadFileAsync().execute(file_url);
    }

    /**
     * Counts a screen whose diagonal exceeds 6 inches as a tablet; any exception while measuring
     * leaves the answer false.
     */
    public boolean isTablet()
    {
        boolean is_tablet = false;

        try {
            // Compute screen size
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Pixels over dpi give inches. 1080x1920 at 480 dpi gives 2.25 by 4 inches, a diagonal
            // of about 4.6, so not a tablet; 1200x1920 at 224 dpi gives about 10.1, a tablet.
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            double size = Math.sqrt(Math.pow(screenWidth, 2) +
                    Math.pow(screenHeight, 2));
            if (size > 6) {
                is_tablet = true;
            }
        } catch(Throwable t) {
            Log.i(APP_TAG, "isTablet() - Failed to compute screen size", t);
        }

        return(is_tablet);
    }

    /**
     * Returns 1 for Wi-Fi and 0 for mobile data. It returns -1 for a missing ConnectivityManager,
     * no active network, a network neither connected nor connecting, or any other network type.
     * onCreate and startDownload act on these three values.
     */
    protected int testNetworkConnection(){

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connMgr != null) {
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

            if (activeNetwork != null) {
                if (activeNetwork.isConnectedOrConnecting()) {

                    if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        if(display_debug) Log.i(APP_TAG,"testNetworkConnection() - WiFi");
                        return 1;
                    }
                    else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                        if(display_debug) Log.i(APP_TAG,"testNetworkConnection() - 3g/4g mobile network");
                        return 0;
                    }
                    else
                    {
                        if(display_debug) Log.i(APP_TAG,"testNetworkConnection() - Connection not available");
                        return -1;
                    }
                }
                else {
                    if(display_debug) Log.i(APP_TAG,"testNetworkConnection() - not connecting to network");
                }
            }
            else
            {
                if(display_debug) Log.i(APP_TAG,"testNetworkConnection() - Connection not available");
            }
        }

        return(-1);
    }

    /**
     * Builds a horizontal 0-100 progress dialog for each download, replacing the previous
     * reference. It cannot be cancelled, so it stays up until onPostExecute or onDestroy dismisses
     * it.
     */
    public void showDialog() {
        if(display_debug)
            Log.i(APP_TAG,"showDialog() - Called");

        progress_dialog = new ProgressDialog(this);

        String display_text = Language.get_instance().get_translation(8);
        progress_dialog.setMessage(display_text);
        progress_dialog.setIndeterminate(false);
        progress_dialog.setMax(100);
        progress_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress_dialog.setCancelable(false);

        progress_dialog.show();
    }

    /**
     * Uses fixed English text, since onCreate sets no language on this path. It cannot be
     * cancelled, so it stays until installNDKLibrary or onDestroy dismisses it.
     */
    public void showNDKInstallWarning() {
        if(display_debug)
            Log.i(APP_TAG,"showNDKInstallWarning() - Called");

        AlertDialog.Builder b = new AlertDialog.Builder(this);

        b.setTitle("Installing required NDK component");
        b.setMessage("Please wait required NDK component installing");

        b.setCancelable(false);

        ndk_alert = b.create();
        ndk_alert.show();
    }

    /**
     * Shown when only mobile data is available: continue downloads over it, cancel finishes the
     * activity. The buttons are added and the dialog shown on the UI thread, with listener classes
     * local to the Runnable.
     */
    public void showWifiAlert(){
        if(display_debug)
            Log.i(APP_TAG,"showWifiAlert() - Called");

        AlertDialog.Builder b = new AlertDialog.Builder(this);

        b.setTitle(Language.get_instance().get_translation(18));
        b.setMessage(Language.get_instance().get_translation(19));
        b.setCancelable(false);
        String continue_button_string = Language.get_instance().get_translation(20);
        String cancel_button_string = Language.get_instance().get_translation(17);

        runOnUiThread(new Runnable() {
            public void run() {
                b.setPositiveButton(continue_button_string, new OkOnClickListener());
                b.setNegativeButton(cancel_button_string, new CancelOnClickListener());
                AlertDialog alert = b.create();
                alert.show();
            }

            class OkOnClickListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialog, int which) {
                    downloadFile();
                }
            }

            class CancelOnClickListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }
        });
    }

    /**
     * Asks before downloading. Without room for pictures it offers a download without them, or
     * quitting. With room, both buttons download, with or without pictures. Each button rebuilds
     * the installState strings and refreshes the three copied fields before startDownload.
     */
    public void showDownloadAlert(){

        if(display_debug)
            Log.i(APP_TAG,"showDownloadAlert() - Called");

        if(room_to_install_pics == false) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);

            b.setTitle(Language.get_instance().get_translation(2));
            b.setMessage(Language.get_instance().get_translation(3));
            b.setCancelable(false);
            String confirm_button_string = Language.get_instance().get_translation(15);
            String cancel_button_string = Language.get_instance().get_translation(17);

            runOnUiThread(new Runnable() {
                public void run() {
                    b.setPositiveButton(confirm_button_string, new OkOnClickListener());
                    b.setNegativeButton(cancel_button_string, new CancelOnClickListener());
                    AlertDialog alert = b.create();
                    alert.show();
                }

                class OkOnClickListener implements DialogInterface.OnClickListener {
                    public void onClick(DialogInterface dialog, int which) {
                        //clear no space required for SD files flag (as they wont be installed)
                        installState.getInstance().clear_should_install_pics();

                        // redo the file strings and download Filestrings as we no longer need pics
                        installState.set_download_file_strings(width, height,false);
                        base_directory = installState.get_install_base_dir_string();
                        download_file_name = installState.get_download_file_string();
                        file_url = installState.get_file_url();

                        startDownload();
                    }
                }

                class CancelOnClickListener implements DialogInterface.OnClickListener {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
            });
        }
        else {
            AlertDialog.Builder b = new AlertDialog.Builder(this);

            b.setTitle(Language.get_instance().get_translation(2));
            b.setMessage(Language.get_instance().get_translation(33));
            b.setCancelable(false);
            String confirm_button_string = Language.get_instance().get_translation(34);
            String cancel_button_string = Language.get_instance().get_translation(35);

            runOnUiThread(new Runnable() {
                public void run() {
                    b.setPositiveButton(confirm_button_string, new OkOnClickListener());
                    b.setNegativeButton(cancel_button_string, new CancelOnClickListener());
                    AlertDialog alert = b.create();
                    alert.show();
                }

                class OkOnClickListener implements DialogInterface.OnClickListener {
                    public void onClick(DialogInterface dialog, int which) {
                        //set free space required for SD files
                        installState.getInstance().set_should_install_pics();

                        // Reset File strings to get SD install again
                        installState.set_download_file_strings(width, height,true);
                        base_directory = installState.get_install_base_dir_string();
                        download_file_name = installState.get_download_file_string();
                        file_url = installState.get_file_url();

                        if (display_debug) Log.i(APP_TAG,"downloadFile() - download file name");
                        if(display_debug) Log.i(APP_TAG,download_file_name);

                        startDownload();
                    }
                }

                class CancelOnClickListener implements DialogInterface.OnClickListener {
                    /**
                     * Cancel here does not quit: it still downloads, only without the pictures.
                     */
                    public void onClick(DialogInterface dialog, int which) {
                        //clear no space required for SD files flag (as they wont be installed)
                        installState.getInstance().clear_should_install_pics();

                        // redo the file strings and download Filestrings as we no longer need pics
                        installState.set_download_file_strings(width, height,false);
                        base_directory = installState.get_install_base_dir_string();
                        download_file_name = installState.get_download_file_string();

                        // Set the correct URL
                        file_url = installState.get_file_url();

                        startDownload();
                    }
                }
            });
        }
    }

    /**
     * Type 0 shows the no-space text with spaceToFree, type 1 a second text, and any other type no
     * message. OK quits. The force button clears the no-space flag and calls downloadFile
     * directly, so startDownload's directory creation and network check do not run on that path.
     */
    public void showFreeSpaceAlert(int type){
        if(display_debug)
            Log.i(APP_TAG,"showFreeSpaceAlert() - Called");

        AlertDialog.Builder b = new AlertDialog.Builder(this);

        b.setTitle("");
        b.setCancelable(false);

        switch(type){
            case 0:
                // %d takes the long spaceToFree; e.g. 150 appends " (150MB free)" after the
                // translated text.
                b.setMessage(String.format("%s (%dMB free)", Language.get_instance().get_translation(0),spaceToFree));
                break;
            case 1:
                b.setMessage(Language.get_instance().get_translation(1));
                break;
            default:break;
        }

        String ok_button_string = Language.get_instance().get_translation(16);
        String force_install_button_string = Language.get_instance().get_translation(27);

        runOnUiThread(new Runnable() {
            public void run() {
                b.setNeutralButton(ok_button_string, new OkOnClickListener());
                b.setPositiveButton(force_install_button_string, new ContinueOnClickListener());

                AlertDialog alert = b.create();
                alert.show();
            }

            class OkOnClickListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }

            class ContinueOnClickListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialog, int which) {
                    installState.getInstance().clear_unable_to_find_disk_space();
                    downloadFile();
                }
            }
        });
    }

    /**
     * Picks the message from last_url_sign_result. 0 keeps the generic texts 6 and 7; 3 and 10
     * have their own messages; any other code gets a general message ending in " *" plus the code,
     * e.g. " *1404" for HTTP 404. Each non-zero code also has the device id formatted in. Retry
     * calls downloadFile again, which resumes from whatever part file remains.
     */
    public void showFailureAlert(){
        if(display_debug)
            Log.i(APP_TAG,"showFailureAlert() - Called");

        String confirm_button_string;
        String cancel_button_string;
        AlertDialog.Builder b = new AlertDialog.Builder(this);

        String error_title=Language.get_instance().get_translation(6);
        String error_message=Language.get_instance().get_translation(7);

        // Device id shown to the user in the failure message
        String device_id = Settings.Secure.getString(local_context.getContentResolver(),Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID is shown as 0 rather than as null.
        if(device_id == null)
        {
            device_id = "0";
        }

        if(last_url_sign_result != 0) {

            switch(last_url_sign_result) {
                case 3:
                    error_title = Language.get_instance().get_translation(6);

                    error_message = Language.get_instance().get_translation(37);
                    error_message+= " ";
                    error_message+= String.format(Language.get_instance().get_translation(39),device_id);
                    break;
                case 10:
                    error_title = Language.get_instance().get_translation(6);

                    error_message = Language.get_instance().get_translation(43);
                    error_message+= " ";
                    error_message+= String.format(Language.get_instance().get_translation(39),device_id);
                    break;
                default: // an unknown failure has occurred
                    error_title = Language.get_instance().get_translation(6);

                    error_message = Language.get_instance().get_translation(38);
                    error_message+= " ";
                    error_message+= String.format(Language.get_instance().get_translation(39),device_id);
                    error_message+= " *";
                    error_message+= last_url_sign_result;
                    break;
            }
        }

        b.setTitle(error_title);

        b.setMessage(error_message);

        b.setCancelable(false);
        confirm_button_string = Language.get_instance().get_translation(21);
        cancel_button_string = Language.get_instance().get_translation(17);

        runOnUiThread(new Runnable() {
            public void run() {
                b.setPositiveButton(confirm_button_string, new OkOnClickListener());
                b.setNegativeButton(cancel_button_string, new CancelOnClickListener());
                AlertDialog alert = b.create();
                alert.show();
            }

            class OkOnClickListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialog, int which) {
                    downloadFile();
                }
            }

            class CancelOnClickListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }
        });
    }

    /**
     * Makes the install directory, then acts on testNetworkConnection: -1 shows the no-network
     * alert, 0 asks before using mobile data, 1 downloads at once.
     */
    public void startDownload(){
        checkAndCreateDirectory(installState.get_install_base_dir_string());

        if(display_debug) Log.i(APP_TAG,"startDownload() - about to testNetworkConnection()");
        switch(testNetworkConnection()){
            case -1:showNetworkAlert();break;
            case 0:showWifiAlert();break;
            default:downloadFile();break;
        }
    }

    /**
     * Offers only one button, and it finishes the activity; there is no retry from this dialog.
     */
    public void showNetworkAlert(){
        if(display_debug)
            Log.i(APP_TAG,"showNetworkAlert() - Called");

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(Language.get_instance().get_translation(4));
        b.setMessage(Language.get_instance().get_translation(5));
        b.setCancelable(false);
        String confirm_button_string = Language.get_instance().get_translation(16);

        runOnUiThread(new Runnable() {
            public void run() {
                b.setNeutralButton(confirm_button_string, new CancelOnClickListener());

                AlertDialog alert = b.create();
                alert.show();
            }

            class CancelOnClickListener implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }
        });
    }

    /**
     * Runs one download: onPreExecute and onPostExecute on the UI thread, doInBackground on a
     * worker. Bytes are appended to installed.part in base_directory and renamed to
     * download_file_name only once the transfer ends. An interrupted download therefore leaves the
     * part file for the next attempt to resume from.
     */
    class downloadFileAsync extends AsyncTask <String,String,String>
    {
        @Override
        protected void onPreExecute() {
            download_error = false;
            super.onPreExecute();
            showDialog();

        }
        @Override
        protected String doInBackground (String... file2download){
            try{
                URL url;
                HttpURLConnection urlConnection;

                if(display_debug)
                    Log.i(APP_TAG,"doInBackground() - Connecting to: " + file_url) ;

                //OK first look for a ".part" file 
                File part_file = new File(base_directory, "installed.part");
                File download_file = new File(base_directory, download_file_name);

                //create parent directory if none exists
                if (!download_file.getParentFile().exists()) {
                    download_file.getParentFile().mkdirs();

                    if(display_debug)
                        Log.i(APP_TAG,"doInBackground() - making parent directory");
                }

                // An old complete file is removed so the rename at the end does not meet an
                // existing target.
                if (download_file.exists()) {
                    download_file.delete();

                    if(display_debug)
                        Log.i(APP_TAG,"doInBackground() - deleted existing instance of file");
                }

                // this part only covers downloading one file
                FileOutputStream fos = new FileOutputStream(part_file, true);    // << note the append option

                if(display_debug)
                    Log.i(APP_TAG,"doInBackground() - output stream created");

                // One-element array used as an out parameter: get_file_signed_url returns a status
                // and puts the signed URL in element 0.
                String[] signed_url_string = new String[1];

                last_url_sign_result  = installState.get_file_signed_url(file_url,signed_url_string);
                // A signing failure closes the stream and ends the attempt without any HTTP
                // request; its status stays in last_url_sign_result for the failure message.
                if(last_url_sign_result != 0) {
                    fos.close();
                    download_error = true;
                }
                else {
                    url = new URL(signed_url_string[0]);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.setRequestMethod("GET");
                    // resume from the end of the partial file
                    urlConnection.setRequestProperty("Range", "bytes=" +( part_file.length()) + "-");
                    // With a 40,000-byte part file the request asks for "bytes=40000-"; with no
                    // part file the length is 0, so the whole file is asked for.
                    urlConnection.connect();

                    int response_code = urlConnection.getResponseCode();

                    // A 416 reply means the Range start is at or past the end of the remote file,
                    // so the part file may already hold the whole download. It is only accepted
                    // after it opens as a zip. A 416 whose part file fails that test drops to the
                    // next branch, is reported as 1416 and loses the part file.
                    if((response_code == 416) && (testZipArchive(part_file.getAbsolutePath()))) {
                        fos.close();
                        urlConnection.disconnect();
                        Log.i(APP_TAG,"doInBackground() - HTTP return code is " + response_code);

                        if(part_file.renameTo(download_file)) {
                            if(display_debug)
                                Log.i(APP_TAG,"doInBackground() - Download completed ok") ;

                            download_error = false;
                        }
                        else {
                            Log.i(APP_TAG,"download_file() - cannot rename file.") ;
                            download_error = true;
                        }
                    }
                    else if ((response_code>299)||(response_code <200)){
                        Log.i(APP_TAG,"doInBackground() - HTTP return code is " + response_code);
                        download_error = true;
                        last_url_sign_result = 1000 + response_code; //so we can report back a HTTP issue
                        fos.close();
                        urlConnection.disconnect();

                        // the part file cannot be resumed, so the next try starts again
                        if(response_code == 416)
                            part_file.delete();
                    }
                    else{
                        if(display_debug)
                            Log.i(APP_TAG,"doInBackground() - Download target file: (" + base_directory  + ") " + download_file_name);

                        // A 200 reply ignored the Range and sends the whole file, so the part
                        // file starts again.
                        if(response_code == 200)
                            fos.getChannel().truncate(0);

                        // A 206 reply carries only the remaining bytes, and the append stream
                        // writes them after the data already on disk.
                        InputStream in = urlConnection.getInputStream();

                        if(display_debug)
                            Log.i(APP_TAG,"doInBackground() - input stream created");

                        byte[] buffer = new byte[1024];
                        int len1;

                        // total starts at the bytes already on disk, read after the truncate so a
                        // 200 reply starts from 0. getContentLength covers only this reply's body,
                        // so fileLength adds the two. E.g. 40,000 on disk and 60,000 to come give
                        // 100,000, and after 1,024 more bytes progress is 41,024 * 100 / 100,000 =
                        // 41.
                        long total = part_file.length();
                        long contentLength = urlConnection.getContentLength();
                        long fileLength = total + contentLength;
                        // getContentLength gives -1 when the length is unknown, so that case still
                        // enters the loop; only a stated zero length skips it.
                        if(contentLength!=0) {
                            // Reads until read returns -1 at end of stream; each chunk's progress
                            // is published before the chunk is written.
                            while((len1 = in.read(buffer, 0, 1024))>0) {
                                total += len1; //len1 := length read during this iteration
                                int progress = (int) (total * 100.0F / fileLength);

                                if (display_debug)
                                    Log.i(APP_TAG,"progress bar: " + progress + "(total - " + (total*100) + ", length - " + fileLength );

                                publishProgress(String.valueOf(progress));
                                fos.write(buffer, 0, len1);
                            }
                        }
                        else{
                            Log.i(APP_TAG,"doInBackground() - nothing to download") ;
                        }

                        // clean up and rename the file
                        in.close();
                        fos.close();

                        urlConnection.disconnect();

                        // The rename also runs when nothing was read, turning the existing part
                        // file into the download file.
                        if(part_file.renameTo(download_file)) {
                            if(display_debug)
                                Log.i(APP_TAG,"doInBackground() - Download completed ok") ;

                            download_error = false;
                        }
                        else {
                            Log.i(APP_TAG,"download_file() - cannot rename file.") ;
                            download_error = true;
                        }
                    }
                }
            }
            catch(NullPointerException e)
            {
                if(display_debug)
                {
                    Log.i(APP_TAG,"doInBackground() - NULL POINTER Exception occurred -");

                    if(e.getMessage() != null)
                        Log.i(APP_TAG,e.getMessage());
                }

                download_error=true;
            }
            catch(FileNotFoundException e)
            {
                // Caught ahead of IOException, its superclass, so it gets its own log label. Like
                // every handler here, it only logs under display_debug and sets download_error,
                // leaving last_url_sign_result unchanged.
                if(display_debug)
                {
                    Log.i(APP_TAG,"doInBackground() - FILE NOT FOUND Exception occurred -");

                    if(e.getMessage() != null)
                        Log.i(APP_TAG,e.getMessage());
                }

                download_error=true;
            }
            catch(IOException e)
            {
                if(display_debug)
                {
                    Log.i(APP_TAG,"doInBackground() - IO Exception occurred -");

                    if(e.getMessage() != null)
                        Log.i(APP_TAG,e.getMessage());
                }

                download_error=true;
            }
            catch (Exception e){
                if(display_debug)
                {
                    Log.i(APP_TAG,"doInBackground() - Exception occurred -");

                    if(e.getMessage() != null)
                        Log.i(APP_TAG,e.getMessage());
                }

                download_error=true;
            }
            // Always null; success or failure reaches onPostExecute through download_error.
            return null;

        }
        /**
         * Runs on the UI thread with the percentage string published by doInBackground, and sets
         * the message back to translation 8 on each update.
         */
        protected void onProgressUpdate(String... progress) {
            if(display_debug)
                Log.d(APP_TAG,progress[0]);

            progress_dialog.setProgress(Integer.parseInt(progress[0]));
            String progress_title = Language.get_instance().get_translation(8);
            progress_dialog.setMessage(progress_title);
        }

        @Override
        protected void onPostExecute(String unused){

            runOnUiThread(new Runnable() {
                public void run() {
                    if((progress_dialog != null) && (progress_dialog.isShowing()))
                        progress_dialog.dismiss();
                }
            });

            if(download_error){
                if(display_debug)
                    Log.i(APP_TAG,"onPostExecute() - download failed");

                showFailureAlert();
            }
            else{
                if(display_debug)
                    Log.i(APP_TAG,"onPostExecute() - download completed");

                installState.getInstance().set_unpack_download_required();

                if(display_debug)
                    Log.i(APP_TAG,"onPostExecute() - unpack required set");

                Intent intent = new Intent(fmm2018.this,splashSi.class);

                startActivity(intent);

                finish();
            }
        }

        /**
         * True when java.util.zip can open the file, which needs a readable central directory at
         * its end. A truncated or non-zip file throws ZipException, an IOException, and yields
         * false.
         */
        boolean testZipArchive(String zip_file_path) {
            boolean file_ok = true;
            try
            {
                ZipFile pak_zip = new ZipFile(zip_file_path);
                pak_zip.close();
            }
            catch (IOException e)
            {
                file_ok = false;
            }

            return(file_ok);
        }
    }

    /**
     * Reports a screen too small to run on. Its button finishes and then calls System.exit(0),
     * which ends the whole process, native state included, not only this activity.
     */
    public void displayInvalidDeviceResolutionError(){
        AlertDialog alertDialog = new AlertDialog.Builder(fmm2018.this).create();
        alertDialog.setTitle(Language.get_instance().get_translation(11));
        alertDialog.setMessage(Language.get_instance().get_translation(26));

        String ok_button_string = Language.get_instance().get_translation(16);

        runOnUiThread(new Runnable() {
            public void run() {
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok_button_string,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                System.exit(0);
                            }
                        });

                alertDialog.show();
            }
        });
    }

    /**
     * Same pattern for an install disk that did not wake: OK finishes the activity and exits the
     * process.
     */
    public void displayStartupDiskIOWarning(){
        AlertDialog alertDialog = new AlertDialog.Builder(fmm2018.this).create();

        alertDialog.setTitle(Language.get_instance().get_translation(24));
        alertDialog.setMessage(Language.get_instance().get_translation(25));

        String ok_button_string = Language.get_instance().get_translation(16);

        runOnUiThread(new Runnable() {
            public void run() {
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok_button_string,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                System.exit(0);
                            }
                        });

                alertDialog.show();
            }
        });
    }

    /**
     * Runs NativeLibLoader.repairInstall off the UI thread. install_completed carries the result
     * to onPostExecute and is false after any exception.
     */
    class installNDKLibrary extends AsyncTask <String,String,String>
    {
        boolean install_completed = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground (String... null_value){

            try {
                install_completed = native_lib_loader.repairInstall(local_context);
            }
            catch (NullPointerException e) {
                if (display_debug) {

                    Log.i(APP_TAG, "NativeLibLoader::doInBackground() - NULL POINTER Exception occurred -");

                    if (e.getMessage() != null)
                        Log.i(APP_TAG, e.getMessage());
                }

                install_completed = false;
            }

            catch(Exception e) {
                if (display_debug) {

                    Log.i(APP_TAG, "NativeLibLoader::doInBackground() - Exception occurred -");

                    if (e.getMessage() != null)
                        Log.i(APP_TAG, e.getMessage());
                }

                install_completed = false;
            }

            return null;

        }

        @Override
        protected void onPostExecute(String unused){

            if(install_completed)
            {
                if(display_debug)
                    Log.i(APP_TAG,"NativeLibLoader::Thread::run() - install completed");
            }
            else
            {
                Log.i(APP_TAG,"NativeLibLoader::Thread::run() - Problem with install, aborting");
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    if((ndk_alert != null) && (ndk_alert.isShowing()))
                        ndk_alert.dismiss();
                }
            });

            // Success hands over to return_server. This activity finishes whether or not the
            // repair worked, so a failed repair only logs and closes it.
            if(install_completed) {
                Intent intent = new Intent(fmm2018.this, return_server.class);

                startActivity(intent);
            }

            finish();
        }

    }

}
