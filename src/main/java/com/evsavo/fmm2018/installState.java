/*
 * Works out where the game's downloadable skin data lives on the device, picks which skin archive
 * to fetch from the screen's size and resolution, unpacks that archive and leaves marker files
 * that record a finished install. checkInstallSituation(context) has to run first, because it
 * stores the shared context, chooses between the app's internal files directory and its
 * app-specific external files directory (install_local), and fills in the install paths that the
 * other methods read. After that, set_download_file_strings picks the archive name, URL and skin
 * marker name, get_file_signed_url may sign that URL, and attemptInstall extracts the archive once
 * set_unpack_download_required has been called. On a later launch, the presence of the .nomedia,
 * update and skin marker files decides whether an install is needed again. Static fields carry the
 * context, paths and chosen download, and a lazily created singleton carries the per-run flags.
 */
package com.evsavo.fmm2018;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Singleton installer state. Static members are reachable without an instance and are shared by
 * every caller, while the instance flags below are reached through getInstance(). Only getInstance
 * is synchronized.
 */
public class installState {
   
	private static final String APP_TAG = "GameInstaller";

	/**
	 * Gates most of the verbose logging. Some Log.i calls in the class run whatever this flag is,
	 * for example the space and path reports.
	 */
	private static boolean display_debug = false;
	
	/**
	 * Set by checkInstallSituation and cleared by a successful attemptInstall. It is static so
	 * get_needs_install can read it without an instance.
	 */
	static boolean needs_install = false;
	/**
	 * Assigned "/" plus the package name on each call to checkInstallSituation.
	 */
	private static String INSTALL_DIR = "";
	/**
	 * Name of the empty file whose presence under install_dir_location means the current skin is
	 * installed. set_download_file_strings overwrites it, and is_truck_loads_free_space uses it to
	 * choose how much free space to demand.
	 */
	static String skin_check_file_string = "sd_installed.txt"; //default value of 320x480 pixels
	/**
	 * Checked in the internal-storage update test (check_for_update_marker_file) and written by
	 * attemptInstall through create_update_marker_file.
	 */
	static String UPDATE_MARKER_FILE_NAME = "fmm2018_update1.txt";
	/**
	 * Checked in the external-storage update test through check_for_update_one_marker_file.
	 */
	static String UPDATE_ONE_MARKER_FILE_NAME = "fmm2018_update1.txt";
	/**
	 * Filled in at the end of checkInstallSituation from whichever directory install_local
	 * selects, so it is null until that method has run.
	 */
	static String install_dir_location;//no trailing slash
	static String install_base_dir_location;//holds the superdir, no trailing slash
	
	/**
	 * Shared by every instance and static method. display_critical_error casts it to Activity, so
	 * the context passed to checkInstallSituation must be an Activity whenever that dialog is
	 * used.
	 */
	private static Context this_context;
	/**
	 * Both download strings are written only by set_download_file_strings. attemptInstall opens
	 * download_file_string inside the install directory, so that file must be downloaded there
	 * under this exact name before extraction.
	 */
	static String file_url;
	static String download_file_string;
	
	/**
	 * Set true only in the 1080p branch of set_download_file_strings.
	 */
	private static boolean needs_1080p_skin = false;
	
    private static installState instance = null;
    
    //instance vars
    private boolean setup;
    /**
     * Set true only after a successful attemptInstall.
     */
    private boolean install_completed;
    private boolean unable_to_install;
    /**
     * attemptInstall extracts only when this is true. If it is false, attemptInstall skips
     * extraction but still writes the success markers.
     */
    private boolean unpack_download_required;
    private boolean should_install_pics;
    /**
     * Becomes true in checkInstallSituation when is_truck_loads_free_space passes for the chosen
     * storage. Nothing in this class sets it back to false.
     */
    private boolean is_room_to_install_pics;
    /**
     * Set on a successful attemptInstall and cleared by the caller through clear_is_fresh_install.
     */
    private boolean is_fresh_install;
    /**
     * When true, only the data archive is reinstalled for an update. In checkInstallSituation it
     * stays true only when a previous pass had already set it.
     */
    private boolean needs_data_zip_install_only;
    /**
     * True from the constructor. While true, the install checks also require the update marker
     * file, so an older install without that marker counts as needing reinstall.
     */
    private boolean this_is_an_update;
    boolean unable_to_find_disk_space = false;
    /**
     * Chooses the storage root for every path helper: true means getFilesDir(), false means
     * getExternalFilesDir(null).
     */
    boolean install_local = false;
    /**
     * Gates the per-entry logging inside the extraction loop.
     */
    private boolean display_install_debug = false;
    
    //careful, this is in MEBIBYTES not metric i.e. base 1024
    private final int INSTALL_SPACE_REQUIRED_MB = 110;
    /**
     * Fallback free-space figure in MiB that is_truck_loads_free_space uses for the default or
     * hvga-sized skins. The larger skins raise it to 260 or 540.
     */
    private final int LOADSA_MB = 180; //ensure this accounts beyond $INSTALL_SPACE_REQUIRED_MB size requirement to allow for overhead saved and other extraction uses
    
    /**
     * Private so instances come only from getInstance. Every flag starts false except
     * this_is_an_update, which starts true.
     */
    private installState()
    {
		
    	//default these vars
    	setup = false;
    	install_completed = false;
    	unable_to_install = false;
    	unpack_download_required = false;
    	should_install_pics = false;
    	is_room_to_install_pics = false;
    	is_fresh_install = false;
    	this_is_an_update = true;
    	needs_data_zip_install_only = false;

    }
    
    /**
     * Creates an empty .nomedia file in the root of the chosen install directory.
     * is_app_installed_internally and is_app_installed_externally treat that file as proof of an
     * earlier install. An existing file is left alone, and a creation IOException is swallowed, so
     * the method never reports failure.
     */
    private void create_no_media_marker_file()
    {
    	File no_media_file;
    	String full_path;
		
		if(get_install_local())
    	{
    		full_path = this_context.getFilesDir() + "/.nomedia";
			no_media_file = new File(full_path);
    		
    		if(display_debug)
    		{
        		Log.i(APP_TAG,"installState::create_no_media_marker_file() - Internal SD: " + full_path);
    		}
    	}
    	else
    	{
    		full_path = this_context.getExternalFilesDir(null) + "/.nomedia";
			no_media_file = new File(full_path);
    		
    		if(display_debug)
    		{
        		Log.i(APP_TAG,"installState::create_no_media_marker_file() - External SD: " + full_path);
    		}
    	}
		
		if(no_media_file.exists())
		{
			if(display_debug)
			{
	    		Log.i(APP_TAG,"create_no_media_marker_file() - File already exists" + full_path);
			}
			
		}
		else
		{
			try
			{
				no_media_file.createNewFile();
				
				if(display_debug)
				{
		    		Log.i(APP_TAG,"create_no_media_marker_file() - File Created" + full_path);
				}
			}
			catch(IOException ioe)
			{
    			if(display_debug)
    			{
    				Log.i(APP_TAG,"create_no_media_marker_file() - File Creation Error" + full_path);
    			}
			}
		}
    	
    }

    /**
     * Creates UPDATE_MARKER_FILE_NAME in the root of the chosen install directory. An existing
     * file is kept and a creation error is only logged, following the same pattern as the .nomedia
     * helper.
     */
    private void create_update_marker_file()
    {
    	File marker_file;
    	String full_path;
		
		if(get_install_local())
    	{
    		full_path = this_context.getFilesDir() + "/" + UPDATE_MARKER_FILE_NAME;
			marker_file = new File(full_path);
    		
    		if(display_debug)
    		{
        		Log.i(APP_TAG,"installState::create_update_marker_file() - Internal SD: " + full_path);
    		}
    	}
    	else
    	{
    		full_path = this_context.getExternalFilesDir(null) + "/" +  UPDATE_MARKER_FILE_NAME;
			marker_file = new File(full_path);
    		
    		if(display_debug)
    		{
        		Log.i(APP_TAG,"installState::create_update_marker_file() - External SD: " + full_path);
    		}
    	}
		
		if(marker_file.exists())
		{
			if(display_debug)
			{
	    		Log.i(APP_TAG,"installState::create_update_marker_file() - File already exists" + full_path);
			}
			
		}
		else
		{
			try
			{
				marker_file.createNewFile();
				
				if(display_debug)
				{
		    		Log.i(APP_TAG,"installState::create_update_marker_file() - File Created" + full_path);
				}
			}
			catch(IOException ioe)
			{
    			if(display_debug)
    			{
    				Log.i(APP_TAG,"installState::create_update_marker_file() - File Creation Error" + full_path);
    			}
			}
		}
    	
    }
    
    /**
     * Creates UPDATE_ONE_MARKER_FILE_NAME in the chosen install directory root. It handles an
     * existing file and a creation error in the same way as create_update_marker_file.
     */
    private void create_update_one_marker_file()
    {
    	File marker_file;
    	String full_path;
		
		if(get_install_local())
    	{
    		full_path = this_context.getFilesDir() + "/" + UPDATE_ONE_MARKER_FILE_NAME;
			marker_file = new File(full_path);
    		
    		if(display_debug)
    		{
        		Log.i(APP_TAG,"installState::create_update_one_marker_file() - Internal SD: " + full_path);
    		}
    	}
    	else
    	{
    		full_path = this_context.getExternalFilesDir(null) + "/" +  UPDATE_ONE_MARKER_FILE_NAME;
			marker_file = new File(full_path);
    		
    		if(display_debug)
    		{
        		Log.i(APP_TAG,"installState::create_update_one_marker_file() - External SD: " + full_path);
    		}
    	}
		
		if(marker_file.exists())
		{
			if(display_debug)
			{
	    		Log.i(APP_TAG,"installState::create_update_one_marker_file() - File already exists" + full_path);
			}
			
		}
		else
		{
			try
			{
				marker_file.createNewFile();
				
				if(display_debug)
				{
		    		Log.i(APP_TAG,"installState::create_update_one_marker_file() - File Created" + full_path);
				}
			}
			catch(IOException ioe)
			{
    			if(display_debug)
    			{
    				Log.i(APP_TAG,"installState::create_update_one_marker_file() - File Creation Error" + full_path);
    			}
			}
		}
    	
    }

	/**
	 * Shows a non-cancelable dialog with no buttons, so it stays on screen until its activity goes
	 * away. It throws ClassCastException if the stored context is not an Activity.
	 */
	public static void display_critical_error(final String title, final String message)
    {
    	final Activity activity = (Activity) this_context;
        // Run in UI
    	activity.runOnUiThread(
    		new Runnable()
    		{
                public void run()
                {
                	AlertDialog.Builder dialog = new AlertDialog.Builder(this_context);
                	dialog.setTitle(title);
                	dialog.setMessage(message);
                	dialog.setCancelable(false);
                	dialog.create().show();
                }
            }
    	);
    }
	
	/**
	 * Lazily creates the single instance. Synchronizing here keeps two threads from each creating
	 * one on first use.
	 */
	public static synchronized installState getInstance() {
        if (instance == null)
        {
            instance = new installState();
        }
            
        return instance;
	}

	public static String get_download_file_string()
	{
		return download_file_string;
	}
	
	/**
	 * Copies tmp_url into a one-element array and signs it only when the license check or store
	 * flag is on. It then writes whatever the array holds back to new_url[0], which must have at
	 * least one slot. It returns the signer's code, or 0 when signing was skipped, in which case
	 * new_url[0] is just tmp_url.
	 */
	public static int get_file_signed_url(String tmp_url, String[] new_url)
	{
        String urls[] = new String[1];
        urls[0] = tmp_url;
		int s3_rc = 0;
    	if((FMGlobals.check_license) || (FMGlobals.is_amazon_device))
		{
            //check license key here
            PresignedUrl p3sig = new PresignedUrl(this_context, "http://license.example/sign.php");
            // sign receives the array, and urls[0] is read after it returns, so any replacement
            // the signer stores there is what the caller gets.
            s3_rc = p3sig.sign(urls);//call, passing tmp_url array
            String deviceId = Settings.Secure.getString(this_context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if(display_debug)
            {
            	Log.i(APP_TAG,"URL sign server returned code " + s3_rc);
            	Log.i(APP_TAG,"URLs: " + urls.toString());
            }
        }
		
		//copy file strings
    	new_url[0] = urls[0];

		return s3_rc;
	}

	public static String get_file_url()
	{
		return file_url;
	}

	public static String get_install_base_dir_string()
    {
	    return install_base_dir_location;
    }

	public static String get_install_dir_string()
	{
		return install_dir_location;
	}

	public static boolean get_needs_install()
	{
		return needs_install;
	}
	
	public static String get_skin_check_file_string()
	{
		return skin_check_file_string;
	}
	
	/**
	 * Returns false and leaves the download fields untouched when the marker for the current
	 * skin_check_file_string already exists. On the first call that is the default marker name.
	 * Otherwise it chooses the skin and its archive, URL and marker from the dimensions and
	 * physical size, and returns true.
	 */
	public static boolean set_download_file_strings(int width, int height, boolean should_download_pics)
	{
		boolean rc = true;

        if(new File(install_dir_location + skin_check_file_string).exists())
        {
        	rc = false;
        }
        else
        {
            // Every archive URL hangs off a base that includes the game version, so each version
            // fetches its own data.
            String url_base = "https://downloads.example/fmm2018/" + FMGlobals.game_version_string;

            //tuning for chinese stores
            String inapp_store_string = this_context.getString(R.string.inapp_store_frontend);
        	// A particular store front-end value in the app resources switches to a different
        	// download host with the same path layout.
        	if(inapp_store_string.equals("tencent"))
        	{
                url_base = "https://cdn-cn.example/football2018/" + FMGlobals.game_version_string;
        	}

            //do a screen size check in inches
        	double screen_inches = 4;
        	boolean is_large_screen = true;
        	try
        	{
        		DisplayMetrics dm = this_context.getResources().getDisplayMetrics();
                // Diagonal in inches from pixels per axis divided by dpi. For 1080x1920 at 480 dpi
                // on both axes: 2.25 and 4.0 inches, sqrt(5.0625 + 16) = 4.59.
                screen_inches = Math.sqrt(Math.pow(dm.widthPixels /dm.xdpi,2) + Math.pow(dm.heightPixels / dm.ydpi,2));
                Log.i(APP_TAG, "installState::set_download_file_strings() - Screen inches : " + screen_inches);
                // Rounds to one decimal, so 4.59 becomes 4.6 and 6.46 becomes 6.5. The second one
                // then passes the 6.5 threshold below.
                screen_inches = (Math.round(screen_inches * 10.0) / 10.0);
        	}
        	catch(Exception e)
        	{

        	}
            
            // Only diagonals of 6.5 inches or more, after rounding, count as a large screen for
            // the 1080p skin.
            if(screen_inches < 6.5)
            {
            	is_large_screen = false;
            }
            
            //resolutions that are a multiple of the iPad's in either orientation
            boolean is_ipad_resolution = false;
            // Each dimension must be a whole multiple of 1024 and 768 in either orientation. For
            // example, 2048x1536 passes the first test and 1536x2048 passes the second, while
            // 1920x1200 fails both.
            if( (width%1024 == 0) && (height%768 == 0) )
            {
            	is_ipad_resolution = true;
            }
            else if( (height%1024 == 0) && (width%768 == 0) )
            {
            	is_ipad_resolution = true;
            }
            
            // The branches are tried in order and the first match wins. A 2048x1536 large tablet
            // gets this skin rather than 1080p. A 5.5-inch 1920x1080 phone fails the large-screen
            // test and falls through to the retina branch.
            if(should_force_ipad_skin() || (is_ipad_resolution && width >= 1024 && height >= 768))
            {
            	//ipad skin
                download_file_string = "ipad.zip";
                skin_check_file_string = "ipad_installed.txt";
                file_url = url_base + "/ipad_data/ipad/ipad.zip";
                
                // The pictures variant swaps only the archive name and URL and keeps the base
                // skin's marker name, so both share one installed marker.
                if(should_download_pics)
                {
                	download_file_string = "ipad_pics.zip";
                	file_url = url_base + "/ipad_data/ipad_pics/ipad_pics.zip";
                }
            }
            else if(is_large_screen && (width >= 1920 && height >= 1080))
            {
            	//1080p skin
                download_file_string = "1080p.zip";
                skin_check_file_string = "1080p_installed.txt";
                file_url = url_base + "/1080p_data/1080p/1080p.zip";
                
                // Only this branch records that the 1080p skin is needed.
                needs_1080p_skin = true;
                
                if(should_download_pics)
                {
                	download_file_string = "1080p_pics.zip";
                	file_url = url_base + "/1080p_data/1080p_pics/1080p_pics.zip";
                }
                
            }
            else if(width >= 960 && height >= 640)
            {
            	//retina skin
                download_file_string = "retina.zip";
                skin_check_file_string = "retina_installed.txt";
                file_url = url_base + "/retina_data/retina/retina.zip";
                
                if(should_download_pics)
                {
                	download_file_string = "retina_pics.zip";
                	file_url = url_base + "/retina_data/retina_pics/retina_pics.zip";
                }
            }
            else if(width >= 800 && height >= 480)
            {
                //wvga
                download_file_string = "wvga.zip";
                skin_check_file_string = "wvga_installed.txt";
                file_url = url_base + "/wvga_data/wvga/wvga.zip";
                
                if(should_download_pics)
                {
                	download_file_string = "wvga_pics.zip";
                	file_url = url_base + "/wvga_data/wvga_pics/wvga_pics.zip";
                }
            }
            else if(width >= 480 && height >= 320)
            {
                //hvga
                download_file_string = "hvga.zip";
                skin_check_file_string = "sd_installed.txt";
                file_url = url_base + "/hvga_data/hvga/hvga.zip";
                
                if(should_download_pics)
                {
                	download_file_string = "hvga_pics.zip";
                	file_url = url_base + "/hvga_data/hvga_pics/hvga_pics.zip";
                }
            }
            else
            {
            	Log.i(APP_TAG, "set_download_file_string() - Unsupported resolution, giving HVGA anyway");
                download_file_string = "hvga.zip";
                skin_check_file_string = "sd_installed.txt";
                file_url = url_base + "/hvga_data/hvga/hvga.zip";
                
                if(should_download_pics)
                {
                	download_file_string = "hvga_pics.zip";
                	file_url = url_base + "/hvga_data/hvga_pics/hvga_pics.zip";
                }
            }
            
            if(should_download_pics)
            {
            	Log.i(APP_TAG, "installState::set_download_file_strings() - Picture install requested");
            	Log.i(APP_TAG, download_file_string);
            	Log.i(APP_TAG, file_url);
            }
            else
            {
            	Log.i(APP_TAG, "installState::set_download_file_strings() - No pics");
            }
        }
		
		return rc;
	}
	
	/**
	 * True only when Build.DEVICE exactly equals one of the two listed values. That forces the
	 * 1024x768-multiple skin whatever the measured resolution.
	 */
	static boolean should_force_ipad_skin()
	{
	     boolean rc = false;
	     if(Build.DEVICE.equals("gts28wifi") || (Build.DEVICE.equals("gts28lte")))
	     {
	         rc = true;
	     }
	     return rc;
	}
	
	/**
	 * Resolves the install directory from install_local, creates it, extracts the downloaded
	 * archive if requested, and on success writes the skin, .nomedia and update markers and resets
	 * the install flags. It returns false only when an IOException occurred during extraction.
	 * When no unpack is required it always returns true.
	 */
	public boolean attemptInstall()
	{
        unable_to_install = false;
		
        if(display_debug)
        {
            Log.i(APP_TAG,"installState::attemptInstall() - Started");
        }
		
		//get install dir
		String install_location;
        // Depends on install_local having been decided by checkInstallSituation. Before that it is
        // false, so the external directory would be used.
        if(get_install_local())
        {
            install_location = this_context.getFilesDir() + "/";
        }
        else
        {
            install_location = this_context.getExternalFilesDir(null) + "/";
        }
        
		//ensure install directories exist
    	File fInstallLocation = new File(install_location);
        if(!fInstallLocation.exists())
        {
        	// The mkdirs result is not checked. If the directory still cannot be made, opening the
        	// archive below throws and the install is marked as failed.
        	fInstallLocation.mkdirs();//make directory
        }
        
        if(display_debug)
        {
            Log.i(APP_TAG,"installState::attemptInstall() - Install Location: " + install_location);
        }
        

        if(get_unpack_download_required())
        {
            try
            {
                //unpack downloaded zip
            	
            	if(display_debug)
            	{
            		Log.i(APP_TAG,"installState::attemptInstall() - Unpacking downloaded data");
            	}
            	
            	String zip_location = install_location + "/" + download_file_string;
            	File zip_file = new File(zip_location);
            	
            	// Throws FileNotFoundException, an IOException, when the archive was not
            	// downloaded into the install directory under download_file_string. That leads to
            	// the failure path.
            	FileInputStream data_zip_input = new FileInputStream(zip_file);
            	ZipInputStream zip_input_stream = new ZipInputStream(data_zip_input);
            	ZipEntry zip_entry;
            	FileOutputStream unzip_out;

            	// The canonical form resolves symlinks and "..", giving a fixed prefix that every
            	// extracted path is compared against.
            	String install_base_path = fInstallLocation.getCanonicalPath();

            	String unzip_directory = install_location + File.separator + "installed"; 
            	File f_unzip_directory = new File(unzip_directory);
            	//ensure install directories exists, make them if not
            	if(f_unzip_directory.exists() == false)
            	{
            	    // Makes an "installed" subdirectory if it is missing. Entries below are
            	    // written relative to install_location.
            	    f_unzip_directory.mkdirs();//make directory
            	}
            	
            	while((zip_entry = zip_input_stream.getNextEntry()) != null)
            	{
            		// A substring match, so any entry whose path contains that name is skipped,
            		// including ones inside subfolders.
            		if(zip_entry.getName().contains(".DS_Store"))
            		{
            			zip_input_stream.closeEntry();

                    	if(display_install_debug)
                    	{
                    		Log.i(APP_TAG,"installState::attemptInstall() - Skipping problematic .DS_Store files ...");
                    	}            			
            		}
            		else
            		{
                    	if(display_install_debug)
                    	{
                    		Log.i(APP_TAG,"installState::attemptInstall() - Extracting: " + zip_entry.getName() + "..." );
                    	}
                    	
                        String out_file_name = install_location + File.separator + zip_entry.getName();
                        File out_file = new File(out_file_name);
                        String out_file_path = out_file.getCanonicalPath();
                        // Rejects entries that resolve outside the install directory. For example,
                        // with base /x/files, the entry "../evil" becomes /x/evil and throws.
                        // Adding the separator to the prefix stops /x/files2/a from passing as if
                        // it were inside /x/files. The throw ends the whole extraction, and files
                        // already written stay in place.
                        if(!out_file_path.equals(install_base_path) && !out_file_path.startsWith(install_base_path + File.separator))
                        {
                        	throw new IOException("Zip entry outside install location: " + zip_entry.getName());
                        }
                        
                        //check if parent directories exist, if not make them, that simple
                        if(!out_file.getParentFile().exists())
                        {
                        	if(display_install_debug)
                        	{
                        		Log.i(APP_TAG,"installState::attemptInstall() - Making parent directories");
                        	}
                        	out_file.getParentFile().mkdirs();
                        }

                        //handle existing files
                        if(out_file.exists())
                        {
                        	//is this an existing directory?  if yes fine, move onto a real file, if not we cannot know what state the existing file is in, so delete and extract
                        	if(zip_entry.isDirectory())
                        	{
                        		if(display_install_debug)
                        		{
                        			Log.i(APP_TAG,"installState::attemptInstall() - Directory already exists, not a crime in itself, skipping");
                        		}
                        		continue;
                        	}
                        	else
                        	{
                        		if(display_install_debug)
                        		{
                        			Log.i(APP_TAG,"installState::attemptInstall() - Deleting existing instance of file");
                        		}
                        		
                        		// An existing file may be partial from an earlier failed run, so
                        		// it is removed and written fresh from the archive.
                        		out_file.delete();//delete the existing version
                        	}
                        }
                        
                        //write files out, create directories with a .nomedia marker inside
                        if(!zip_entry.isDirectory())
                        {
                        	unzip_out = new FileOutputStream(out_file_name);
                        	BufferedOutputStream bufferW = new BufferedOutputStream(unzip_out, 2048);
                        	try
                        	{
                        		byte[] data = new byte[2048];
                      
                        		int read;
                        		// Each read returns -1 at the end of the current entry, not at the
                        		// end of the archive, so the loop copies exactly one entry's bytes
                        		// in chunks of up to 2048.
                        		while((read = zip_input_stream.read(data, 0, 2048)) != -1)
                        		{
                        			bufferW.write(data, 0, read);
                        		}
                        		bufferW.flush();
                        	}
                        	finally
                        	{
                        		// Closing in finally releases the output file even when a write
                        		// throws. The exception still reaches the outer catch and marks
                        		// the install as failed.
                        		bufferW.close();
                        	}
                        }
                        else
                        {
                        	// Directory entries are created with their own .nomedia file, so media
                        	// scanners skip each extracted folder, not just the root.
                        	out_file.mkdirs();
                        	File no_media_file = new File(out_file_name + "/.nomedia");
                			if(!no_media_file.exists())
                			{
                				no_media_file.createNewFile();
                			}
                        }
                        
                        if(display_install_debug)
                        {
                        	Log.i(APP_TAG,"installState::attemptInstall() - Completed");
                        }
                        
                        zip_input_stream.closeEntry();
            		}
            	}
            	
            	zip_input_stream.close();

            	Log.i(APP_TAG,"installState::attemptInstall() - Skin data downloaded and installed completely");
            }
            catch(IOException ioe)
            {
            	// Any I/O failure during extraction, including a missing archive, a rejected entry
            	// path or a write error, ends here and makes the method return false.
            	Log.i(APP_TAG,"installState::attemptInstall() - Exception occured: " + ioe.getMessage());
            	unable_to_install = true;
            }
        }

        //dont have two returns, only have one
        boolean rc = true;
        // Markers are written only on success, so an interrupted or failed extraction does not
        // look installed to checkInstallSituation or is_skin_already_installed on the next launch.
        if(unable_to_install)
        {
        	//failed to install, abort
        	Log.i(APP_TAG,"installState::attemptInstall() - Unable to install, skin download failed returning false");
        	rc = false;
        }
        else
        {
        	//success!
    		//create the installed skin check file 
            create_skin_check_file();
            
            //create the no media marker file for this install dir
    		create_no_media_marker_file();
    		
    		if(this_is_an_update)
    		{
    			// Only the UPDATE_MARKER_FILE_NAME marker is written here.
    			create_update_marker_file();
    		}
    		
            install_completed = true;
            // These flag resets let a later checkInstallSituation call take its early exit.
            needs_install = false;
            unpack_download_required = false;
            is_fresh_install = true;
            
            PISDLIB.PISDSetFreshInstall();
            
            Log.i(APP_TAG,"installState::attemptInstall() - All is well, returning true");
        }

        return rc;
	}
	
	/**
	 * Stores the context and decides whether an install is needed and on which storage. On
	 * external storage it prefers an existing external install, then an existing internal one,
	 * then enough external space, then enough internal space. It then records whether extra
	 * picture data fits and fills in the install paths. It must run before any path-based method.
	 */
	public void checkInstallSituation(Context context)
	{
		this_context = context;
		INSTALL_DIR = "/" + context.getPackageName();

        // After the first run this returns early, unless the previous state still had an install
        // pending or a failure. In that case the failure flag is cleared and the storage decision
        // is made again.
        if(isSetup())//only run on install actions
        {
        	//will setup() if unable_to_install or needs_install no long remain true or set
            if(unable_to_install || needs_install)
            {
            	unable_to_install = false;
            }
            else
            {
        		if(display_debug)
        		{
            		Log.i(APP_TAG,"installState::checkInstallSituation() - already initialised, early exit");
        		}
            	return;
            }
        }
		
		if(display_debug)
		{
			Log.i(APP_TAG,"installState::checkInstallSituation() called");
		}
		
		//no external try and install internally
		if(is_external_storage())
		{
			if(display_debug)
			{
				Log.i(APP_TAG,"installState::checkInstallSituation() - Not installed on internal card - external storage present");
			}
			
			//external storage mounted, check if already installed
			if(is_app_installed_externally(false))
			{
				if(display_debug)
				{
					Log.i(APP_TAG,"installState::checkInstallSituation() - External Storage Found (already present)");
				}
				
				//previous install is present but the update marker is missing
				if(this_is_an_update && (!is_app_installed_externally(true)))
				{
					// The data-zip-only path is taken only if that flag was already true from a
					// previous pass. Otherwise a full external install is scheduled.
					if(is_app_installed_externally(false) && needs_data_zip_install_only)
					{
						//install only the data zip
						needs_install = true;
						needs_data_zip_install_only = true;
						install_local = false;
						unable_to_find_disk_space = false;
					}
					else
					{
						//do a full install
						needs_install = true;
						install_local = false;
						unable_to_find_disk_space = false;
						needs_data_zip_install_only = false;
					}
				}
				else
				{
					//already installed and all is good
					needs_install = false;
					install_local = false;
					unable_to_find_disk_space = false;
					needs_data_zip_install_only = false;
				}
			}
			else if(is_app_installed_internally(false))
			{
				//app installed on internal memory
				if(display_debug)
				{
					Log.i(APP_TAG,"installState::checkInstallSituation() - Using Internal Storage (already present)");
				}
				
				///ALSO check an update has been applied
				if(this_is_an_update && (!is_app_installed_internally(true)))
				{
					if(is_app_installed_internally(false) && needs_data_zip_install_only)
					{
						//install only the data zip
						needs_install = true;
						install_local = false;
						needs_data_zip_install_only = true;
						unable_to_find_disk_space = false;
					}
					else
					{
						//this now needs an install
						needs_install = true;
						install_local = true;
						unable_to_find_disk_space = false;
						needs_data_zip_install_only = false;
					}
				}
				else
				{
					needs_install = false;
					install_local = true;
					unable_to_find_disk_space = false;
					needs_data_zip_install_only = false;
				}
			}
			else if(is_ample_free_space(false)) 
			{
				//external has enough free space, install there
				if(display_debug)
				{
					Log.i(APP_TAG,"installState::checkInstallSituation() - Using External Storage (ample space)");
				}
				needs_install = true;
				install_local = false;
				unable_to_find_disk_space = false;
				needs_data_zip_install_only = false;
			}
			else if(is_ample_free_space(true)) 
			{
				//external does not have enough free space, but internal does, install there
				if(display_debug)
				{
					Log.i(APP_TAG,"installState::checkInstallSituation() - Using Internal Storage (ample space)");
				}
				needs_install = true;
				install_local = true;
				unable_to_find_disk_space = false;
				needs_data_zip_install_only = false;
			}
			else
			{
				//no disk?? big problems
				if(display_debug)
				{
					Log.i(APP_TAG,"installState::checkInstallSituation() - Big Problems, no free space anywhere?");
				}
				
				// No storage has more than 110 MiB. needs_install stays true with this flag set,
				// so the caller can report the lack of space instead of installing.
				unable_to_find_disk_space = true;
	            needs_install = true;
	            needs_data_zip_install_only = false;
	            install_local = false;
			}
		}
		else if(is_app_installed_internally(false))
		{
			//app installed on internal memory
			if(display_debug)
			{
				Log.i(APP_TAG,"installState::checkInstallSituation() - Using Internal Storage (already present)");
			}
			
			///ALSO check an update has been applied
			if(this_is_an_update && (!is_app_installed_internally(true)))
			{
				//this now needs an install
				needs_install = true;
				install_local = true;
				unable_to_find_disk_space = false;
			}
			else
			{
				needs_install = false;
				install_local = true;
				unable_to_find_disk_space = false;
			}
		}
		else if(is_ample_free_space(true)) 
		{
			//external does not exist but internal does, use internal
			if(display_debug)
			{
				Log.i(APP_TAG,"installState::checkInstallSituation() - Using Internal Storage");
			}
			needs_install = true;
			install_local = true;
			unable_to_find_disk_space = false;
		}
		else
		{
			//no disk!?
			if(display_debug)
			{
				Log.i(APP_TAG,"installState::checkInstallSituation() - Big Problems, no disk at all ... how did the app boot?");
			}
			
			// Internal storage lacks space as well. The flag is raised for the caller and
			// install_local still points internal.
			unable_to_find_disk_space = true;
            needs_install = true;
            install_local = true;
		}
		
		// Checks the storage just chosen against the space needed by the current
		// skin_check_file_string. If set_download_file_strings runs earlier, the threshold can
		// change from 180 to 260 or 540 MiB.
		if(is_truck_loads_free_space(install_local))
		{
			is_room_to_install_pics = true;
		}
    	
    	File tmp_dir;
    	File tmp_dir_base;
    	// Both paths come from the same directory. The base copy is built from a string with a
    	// trailing slash, which File normalizes away.
    	if(get_install_local())
    	{
    		tmp_dir_base = new File(this_context.getFilesDir() + "/");
    		tmp_dir = this_context.getFilesDir();
    	}
    	else
    	{
    		tmp_dir_base = new File(this_context.getExternalFilesDir(null) + "/");
    		tmp_dir = this_context.getExternalFilesDir(null);
    	}
		
        install_dir_location = tmp_dir.getAbsolutePath();
        install_base_dir_location = tmp_dir_base.getAbsolutePath();
    	
    	//switch on a flag for usage later on
    	setup = true;
        
        Log.i(APP_TAG,"installState::checkInstallSituation() - install dir location: " + install_dir_location);
        Log.i(APP_TAG,"installState::checkInstallSituation() - install base dir location: " + install_base_dir_location);
	}
	
	/**
	 * Reports whether .nomedia exists in the root of the storage selected by install_local.
	 */
	public boolean check_for_no_media_marker_file()
	{
		boolean file_exists = false;
    	String full_path;
    	File no_media_file;
		if(get_install_local())
    	{
    		full_path = this_context.getFilesDir() + "/.nomedia";
			no_media_file = new File(full_path);
    		
    		if(display_debug)
    		{
        		Log.i(APP_TAG,"installState::check_for_no_media_marker_file() - Internal SD: " + full_path);
    		}
    	}
    	else
    	{
    		full_path = this_context.getExternalFilesDir(null) + "/.nomedia";
			no_media_file = new File(full_path);
    		
    		if(display_debug)
    		{
        		Log.i(APP_TAG,"installState::check_for_no_media_marker_file() - External SD: " + full_path);
    		}
    	}
		
		
		if(no_media_file.exists())
		{
			file_exists = true;
			if(display_debug)
			{
	    		Log.i(APP_TAG,"installState::check_for_no_media_marker_file() - File already exists, " + full_path);
			}
		}
		else
		{
    		Log.i(APP_TAG,"installState::check_for_no_media_marker_file() - File not present, " + full_path);
		}
		
		return file_exists;
	}

    /**
     * Same test as the no-argument version, but for any given directory. The is_app_installed_*
     * helpers use it.
     */
    public boolean check_for_no_media_marker_file(File new_location)
	{
		boolean file_exists = false;
    	String full_path;
    	File no_media_file;
		
		{
    		full_path = new_location + "/.nomedia";
			no_media_file = new File(full_path);
    		
    		if(display_debug)
    		{
        		Log.i(APP_TAG,"installState::check_for_no_media_marker_file() - Location: " + full_path);
    		}
    	}
		
		
		if(no_media_file.exists())
		{
			file_exists = true;
			if(display_debug)
			{
	    		Log.i(APP_TAG,"installState::check_for_no_media_marker_file() - File already exists, " + full_path);
			}
		}
		else
		{
    		Log.i(APP_TAG,"installState::check_for_no_media_marker_file() - File not present, " + full_path);
		}
		
		return file_exists;
	}
    
	/**
	 * Returns true without touching the disk when this is not an update, so callers treat the
	 * update requirement as satisfied. Otherwise it reports whether UPDATE_MARKER_FILE_NAME exists
	 * in new_location.
	 */
	public boolean check_for_update_marker_file(File new_location)
	{
		//treated as present when this is not an update
		boolean file_exists = true;
    	String full_path;
    	File marker_file;
    	
    	if(this_is_an_update == false)
		{
    		Log.i(APP_TAG,"installState::check_for_update_marker_file() - Checking for update marker when not an update");
		}
    	else
    	{
    		full_path = new_location + "/" + UPDATE_MARKER_FILE_NAME;
			marker_file = new File(full_path);
    		
    		if(display_debug)
    		{
        		Log.i(APP_TAG,"installState::check_for_update_marker_file() - Location: " + full_path);
    		}
    	
		
    		if(marker_file.exists())
    		{
    			if(display_debug)
    			{
    	    		Log.i(APP_TAG,"installState::check_for_update_marker_file() - File already exists, " + full_path);
    			}
    		}
    		else
    		{
        		Log.i(APP_TAG,"installState::check_for_update_marker_file() - File not present, " + full_path);
        		file_exists = false;
    		}
    	}
		
		return file_exists;
	}

    /**
     * Same rule as check_for_update_marker_file but for UPDATE_ONE_MARKER_FILE_NAME.
     * is_app_installed_externally uses it.
     */
    public boolean check_for_update_one_marker_file(File new_location)
	{
		//treated as present when this is not an update
		boolean file_exists = true;
    	String full_path;
    	File marker_file;
    	
    	if(this_is_an_update == false)
		{
    		Log.i(APP_TAG,"installState::check_for_update_one_marker_file() - Checking for update marker when not an update");
		}
    	else
    	{
    		full_path = new_location + "/" + UPDATE_ONE_MARKER_FILE_NAME;
			marker_file = new File(full_path);
    		
    		if(display_debug)
    		{
        		Log.i(APP_TAG,"installState::check_for_update_one_marker_file() - Location: " + full_path);
    		}
    	
		
    		if(marker_file.exists())
    		{
    			if(display_debug)
    			{
    	    		Log.i(APP_TAG,"installState::check_for_update_one_marker_file() - File already exists, " + full_path);
    			}
    		}
    		else
    		{
        		Log.i(APP_TAG,"installState::check_for_update_one_marker_file() - File not present, " + full_path);
        		file_exists = false;
    		}
    	}
		
		return file_exists;
	}

    public void clear_is_fresh_install()
	{
		is_fresh_install = false;
	}
    
    public void clear_should_install_pics()
	{
		should_install_pics = false;
	}
	
	public void clear_unable_to_find_disk_space()
	{
		unable_to_find_disk_space = false;
	}
	
	public void clear_unpack_download_required()
	{
		unpack_download_required = false;
	}
	
	/**
	 * Byte-for-byte copy in 1 KiB chunks that creates or truncates outputPath. Both streams are
	 * closed in finally, and any IOException from opening, reading or writing is passed to the
	 * caller.
	 */
	public void copyFile(String inputPath, String outputPath) throws IOException
	{
	    InputStream in = null;
	    OutputStream out = null;
	    
	    File from = new File(inputPath);
	    File to = new File(outputPath);

	    try {
	        in = new FileInputStream(from);
	        out = new FileOutputStream(to);
	    
	        // Transfer bytes from in to out
	        byte[] buf = new byte[1024];
	        int len;
	        // FileInputStream.read returns -1 at end of file, and with a non-empty buffer it never
	        // returns 0, so the > 0 test stops at end of input.
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	    } finally {
	        if (in != null) in.close();
	        if (out != null) out.close();
	    }
	}
	
	/**
	 * Writes the empty skin marker that set_download_file_strings and is_skin_already_installed
	 * look for. An existing file is kept and a creation error is only logged.
	 */
	public void create_skin_check_file()
	{
		File skin_check_file = new File(install_dir_location
			+ "/" + skin_check_file_string);
		
		if(skin_check_file.exists())
		{
			if(display_debug)
			{
	    		Log.i(APP_TAG,"installState::create_skin_check_file() - File already exists (" + skin_check_file_string + ")");
			}
			
		}
		else
		{
			try
			{
				skin_check_file.createNewFile();
				
				if(display_debug)
				{
		    		Log.i(APP_TAG,"installState::create_skin_check_file() - File Created (" + skin_check_file_string + ")");
				}
			}
			catch(IOException ioe)
			{
    			if(display_debug)
    			{
    				Log.i(APP_TAG,"installState::create_skin_check_file() - File Creation Error unable to create " + skin_check_file_string);
    			}
			}
		}
	}
    
	//is install local for a touch more readability
	public boolean get_install_local()
	{
	    return install_local;
	}
	
	public boolean get_is_fresh_install()
	{
	    return is_fresh_install;
	}

	public boolean get_is_room_to_install_pics()
	{
	    return is_room_to_install_pics;
	}

	public boolean get_only_install_data_zip_for_update()
	{
		return needs_data_zip_install_only;
	}
	
	public boolean get_should_install_pics()
	{
	    return should_install_pics;
	}

	public boolean get_unable_to_find_disk_space()
	{
		return unable_to_find_disk_space;
	}
	
	public boolean get_unpack_download_required()
	{
		return unpack_download_required;
	}
	
	public boolean isSetup()
	{
		return setup;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)

    public boolean is_ample_free_space(boolean internalCheck)
    {
		boolean rc = false;
	    try
	    {
	    	long actualSpaceMb;
	    	if(internalCheck)
	    	{
				StatFs stat = new StatFs(this_context.getFilesDir().getPath());
				stat.restat(this_context.getFilesDir().getPath());
				
				long internalSize;
				long internalAvail;
				// The long getters exist from API 18. Older devices use the int getters, whose
				// results go into long variables before multiplying, so the byte product cannot
				// overflow int.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					internalSize = stat.getBlockSizeLong();
					internalAvail = stat.getAvailableBlocksLong();
				} else {
					internalSize = stat.getBlockSize();
					internalAvail = stat.getAvailableBlocks();
				}
	    		//find the number of bytes we have free on the chosen storage media	
				actualSpaceMb = (internalSize * internalAvail) / (1024 * 1024);
    			Log.i(APP_TAG,"installState::is_ample_free_space() - Internal Space: " + actualSpaceMb + "Mb");
	    	}
	    	else
	    	{
				StatFs stat = new StatFs(this_context.getExternalFilesDir(null).getPath());
				stat.restat(this_context.getExternalFilesDir(null).getAbsolutePath());
				
				long internalSize;
				long internalAvail;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					internalSize = stat.getBlockSizeLong();
					internalAvail = stat.getAvailableBlocksLong();
				} else {
					internalSize = stat.getBlockSize();
					internalAvail = stat.getAvailableBlocks();
				}
	    		//find the number of bytes we have free on the chosen storage media	
				actualSpaceMb = (internalSize * internalAvail) / (1024 * 1024);
    			Log.i(APP_TAG,"installState::is_ample_free_space() - External Space: " + actualSpaceMb + "Mb");
	    	}
	    	
    		// A strict comparison, so exactly 110 MiB free is not enough.
    		if(actualSpaceMb > INSTALL_SPACE_REQUIRED_MB)
    		{
    			rc = true;
    		}
	    }
	    catch (Exception e)
	    {
	        Log.e(APP_TAG,"checkFreeSpace :" + e.toString());
	        e.printStackTrace();
	    }
	    
	    return rc;
    }
	
	/**
	 * Reports whether an earlier install exists in the external files directory: the directory
	 * must exist and hold .nomedia, plus the UPDATE_ONE marker when should_check_update is true.
	 * When this is not an update and should_check_update is true, it returns true without checking
	 * anything.
	 */
	public boolean is_app_installed_externally(boolean should_check_update)
	{
		boolean rc = true;
		
		File install_location = new File(this_context.getExternalFilesDir(null) + "/");
		
		if(this_is_an_update == false && should_check_update)
		{
    		Log.i(APP_TAG,"installState::is_app_installed_externally() - Checking for update marker when not an update");
		}
		else
		{
			if(install_location.exists() && install_location.isDirectory())
			{
	    		if(display_debug)
				{
	    			Log.i(APP_TAG,"installState::is_app_installed_externally() - Root directory present on External SD Card, " + install_location.toString());
				}
	    		
	    		
	    		//ALSO check update has really happened here
	    		if(should_check_update && (!check_for_update_one_marker_file(install_location)))
	    		{
	    			if(display_debug)
					{
		    			Log.i(APP_TAG,"installState::is_app_installed_externally() - Update not installed on External SD Card, " + install_location.toString());
					}
	    			rc = false;
	    		}
	    		else if(check_for_no_media_marker_file(install_location))
	    		{
	    			if(display_debug)
					{
		    			Log.i(APP_TAG,"installState::is_app_installed_externally() - Files already installed on External SD Card, " + install_location.toString());
					}
	    			rc = true;
	    			
	    		}
	    		else
	    		{
	    			rc = false;
	    		}
	    	}
	    	else
	    	{
	    		rc = false;
	    	}
		}
		
		return rc;
	}
	
	/**
	 * Internal counterpart of is_app_installed_externally. It uses getFilesDir() and checks
	 * UPDATE_MARKER_FILE_NAME for the update test, with the same early true when this is not an
	 * update.
	 */
	public boolean is_app_installed_internally(boolean should_check_update)
	{
		boolean rc = true;
		
		File install_location = new File(this_context.getFilesDir() + "/");
		if(this_is_an_update == false && should_check_update)
		{
    		Log.i(APP_TAG,"installState::is_app_installed_internally() - Checking for update marker when not an update");
		}
		else
		{
    		if(install_location.exists() && install_location.isDirectory())
    		{
    			if(display_debug)
				{
    				Log.i(APP_TAG,"installState::is_app_installed_internally() - Root directory found on Internal SD Card, " + install_location.toString());
				}
    			
    			
        		//ALSO check update has really happened here
        		if(should_check_update && (!check_for_update_marker_file(install_location)))
        		{
        			if(display_debug)
    				{
    	    			Log.i(APP_TAG,"installState::is_app_installed_internally() - Update not installed on Internal SD Card, " + install_location.toString());
    				}
        			rc = false;
        		}
        		else if(check_for_no_media_marker_file(install_location))
    			{
        			if(display_debug)
    				{
    	    			Log.i(APP_TAG,"installState::is_app_installed_internally() - Files already installed on Internal SD Card, " + install_location.toString());
    				}
    				rc = true;
    			}
    			else
    			{
    				rc = false;
    			}
	    	}
	    	else
	    	{
	    		rc = false;
	    	}
		}
		
		return rc;
	}
	
	/**
	 * True only for MEDIA_MOUNTED. A read-only mount or a removed or shared card returns false.
	 */
	public boolean is_external_storage()
	{
		boolean rc = false;
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED))
		{
			rc = true;
		}
		
		return rc;
	}
	
	/**
	 * Internal storage is always treated as available. External storage counts only while it is
	 * mounted for writing.
	 */
	public boolean is_install_disk_awake()
	{
    	if(get_install_local())
    	{
    		return true;
    	}
    	else
    	{
    		String state = Environment.getExternalStorageState();
    		if(state.equals(Environment.MEDIA_MOUNTED))
    		{
    			return true;
    		}
    	}
    	
    	return false;
	}
	
	/**
	 * True when the marker for the current skin_check_file_string exists in install_dir_location.
	 * It logs either result.
	 */
	public boolean is_skin_already_installed()
    {
	      boolean rc = false;
	 
	      File skin_path;
	      
	      String full_path = install_dir_location
	      + "/" + skin_check_file_string;
	      skin_path = new File(full_path);
	      
	      if(skin_path.exists())
	      {
	          Log.i(APP_TAG,"installState::is_skin_already_installed() - Skin already installed: " + full_path);
	          rc = true;
	      }
	      else
	      {
	          Log.i(APP_TAG,"installState::is_skin_already_installed() - Skin not installed: " + full_path);
	          rc = false;
	      }
	 
	      return rc;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)

    public boolean is_truck_loads_free_space(boolean internalCheck)
    {
    	boolean rc = false;
	    try
	    {
	    	long actualSpaceMb;
	    	if(internalCheck)
	    	{
				StatFs stat = new StatFs(this_context.getFilesDir().getPath());
				stat.restat(this_context.getFilesDir().getPath());
				
				long internalSize;
				long internalAvail;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					internalSize = stat.getBlockSizeLong();
					internalAvail = stat.getAvailableBlocksLong();
				} else {
					internalSize = stat.getBlockSize();
					internalAvail = stat.getAvailableBlocks();
				}
	    		//find the number of bytes we have free on the chosen storage media	
				actualSpaceMb = (internalSize * internalAvail) / (1024 * 1024);
    			Log.i(APP_TAG,"installState::is_truck_loads_free_space() - Internal Space: " + actualSpaceMb + "Mb");
	    	}
	    	else
	    	{
				StatFs stat = new StatFs(this_context.getExternalFilesDir(null).getPath());
				stat.restat(this_context.getExternalFilesDir(null).getAbsolutePath());
				
				long internalSize;
				long internalAvail;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					internalSize = stat.getBlockSizeLong();
					internalAvail = stat.getAvailableBlocksLong();
				} else {
					internalSize = stat.getBlockSize();
					internalAvail = stat.getAvailableBlocks();
				}
	    		//find the number of bytes we have free on the chosen storage media	
				actualSpaceMb = (internalSize * internalAvail) / (1024 * 1024);
    			Log.i(APP_TAG,"installState::is_truck_loads_free_space() - External Space: " + actualSpaceMb + "Mb");
	    	}
	    	
	    	int space_req_to_install;
		    //assume hvga default for backup target
		    space_req_to_install = LOADSA_MB;
	        
	        String skin = skin_check_file_string;
	        // A null or empty marker name keeps the 180 MiB default.
	        if((skin == null) || (skin.length() == 0))
	        {
	        	//already set
	        }
	        else if(skin.equals("retina_installed.txt") || skin.equals("1080p_installed.txt") || skin.equals("ipad_installed.txt"))
	        {
	        	//large resolutions
	        	space_req_to_install = 540;
	        }
	        else if(skin.equals("wvga_installed.txt"))
	        {
	        	//wvga
	        	space_req_to_install = 260;
	        }
	        
	        // Strict comparison, as in is_ample_free_space. Any exception leaves rc false.
	        if(actualSpaceMb > space_req_to_install)
	        {
	        	rc = true;
	        }
	    }
	    catch (Exception e)
	    {
	        Log.e(APP_TAG,"installState::is_truck_loads_free_space() - " + e.toString());
	        e.printStackTrace();
	    }
	    
	    return rc;
    }
	
	public void set_should_install_pics()
	{
		should_install_pics = true;
	}
	
	/**
	 * Must be called before attemptInstall for the downloaded archive to be extracted.
	 */
	public void set_unpack_download_required()
	{
		unpack_download_required = true;
	}
	
	/**
	 * Deletes everything under source_dir depth-first and leaves source_dir itself in place.
	 * Children go before their folder because File.delete fails on a non-empty directory. Delete
	 * results are ignored.
	 */
	public void trashDirectory(String source_dir)
	{
		File dir = new File(source_dir);
		File[] files = dir.listFiles();
		for(int i = 0; i < files.length; i++)
		{
			if(files[i].isDirectory())
			{
				//recurse deeper
				String sub_directory = files[i].toString();
				trashDirectory(sub_directory);
			}
			//delete this entry
			files[i].delete();
		}
	}
	
	/**
	 * True only after attemptInstall has completed successfully in this process.
	 */
	public boolean was_install_completed()
	{
	    return install_completed;
	}
	
	/**
	 * Reflects the last attemptInstall. checkInstallSituation clears it when it runs the storage
	 * decision again.
	 */
	public boolean was_unable_to_install()
	{
	    return unable_to_install;
	}
}
