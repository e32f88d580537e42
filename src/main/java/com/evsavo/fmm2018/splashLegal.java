/*
 * Shows a legal splash screen for a fixed time, then opens logosLegal and closes itself. While the
 * screen is up, it starts background downloads into the install directory. onCreate resolves that
 * directory before starting any AsyncTask, because all three task classes build their target paths
 * from it. The skin-image task picks one skin from marker files and saves a pair of images. The
 * config task, when enabled, saves a text file and on success starts the icon task with a name
 * taken from PISDLIB. All three tasks report through the single shared download_error flag.
 */
package com.evsavo.fmm2018;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class splashLegal extends Activity {
	
	private static final String APP_TAG = "EvsaVo";
	
	/**
	 * Delay in milliseconds (3.5 seconds) before the runnable posted in onCreate moves on to
	 * logosLegal.
	 */
	private final int SPLASH_LEGAL_DISPLAY_LENGTH = 3500;
	
	/**
	 * Install base directory taken from installState in onCreate before any task starts; every
	 * download target path is built by appending to it.
	 */
	public String base_directory;
	
	/**
	 * Only an initial value: onCreate always replaces it with one of two addresses, chosen by the
	 * inapp_store_frontend string resource.
	 */
	public String file_url = "http://static-content.publisher.example/moregames/afmm18/update_all.txt";
					
	/**
	 * Name the config text is saved under inside installed/update_data; any earlier copy is
	 * deleted before each download, so it always holds the latest fetch.
	 */
	public String download_file_name = "new_update.txt";
	
	/**
	 * Gates most Log.i calls; the skip messages for an existing image or a refused network, and
	 * the PISDLIB failure message, log regardless.
	 */
	public boolean display_debug = false;
	
	/**
	 * One flag shared by all three download tasks: each onPreExecute clears it, any failure sets
	 * it, and each onPostExecute reads it to decide what follows.
	 */
	boolean download_error = false;
	/**
	 * False here, so the config download, and the icon download it leads to, run only if this is
	 * set true; onCreate also forces it false on the HTF8A4 device.
	 */
	boolean download_config_file = false;
	
	/**
	 * The name returned by PISDLIB plus .png, set in downloadFileAsync.onPostExecute;
	 * downloadImageFileAsync uses it as the saved file name.
	 */
	public String update_config_icon = "";
	/**
	 * The update_data/android base address plus update_config_icon; downloadImageFileAsync
	 * connects to this field rather than to its execute argument.
	 */
	public String update_config_url = "";
	
	// Runs the delayed move to logosLegal; cleared when the activity is destroyed
	private final Handler handler = new Handler();

	/**
	 * Returns true when running on the device whose build device name is HTF8A4.
	 */	
	boolean is_hudl_2() {
		// Used only by onCreate, to turn the config download off when this returns true.
		if (Build.DEVICE.equals("HTF8A4")) {
			return true;
		} else {
			return false;
		}
	}	

	/**
	 * Returns true when the given file resolves to a location inside the given folder.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links, so a name such as ../x.png is
		// judged by where it really lands.
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator stops a sibling folder from passing: base /a/update_data accepts
		// /a/update_data/x.png but rejects /a/update_data2/x.png. The folder itself also fails,
		// since its path lacks the separator.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only forwards to the superclass; nothing is reloaded here, so the layout chosen in
		// onCreate stays in place.
		super.onConfigurationChanged(newConfig);

	}
	//**********************************************************************************************************

    
	boolean download_extra_images = true;
    /**
     * Five skins in the same order as installed_skin_files, two URLs each, full image first and
     * small second; skin index i uses entries 2i and 2i+1.
     */
    public String [] extra_images_file_urls = {
    	"https://images.example/fmm2018/update_data/fmdb/1080p_skin/fmdb.png",
    	"https://images.example/fmm2018/update_data/fmdb/1080p_skin/fmdb_small.png",
    	"https://images.example/fmm2018/update_data/fmdb/hvga_skin/fmdb.png",
    	"https://images.example/fmm2018/update_data/fmdb/hvga_skin/fmdb_small.png",
    	"https://images.example/fmm2018/update_data/fmdb/ipad_skin/fmdb.png",
    	"https://images.example/fmm2018/update_data/fmdb/ipad_skin/fmdb_small.png",
    	"https://images.example/fmm2018/update_data/fmdb/retina_skin/fmdb.png",
    	"https://images.example/fmm2018/update_data/fmdb/retina_skin/fmdb_small.png",
    	"https://images.example/fmm2018/update_data/fmdb/wvga_skin/fmdb.png",
    	"https://images.example/fmm2018/update_data/fmdb/wvga_skin/fmdb_small.png"
    };
    	    	
    /**
     * Saved names by position within the pair: the first URL handled becomes fmdb.png and the
     * second fmdb_small.png.
     */
    public String [] extra_images_file_names = { "fmdb.png","fmdb_small.png" };
    
	
	/**
	 * Downloads the fmdb images for the installed skin.
	 */    
    class downloadExtraImageFilesAsync extends AsyncTask<String, Integer,String> {
    	 
	    /**
	     * Starts at the chosen skin's offset into values and handles at most two entries. A zero
	     * length, a refused network or any exception ends the whole task, so the rest of the pair
	     * is not tried.
	     */
	    @Override
	    protected String doInBackground(String... values) {
	        try {
	            URL url ;
	            
	            // figure out which skin version we need (by looking at the skin version that is installed. Default is retina)
	        	int k=0;
				// Always overwritten by the chain below, since installed_skin can only be 0 to 4.
				String skin_directory = "retina_skin";
				// The order must match the URL pairs, because the index found here selects the
				// pair. The first marker file found wins; if none exists, installed_skin stays 3 (retina).
				String [] installed_skin_files = { "1080p_installed.txt", "hvga_installed.txt", "ipad_installed.txt", 
	        			"retina_installed.txt", "wvga_installed.txt", 
	        			};
				// url_start is always 2 * installed_skin, indexing the first URL of that skin's pair. For
				// example, installed_skin = 1 (hvga) gives 2, so URLs 2 and 3 are fetched.
				int url_start=6;
				int installed_skin = 3; //retina default
				for (k=0;k<installed_skin_files.length;k++){
					File f = new File(base_directory,installed_skin_files[k]);
					if (display_debug) Log.i(APP_TAG,"doInBackground() - Checking if file: " + installed_skin_files[k] + " exists...");
					if (f.exists()){
						if (display_debug) Log.i(APP_TAG,"doInBackground() - Found! Using " + installed_skin_files[k]);
						installed_skin=k;
						break;
					}
				}  	            
				// Each index maps to a fmhi_ folder under installed/update_data/fmdb and to the
				// start of its URL pair.
				if (installed_skin==0){
					skin_directory = "fmhi_1080p_skin";
					url_start = 0;
				} else if (installed_skin==1){
					skin_directory = "fmhi_hvga_skin";
					url_start = 2;
				} else if (installed_skin==2){
					skin_directory = "fmhi_ipad_skin";
					url_start = 4;
				} else if (installed_skin==3){
					skin_directory = "fmhi_retina_skin";
					url_start = 6;
				} else if (installed_skin==4){
					skin_directory = "fmhi_wvga_skin";
					url_start = 8;
				}
				if (display_debug) Log.i(APP_TAG,"doInBackground() - Skin Directory is " + skin_directory + " URL INDEX start is " + url_start);
	            
	            // Counts URLs handled, skipped ones included, and picks the saved name; the check
	            // at the top of the loop stops after two.
	            int file_num=0;
				// Example: retina gives url_start 6, so k=6 saves fmdb.png and k=7 saves
				// fmdb_small.png; at k=8 file_num is 2 and the loop breaks. For wvga, values
				// simply ends after k=9.
				for (k=url_start;k<values.length;k++){
					if (file_num > 1){
						if (display_debug) Log.i(APP_TAG,"doInBackground() - All Images installed");
						break;
					}
		            
			// ************* perform the file download here ..............................
		            
		            url = new URL(values[k]);
		            if (display_debug) Log.i(APP_TAG,"doInBackground() - URL: "+url.toString());
		            // The connection is opened before the file and network checks below, so each
		            // skip path must disconnect it itself.
		            HttpURLConnection conx = (HttpURLConnection) url.openConnection();
		            conx.setRequestMethod("GET");
		            conx.connect();
		            
		            if (display_debug) Log.i(APP_TAG,"doInBackground() - Connection established");
		            
		            // getContentLength gives -1 when the length is unknown; that becomes 120 MiB
		            // (125829120), so only a server-reported length of zero aborts.
		            long target_length = conx.getContentLength();
		            if (target_length < 0 ){
		            	target_length = (1024 * 1024 * 120); 
		            }
		            if (target_length==0) {
		            	if (display_debug) Log.i(APP_TAG,"doInBackground() - Zero length file for download?");
		            	download_error=true;
		            	conx.disconnect();
		            	return null;
		            }
		            
		            // Incremented before the exists check, so an image that is skipped still
		            // counts toward the pair limit and the next URL gets the other name.
		            String download_extra_filename = extra_images_file_names[ file_num++ ];
		            String target_folder = base_directory + "/installed/update_data/fmdb/" + skin_directory;
		            if (display_debug) Log.i(APP_TAG,"doInBackground() - Download extra target file: (" + target_folder + ") " + download_extra_filename);
		            
		            // start the download to here
		            File outputFile = new File(target_folder, download_extra_filename);
		            // create the target folder if it doesn't exist
		            if ( !outputFile.getParentFile().exists() ){
		            	// A failed mkdirs is only logged; the FileOutputStream below then throws,
		            	// and the catches set download_error.
		            	if ( outputFile.getParentFile().mkdirs() ){
		            		if (display_debug) Log.i(APP_TAG,"doInBackground() - making parent directory");
		            	} else {
		            		if (display_debug) Log.i(APP_TAG,"doInBackground() - failed to make parent directory");
		            	}
		            }
		            // Don't keep re-downloading the same image, but still fetch the other one
		            if ( outputFile.exists() ){
	            		Log.i(APP_TAG,"doInBackground() - Image already exists, don't attempt re-download -");
	            		conx.disconnect();
	            		continue;
					}
		            // Only download if connected, don't do it on mobile data
	                int networkStatus = testNetworkConnection();
		            // Any status other than 1 (Wi-Fi) returns before writing. That ends the task
		            // for the remaining image too, with download_error left false.
		            if (networkStatus == -1){
		            	// no network
	            		Log.i(APP_TAG,"doInBackground() - No network, don't download image-");
	            		conx.disconnect();
	            		return null;	            			
	            	} else if (networkStatus == 0 ){
	            		// mobile
	            		Log.i(APP_TAG,"doInBackground() - On mobile data, don't download image -");
	            		conx.disconnect();
	            		return null;
	            	}  
		            // Opened before the inner try, so a failure here goes straight to the outer
		            // catches without deleting anything.
		            FileOutputStream fos = new FileOutputStream(outputFile);
		            try {
			            if (display_debug) Log.i(APP_TAG,"doInBackground() - output stream created for " + outputFile.toString());
		            
			            int status = conx.getResponseCode(); // trigger the download
			            if (display_debug) Log.i(APP_TAG,"doInBackground() - Response code: " + status);
		            
			            InputStream is = conx.getInputStream();
			            if (display_debug) Log.i(APP_TAG,"doInBackground() - input stream created");
		            
			            BufferedOutputStream bos = new BufferedOutputStream(fos,2048);
			            byte[] buffer = new byte[2048];
			            int len1 = 0;
			            // Copies in 2048-byte chunks until read signals end of stream.
			            while ( (len1 = is.read(buffer,0,2048)) > 0 ) {
			            	bos.write(buffer,0,len1);
			            }
			            // Flushing and closing the buffered stream first moves the last partial
			            // buffer into the file before fos is closed.
			            bos.flush();
			            bos.close();
			            is.close();
			            fos.close();
			            conx.disconnect();	
		            } catch (IOException e) {
		            	// An error status or a broken transfer leaves no image behind, so the next
		            	// start fetches it again.
		            	fos.close();
		            	outputFile.delete();
		            	conx.disconnect();
		            	throw e;
		            }
		            if (display_debug) Log.i(APP_TAG,"doInBackground() - Download completed ok");
		            // Only a saved image clears the flag; a pair that was skipped because both
		            // files exist still reports success, as set by onPreExecute.
		            download_error=false;
		        }
				
            
        
	        } catch (final NullPointerException npe){
        		if (display_debug)  {
        			Log.i(APP_TAG,"doInBackground() - NULL POINTER Exception occurred -");
	        		if (npe.getMessage() != null)
	                    Log.i(APP_TAG, npe.getMessage() );        			
	        	}
	            download_error=true;
        	} catch (final FileNotFoundException fnfe){
        		if (display_debug){
        			Log.i(APP_TAG,"doInBackground() - FILE NOT FOUND Exception occurred -");
	        		if (fnfe.getMessage() != null)
	                    Log.i(APP_TAG, fnfe.getMessage() );        			
	        	}
        		download_error=true;
        	} catch (final IOException ioe){
        		if (display_debug) {
        			Log.i(APP_TAG,"doInBackground() - IO Exception occurred -");
        			if (ioe.getMessage() != null)
        				Log.i(APP_TAG, ioe.getMessage() );
        		}
        		download_error=true;
        	} catch (final Exception e){
        		if (display_debug)  {
        			Log.i(APP_TAG,"doInBackground() - Exception occurred -");
	        		if (e.getMessage() != null)
	                    Log.i(APP_TAG, e.getMessage() );        			
	        	}
	            download_error=true;
        	}
	        // The result is always null; onPostExecute reads download_error instead.
	        return null;
	    }
	 
	     /**
	      * Only logs the outcome; no follow-up work starts from this task.
	      */
	     protected void onPostExecute(String result) {
	    	 if ( download_error ) {
	    		 if (display_debug) Log.i(APP_TAG,"onPostExecute() - download " + update_config_icon + " failed");
	    	 } else {
	    		 if (display_debug) Log.i(APP_TAG,"onPostExecute() - download " + update_config_icon + " completed");
	    	 }
	     }
	 
	     @Override
		protected void onPreExecute() {
	        // Runs on the UI thread before doInBackground, clearing a flag that an earlier task
	        // may have left set.
	        download_error=false;
			super.onPreExecute();
		}	
	}//end downloadExtraImageFilesAsync
  	
	   
   
    /**
	 * Downloads the update config icon image.
	 */    
    class downloadImageFileAsync extends AsyncTask<String, String,String> {
    	 
	    @Override   
	    protected String doInBackground(String... values) {
	        try {
	        	if (display_debug)Log.i(APP_TAG,"doInBackground() - Connecting to: " + update_config_url);
	            URL url = new URL(update_config_url);
	            HttpURLConnection conx = (HttpURLConnection) url.openConnection();
	            conx.setRequestMethod("GET");
	            conx.connect();
	            
	            if (display_debug) Log.i(APP_TAG,"doInBackground() - Connection established");
	            
	            long target_length = conx.getContentLength();
	            // Same unknown-length rule as the skin task: only an explicit zero length aborts.
	            if (target_length < 0 ){
	            	target_length = (1024 * 1024 * 120); 
	            }
	            if (target_length==0) {
	            	if (display_debug) Log.i(APP_TAG,"doInBackground() - Zero length file for download?");
	            	download_error=true;
	            	conx.disconnect();
	            	return null;
	            } else {
	            
		            String target_folder = base_directory + "/installed/update_data";
		            if (display_debug) Log.i(APP_TAG,"doInBackground() - Download target file: (" + target_folder + ") " + update_config_icon);
		            
		            // start the download to here
		            File outputFile = new File(target_folder, update_config_icon);
		            // Rejects an icon name from PISDLIB that would resolve outside target_folder,
		            // for example one containing ../, before any folder is created or any file is
		            // written.
		            if ( !isInsideFolder(new File(target_folder), outputFile) ){
		            	if (display_debug) Log.i(APP_TAG,"doInBackground() - icon file name is outside the update folder");
		            	download_error=true;
		            	conx.disconnect();
		            	return null;
		            }
		            // create the target folder if it doesn't exist
		            if ( !outputFile.getParentFile().exists() ){
		            	if ( outputFile.getParentFile().mkdirs() ){
		            		if (display_debug) Log.i(APP_TAG,"doInBackground() - making parent directory");
		            	} else {
		            		if (display_debug) Log.i(APP_TAG,"doInBackground() - failed to make parent directory");
		            	}
		            }
		            // Don't keep re-downloading the same image
		            if ( outputFile.exists() ){
	            		Log.i(APP_TAG,"doInBackground() - Image already exists, don't attempt re-download -");
	            		conx.disconnect();
					} else {
						
			            // Only download if connected, don't do it on mobile data
		                int networkStatus = testNetworkConnection();
			            // Unlike the skin task, a refused network falls through to the end of the
			            // method with no error set, since there is only this one file.
			            if (networkStatus == -1){
			            	// no network
		            		Log.i(APP_TAG,"doInBackground() - No network, don't download image-");
		            		conx.disconnect();	            			
		            	} else if (networkStatus == 0 ){
		            		// mobile
		            		Log.i(APP_TAG,"doInBackground() - On mobile data, don't download image -");
		            		conx.disconnect();
		            	} else {
				            FileOutputStream fos = new FileOutputStream(outputFile);
				            try {
					            if (display_debug) Log.i(APP_TAG,"doInBackground() - output stream created");
				            
					            // getInputStream throws an IOException on an error status such as
					            // 404, which reaches the catch below that deletes the file.
					            InputStream is = conx.getInputStream();
					            if (display_debug) Log.i(APP_TAG,"doInBackground() - input stream created");
				            
					            BufferedOutputStream bos = new BufferedOutputStream(fos,2048);
					            byte[] buffer = new byte[2048];
					            int len1 = 0;
					            while ( (len1 = is.read(buffer,0,2048)) > 0 ) {
					            	bos.write(buffer,0,len1);
					            }
					            bos.flush();
					            bos.close();
					            is.close();
					            fos.close();
					            conx.disconnect();	
				            } catch (IOException e) {
				            	// no empty or partial icon is kept, so the next start fetches it again
				            	fos.close();
				            	outputFile.delete();
				            	conx.disconnect();
				            	// Rethrown so that the outer catches set download_error.
				            	throw e;
				            }
				            if (display_debug) Log.i(APP_TAG,"doInBackground() - Download completed ok");
				            download_error=false;
	            	
	            		} // close network status else
	            	}  // close 'image file already exists' else
	            } // close 'zero file length' else
		        
            
        
	        } catch (final NullPointerException npe){
        		if (display_debug)  {
        			Log.i(APP_TAG,"doInBackground() - NULL POINTER Exception occurred -");
	        		if (npe.getMessage() != null)
	                    Log.i(APP_TAG, npe.getMessage() );        			
	        	}
	            download_error=true;
        	} catch (final FileNotFoundException fnfe){
        		if (display_debug){
        			Log.i(APP_TAG,"doInBackground() - FILE NOT FOUND Exception occurred -");
	        		if (fnfe.getMessage() != null)
	                    Log.i(APP_TAG, fnfe.getMessage() );        			
	        	}
        		download_error=true;
        	} catch (final IOException ioe){
        		if (display_debug) {
        			Log.i(APP_TAG,"doInBackground() - IO Exception occurred -");
        			if (ioe.getMessage() != null)
        				Log.i(APP_TAG, ioe.getMessage() );
        		}
        		download_error=true;
        	} catch (final Exception e){
        		if (display_debug)  {
        			Log.i(APP_TAG,"doInBackground() - Exception occurred -");
	        		if (e.getMessage() != null)
	                    Log.i(APP_TAG, e.getMessage() );        			
	        	}
	            download_error=true;
        	}
	        return null;
	    }
	 
	     /**
	      * Only logs the outcome.
	      */
	     protected void onPostExecute(String result) {
	    	 if ( download_error ) {
	    		 if (display_debug) Log.i(APP_TAG,"onPostExecute() - download " + update_config_icon + " failed");
	    	 } else {
	    		 if (display_debug) Log.i(APP_TAG,"onPostExecute() - download " + update_config_icon + " completed");
	    	 }
	     }
	 
	     @Override
		protected void onPreExecute() {
	        download_error=false;
			super.onPreExecute();
		}	
	}//end downloadImageFileAsync
  	   
    /**
	 * Downloads the update config file.
	 */    
    class downloadFileAsync extends AsyncTask<String, String,String> {
    	 
	    @Override   
	    protected String doInBackground(String... values) {
	        try {
	        	if (display_debug)Log.i(APP_TAG,"doInBackground() - Connecting to: " + file_url);
	            URL url = new URL(file_url);
	            HttpURLConnection conx = (HttpURLConnection) url.openConnection();
	            conx.setRequestMethod("GET");
	            conx.connect();
	            
	            if (display_debug) Log.i(APP_TAG,"doInBackground() - Connection established");
	            
	            long target_length = conx.getContentLength();
	            if (target_length < 0 ){
	            	target_length = (1024 * 1024 * 120); 
	            }
	            if (target_length==0) {
	            	if (display_debug) Log.i(APP_TAG,"doInBackground() - Zero length file for download?");
	            	download_error=true;
	            	conx.disconnect();
	            	return null;
	            }
	            
	            String target_folder = base_directory + "/installed/update_data";
	            if (display_debug) Log.i(APP_TAG,"doInBackground() - Download target file: (" + target_folder + ") " + download_file_name);
	            
	            // start the download to here
	            File outputFile = new File(target_folder, download_file_name);
	            if ( !outputFile.getParentFile().exists() ){
	            	// The mkdirs result is not checked; a folder that could not be made shows up
	            	// as FileNotFoundException from the stream below.
	            	outputFile.getParentFile().mkdirs();
	            	if (display_debug) Log.i(APP_TAG,"doInBackground() - making parent directory");
	            }
	            if ( outputFile.exists() ){
	            	// Because the old copy is gone, a failed transfer leaves either no file or a
	            	// partial one, never the previous version.
	            	outputFile.delete();
	            	if (display_debug) Log.i(APP_TAG,"doInBackground() - deleted existing instance of file");
				} 
	            FileOutputStream fos = new FileOutputStream(outputFile);
	            if (display_debug) Log.i(APP_TAG,"doInBackground() - output stream created");
	            
	            InputStream is = conx.getInputStream();
	            if (display_debug) Log.i(APP_TAG,"doInBackground() - input stream created");
	            
	            byte[] buffer = new byte[1024];
	            int len1 = 0;
	            while ( (len1 = is.read(buffer,0,1024)) > 0 ) {
	            	fos.write(buffer,0,len1);
	            }
	            is.close();
	            fos.close();
	            conx.disconnect();	
	            if (display_debug) Log.i(APP_TAG,"doInBackground() - Download completed ok");
	            download_error=false;
            
        
	        } catch (final NullPointerException npe){
        		if (display_debug)  {
        			Log.i(APP_TAG,"doInBackground() - NULL POINTER Exception occurred -");
	        		if (npe.getMessage() != null)
	                    Log.i(APP_TAG, npe.getMessage() );        			
	        	}
	            download_error=true;
        	} catch (final FileNotFoundException fnfe){
        		if (display_debug){
        			Log.i(APP_TAG,"doInBackground() - FILE NOT FOUND Exception occurred -");
	        		if (fnfe.getMessage() != null)
	                    Log.i(APP_TAG, fnfe.getMessage() );        			
	        	}
        		download_error=true;
        	} catch (final IOException ioe){
        		if (display_debug) {
        			Log.i(APP_TAG,"doInBackground() - IO Exception occurred -");
        			if (ioe.getMessage() != null)
        				Log.i(APP_TAG, ioe.getMessage() );
        		}
        		download_error=true;
        	} catch (final Exception e){
        		if (display_debug)  {
        			Log.i(APP_TAG,"doInBackground() - Exception occurred -");
	        		if (e.getMessage() != null)
	                    Log.i(APP_TAG, e.getMessage() );        			
	        	}
	            download_error=true;
        	}
	        return null;
	    }
	 
	     protected void onPostExecute(String result) {
	    	 // Only on success are the icon name and address built and downloadImageFileAsync
	    	 // started, so a failed config download never triggers the icon download.
	    	 if ( download_error ) {
	    		 if (display_debug) Log.i(APP_TAG,"onPostExecute() - download new_update.txt failed");
	    	 } else {
	    		 if (display_debug) Log.i(APP_TAG,"onPostExecute() - download new_update.txt completed");
	    		 try {
	    			 
	    			// For example, a returned name x gives x.png and the address
	    			// .../update_data/android/x.png.
	    			update_config_icon = PISDLIB.PISDGetUpdateConfigIconName() + ".png";
	    			update_config_url = "https://updates.example/fmm2018/update_data/android/" + update_config_icon;
	    			 
	    			new downloadImageFileAsync().execute(update_config_url);
	    				
	     				if (display_debug) Log.i(APP_TAG,"onPostExecute() - starting download of icon image");
	     				
	         	} catch ( Exception e ) {
	         		// A failure from PISDLIB or from starting the task is logged even without
	         		// display_debug, and the icon download is then not started.
	         		Log.i(APP_TAG, "onPostExecute() - exception trying to download image file");
	         	}
	    		 
	    	 }
	     }
	 
	     @Override
		protected void onPreExecute() {
	        download_error=false;
			super.onPreExecute();
		}	
	}//end downloadFileAsync
        
	//*****************************************************************************************************************
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        // The layout follows the Language singleton: French gets fra_splashlegal, and every other
        // language gets the default layout.
        if (Language.get_instance().get_language() == Language.LANGUAGE.FRENCH )
        	setContentView(R.layout.fra_splashlegal);
        	else
        	setContentView(R.layout.splashlegal);
        	

		
		Context ctx = getApplicationContext();
        // A single resource comparison picks the config address: the checked frontend value
        // selects the updates address, and any other value selects the static-content one.
        boolean use_tencent_download = ctx.getString(R.string.inapp_store_frontend).equals("tencent");
        if(use_tencent_download)
        {
        	file_url = "https://updates.example/fmm2018/update_data/android/update_all.txt";
        } else {
        	file_url = "http://static-content.publisher.example/moregames/afmm18/update_all.txt";
        }
        
		// manually initialise install state data
		installState.getInstance().checkInstallSituation(ctx);		
		// Must come after checkInstallSituation and before any task starts, because every task
		// builds its paths from base_directory.
		base_directory = installState.get_install_base_dir_string();
        
		// On this device, the config file and icon are never fetched, whatever
		// download_config_file held.
		if (is_hudl_2() ){
			download_config_file=false;
		}
		
		if (download_config_file){
			new downloadFileAsync().execute(file_url);
		}
		
		if (download_extra_images){
			Log.i(APP_TAG,"doInBackground() - Calling downloadExtraImageFiles");
	        // The whole URL array is passed; the task itself picks the pair for the installed
	        // skin.
	        new downloadExtraImageFilesAsync().execute( extra_images_file_urls );
		}

        
        // The next screen opens after the delay whatever the downloads are doing; nothing here
        // waits for the tasks or cancels them.
        handler.postDelayed(new Runnable() {          
	        @Override
	        public void run() {
	        	// Show the next splash - Legal Decl splash
	        	Intent legaldecl_Intent = new Intent(splashLegal.this, logosLegal.class);
	        	splashLegal.this.startActivity(legaldecl_Intent);
				splashLegal.this.finish();
	        }
        }, SPLASH_LEGAL_DISPLAY_LENGTH);
        
	}
	
	@Override
	public void onDestroy() {
		// Passing null removes every pending callback, so leaving before the delay stops
		// logosLegal from opening; the download tasks are not cancelled here.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	    
	
	/**
	 * -1 = not connected to the internet
	 * 0 = mobile data
	 * 1 = WiFi data
	 */	    
    protected int testNetworkConnection() {
    	// Starts at -1 and changes only to 1 for Wi-Fi or 0 for mobile. A missing service, no
    	// active network, a disconnected one or any other network type all return -1, so the image
    	// tasks download only on Wi-Fi.
    	int network_state = -1;
    	
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if ( networkInfo != null ){
	            // The check also passes a link that is still connecting, so a Wi-Fi network being
	            // set up already yields 1.
	            if ( !networkInfo.isConnectedOrConnecting() ) {
	            	if(display_debug)Log.i(APP_TAG,"testNetworkConnection() - not connecting to network");
	            } else {
	            	// connected or connecting
	            	if ( networkInfo.getType() == ConnectivityManager.TYPE_WIFI ){
	            		if(display_debug) Log.i(APP_TAG, "testNetworkConnection() - WiFi");
	            		network_state = 1;
	            	} else if ( networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ){
	            		if(display_debug) Log.i(APP_TAG, "testNetworkConnection() - 3g/4g mobile network");
	            		network_state = 0;
	            	} else {
	            		if(display_debug) Log.i(APP_TAG, "testNetworkConnection() - Connection not available");
	            	}
	            }
            } else {
            	if(display_debug) Log.i(APP_TAG, "testNetworkConnection() - Connection not available");
            }
        }
        return network_state;
    }	
	
}
