/*
 * Runs the launch splash: it loads native libraries, sets a device id and a language, then picks
 * one of several paths. If the native layer already reports a display width and no startup error,
 * it goes straight to the main activity. Otherwise it asks installState about the install and
 * either shows a fatal storage warning, runs the install on a background task, or initialises the
 * native layer on a background task. On success both background paths move on to splashTencent or
 * splashLegal, chosen by the store front-end string. Failures show a dialog whose OK button ends
 * the process; the handler and progress dialog are released in onDestroy.
 */
package com.evsavo.fmm2018;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.Locale;

import ixtanix.filing.FileManagerAndroid;
import com.evsavo.fmm2018.ixtanix.java_util.JavaClassLoader;
import ixtanix.java_util.MainJavaObject;

public class splashSi extends Activity {
	
	/**
	 * Delay in milliseconds before the result of native initialisation is checked in
	 * displaySplashPageUntilLaunchCompleted.onPostExecute, so the splash stays up for at least 3.5
	 * seconds.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 3500;
	private final int INSTALL_EXPECTATION_LENGTH = 30000;
	private Language language;
	
	private boolean display_debug = false;
	private boolean display_install_debug = false;
	private boolean unable_to_install = false;
	private boolean install_local = false;
	private installState install_state;
	
	NativeLibLoader native_lib_loader;
	
	private final static String APP_TAG = "EvsaVo";
	
	/**
	 * Holds the application context rather than the activity. It is set in onCreate and read again
	 * when the next activity is chosen.
	 */
	public static Context local_context = null;
	
	/**
	 * Stays null until showDialog first creates it; after that the same instance is shown again
	 * and dismissed.
	 */
	public ProgressDialog dialog = null;
	
	public boolean install_completed=false;
	
	// Runs the delayed move on from the splash; cleared when the activity is destroyed
	private final Handler handler = new Handler();
	
	/**
	 * Upper-cases only the first character and returns "" for null or empty input, e.g. "acme"
	 * becomes "Acme" and "X1 pro" becomes "X1 pro".
	 */
	private String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	}
	
	/**
	 * Delegates the actual install to the installState singleton. On success it initialises the
	 * native layer; on failure it shows the exit dialog. The returned flag is what unzipFilesAsync
	 * stores, and since this runs on the background thread, any UI work below must go through
	 * runOnUiThread.
	 */
	public boolean attemptInstall() {
		if (display_debug) Log.i(APP_TAG, "splashSi::attemptInstall() - Started");
		boolean return_val;
		if (installState.getInstance().attemptInstall()) {
			if (display_debug) Log.i(APP_TAG, "splashSi::attemptInstall() - Install Completed");
			completeLaunchAfterInstall();
			return_val = true;
		} else {
			if (display_debug) Log.i(APP_TAG, "splashSi::attemptInstall() - Install Failed");
			displayInstallFailureWarning();
			return_val = false;
		}
		return return_val;
	}
	
	/**
	 * Takes its size from getMetrics only, while the no-install path prefers getRealSize on KitKat
	 * and later, so the two paths can pass different dimensions to PISDInitialise.
	 */
	public void completeLaunchAfterInstall() {
		if (display_debug) Log.i(APP_TAG, "splashSi::completeLaunchAfterInstall() - active");
		
		PISDLIB.PISDSetAndroidVersion(Build.VERSION.SDK_INT);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		if (display_debug) Log.i(APP_TAG, "splashSi::completeLaunchAfterInstall() - Real Width: " + width + ", Real Height: " + height);
		
		// Hands the native side a JavaClassLoader built on this app's class loader.
		MainJavaObject main_java_object = new MainJavaObject() {
			public JavaClassLoader getJavaClassLoader() {
				return new JavaClassLoader(splashSi.class.getClassLoader());
			}
		};
		// As in the no-install path, the Android version and device name are passed before
		// PISDInitialise is called.
		PISDLIB.PISDSetDeviceName(getDeviceName());
		PISDLIB.PISDInitialise(main_java_object, width, height, metrics.xdpi, metrics.ydpi);
	}
	
	/**
	 * Does nothing when no dialog was made or it is already hidden, so onDestroy and onPostExecute
	 * can both call it.
	 */
	public void dismissProgressDialog(){
		if(dialog != null && dialog.isShowing()){
		   dialog.dismiss();
		}
	}
	
	/**
	 * The title, message and button texts are read on the calling thread from Language translation
	 * ids 13, 14 and 16.
	 */
	public void displayInstallFailureWarning() {
		String title = Language.get_instance().get_translation(13);
		String message = Language.get_instance().get_translation(14);
		final String ok_string = Language.get_instance().get_translation(16);
		// The dialog is made and shown on the UI thread because this can be reached from
		// doInBackground.
		runOnUiThread(new Runnable() {
			 public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(splashSi.this).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok_string, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Finishing and then calling System.exit(0) ends the whole process, so
						// nothing further in the launch sequence runs.
						finish();
						System.exit(0);
					}
				});
				alertDialog.show();
			    }
			});
	}
	
	/**
	 * Used when no disk space could be found, or when native initialisation reports a failure
	 * after the splash delay. It uses translation ids 11 and 12 and the same exit-on-OK behaviour.
	 */
	public void displayStartupWarning() {
		
		AlertDialog alertDialog = new AlertDialog.Builder(splashSi.this).create();

		String title, message;
		title = Language.get_instance().get_translation(11);
		message = Language.get_instance().get_translation(12);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		final String ok_string = Language.get_instance().get_translation(16);
		runOnUiThread(new Runnable() {
			 public void run() {
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok_string, new DialogInterface.OnClickListener() {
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
	 * Avoids repeating the maker when the model already begins with it; the check is
	 * case-sensitive. E.g. maker "acme" with model "X1" gives "Acme X1", and model "acme X1" gives
	 * "Acme X1".
	 */
	public String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
			  return capitalize(model);
		  } else {
			  return capitalize(manufacturer) + " " + model;
		  }
	}
	
	@Override
	public void onConfigurationChanged(Configuration conf) {
	    super.onConfigurationChanged(conf);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	 
		if (display_debug) Log.i(APP_TAG, "splashSi::onCreate() - Entered");
		
		// Set first because the native loader below and the store front-end check both need it.
		local_context = getApplicationContext();
		
		native_lib_loader = new NativeLibLoader();
		// Libraries must be loaded before set_secure_id, which calls into the native layer.
		native_lib_loader.loadNativeLibs(local_context, this);
		
		set_secure_id();
		
		// A "tencent" front-end forces Chinese; otherwise the default locale string, such as
		// "en_US", is passed to set_language.
		if (local_context.getString(R.string.inapp_store_frontend).equals("tencent")) {
			language = Language.get_instance();
			language.set_language_as_chinese();
	    } else {
	    	String lang = Locale.getDefault().toString();
	    	language = Language.get_instance();
			language.set_language(lang);
	    }
		
		if (display_debug) Log.i(APP_TAG, "splashSi::onCreate() - set language completed");
		
		// super.onCreate runs only after native loading and language setup.
		super.onCreate(savedInstanceState);
		
		// Check that data displayWidth is not -1, neither is there a prior cached startup error.
        if (PISDLIB.PISDGetDisplayWidth() != -1 && PISDLIB.PISDHasStartupErrorOccurred() == 0) {
        	// Here the native layer survived an earlier splash in the same process, so control
        	// goes straight to main. Finishing keeps the splash out of the back stack.
        	if (display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - Program already running, jumping to main class instance");
        	PISDLIB.PISDForceBlit();
        	
            Intent mainIntent = new Intent(this, main.class);
            this.startActivity(mainIntent);
            finish();
            
        	PISDLIB.PISDForceBlit();
        } else {
        
        	// Keeps the screen on through the install or the splash wait.
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			boolean needs_install;
			boolean unpack_download_required;
			boolean unable_to_find_disk_space;
			if (display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - About to check install state");
			installState inst_st = installState.getInstance();
			// The getters below only report what this check found, so it must run first.
			inst_st.checkInstallSituation(getApplicationContext());
			needs_install = installState.get_needs_install();
			unable_to_find_disk_space = inst_st.get_unable_to_find_disk_space();
			if (display_debug) {
				Log.i(APP_TAG, "splashSi::Storage Location used = " + installState.get_install_dir_string());
			}
			
			// The activity, the install directories and the FileManagerAndroid root (base dir plus
			// "/installed/") are set before any install or initialise task starts.
			PISDLIB.PISDRegisterCurrentActivity(this);
			PISDLIB.PISDSetupDir(installState.get_install_dir_string(), installState.get_install_base_dir_string());
			FileManagerAndroid.setRootDataFolder(installState.get_install_base_dir_string() + "/installed/");
			if (display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - After check install state"); 	
			if (display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - initial install state: needs_install (" + needs_install + "), unable_to_find_disk_space (" + unable_to_find_disk_space + ")");
			
			// If no install is needed but an unpack or download is, it is treated as an install.
			// If an install is needed and an unpack is required, installState is checked again and
			// its new answers replace both flags, so that check can clear needs_install.
			if (!needs_install) {
				unpack_download_required = inst_st.get_unpack_download_required();
				if (unpack_download_required) {
					needs_install = true;
				}
			} else {
				// Check again if an unpack/download is required.
				unpack_download_required = inst_st.get_unpack_download_required();
				if (unpack_download_required) {
					inst_st.checkInstallSituation(getApplicationContext());
					needs_install = installState.get_needs_install();
					unable_to_find_disk_space = inst_st.get_unable_to_find_disk_space();
					if (display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - secondary install state: needs_install (" + needs_install + "), unable_to_find_disk_space (" + unable_to_find_disk_space + ")");
				}
			}
			
			// Missing disk space wins over any install; every branch shows the same splash layout
			// first.
			if (unable_to_find_disk_space) {
				setContentView(R.layout.splashscreen);
				displayStartupWarning();
			} else if (needs_install) {
				setContentView(R.layout.splashscreen);
				new unzipFilesAsync().execute();
				
			} else {
				setContentView(R.layout.splashscreen);
				if (display_debug) Log.i(APP_TAG, "splashSi::OnCreate() - Install Present starting game");
				
				// Set here because completeLaunchAfterInstall, which also sets it, is not reached
				// on this path.
				PISDLIB.PISDSetAndroidVersion(Build.VERSION.SDK_INT);
				
				new displaySplashPageUntilLaunchCompleted().execute();
				
			}
        }
	}
	
	@Override
	public void onDestroy() {
		// Dismissing the dialog avoids leaking its window. Removing queued callbacks stops the
		// delayed runnable from starting another activity after this one is gone.
		dismissProgressDialog();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Passes a numeric device id to the native layer. It prefers ANDROID_ID and falls back to a
	 * digit string built from Build fields.
	 */
	public void set_secure_id() {
		if (display_debug) Log.i(APP_TAG, "splashSi::set_secure_id() - About to create SecureID");
		long secure_id = 0;
		
		// Settings.Secure.getLong returns the default 0 when the setting is missing or cannot be
		// parsed as a long, which is what triggers the fallback.
		secure_id = Settings.Secure.getLong(getContentResolver(), Settings.Secure.ANDROID_ID, 0);
		
		if (secure_id == 0) {
			// Check the version number, as getting device id changes depending on android sdk version
			String code = "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// Each of the twelve Build fields adds its length mod 10 as one digit after the
				// fixed "41", giving 14 digits that fit in a long. E.g. a BOARD of length 7 adds
				// "7", and a field of length 10 adds "0". The leading "41" means no digit is lost
				// to a leading zero when parsing.
				code = "41" + (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + (Build.DISPLAY.length()%10) + (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + (Build.TYPE.length()%10) + (Build.SERIAL.length()%10) + (Build.USER.length()%10) ; //14 digits
				if (display_debug) Log.i(APP_TAG, "splashSi::set_secure_id() - Backup SecureId (string format / using SERIAL): " + code);
				secure_id = Long.parseLong(code);
			} else {
				
				// Same scheme without SERIAL: eleven fields plus "41" gives 13 digits.
				code = "41" + (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + (Build.DISPLAY.length()%10) + (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + (Build.TYPE.length()%10) + (Build.USER.length()%10) ; //13 digits
				if (display_debug) Log.i(APP_TAG, "splashSi::set_secure_id() - Backup SecureId (string format / No SERIAL): " + code);
				secure_id = Long.parseLong(code);
			}
		}
		
		// If the native library did not load, the link error is caught so startup can go on
		// without the id being passed.
		try {
			PISDLIB.PISDSetSecureId(secure_id);
		} catch (UnsatisfiedLinkError e) {
			if (display_debug) Log.i(APP_TAG, "splashSI::set_secure_id() - NDK lib not loaded");			
		}
			
		if (display_debug) Log.i(APP_TAG, "splashSi::set_secure_id() - SecureId: " + secure_id);
	}
	
	/**
	 * The first call builds a non-cancelable indeterminate progress dialog from translation ids 9
	 * and 10. Later calls show the same instance again.
	 */
	public void showDialog() {
		
		if (display_debug) Log.i(APP_TAG, "showDialog() - Called");
		// This method will only be called from the UI Thread
		if (dialog == null) {
			dialog = ProgressDialog.show(this, Language.get_instance().get_translation(9), Language.get_instance().get_translation(10), true);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
		
	}
	
	class unzipFilesAsync extends AsyncTask<String, String, String> {
		
		/**
		 * This field hides the activity's field of the same name. doInBackground writes it and
		 * onPostExecute reads it, and AsyncTask runs those two steps in that order.
		 */
		boolean install_completed = false;
		
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so this runnable executes immediately.
            runOnUiThread(new Runnable() {
            	public void run() {
                showDialog();
            	}
            });
        }
        
        
        @Override
        protected String doInBackground(String... params) {
        	// Every exception is caught and turned into a failed install with its warning, so
        	// nothing escapes the background thread.
        	try {
        		// attemptInstall shows its own failure dialog when the install returns false. The
        		// catches below do the same for thrown exceptions, and the NullPointerException
        		// case differs only in its log text.
        		install_completed = attemptInstall();
        	} catch (NullPointerException e) {
        		if (display_debug) {
        			Log.i(APP_TAG, "doInBackground() - NULL POINTER Exception occurred -");
        			if (e.getMessage() != null) Log.i(APP_TAG, e.getMessage());
        		}
        		install_completed = false;
        		displayInstallFailureWarning();
        	} catch (Exception e) {
        		if (display_debug) {
        			Log.i(APP_TAG, "doInBackground() - Exception occurred -");
        			if (e.getMessage() != null) Log.i(APP_TAG, e.getMessage());
        		}
        		install_completed = false;
        		displayInstallFailureWarning();
        	}
        	// The result string is unused; success is reported through install_completed.
        	return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String unused) {
        	
        	runOnUiThread(new Runnable() {
            	public void run() {
            		// When the activity is finishing, dismissal is left to onDestroy.
            		if (isFinishing()) {
            			
            		} else {
            			dismissProgressDialog();
            		}
            	}
            });

        	// check if INSTALL succeeded or not. If it did, go on and start the APP
			
        	if (install_completed) {
        		if (display_debug) Log.i(APP_TAG, "SplashSi::Thread::run() - install completed");
        		
        		if (local_context.getString(R.string.inapp_store_frontend).equals("tencent")) {
        			Intent mainIntent = new Intent(splashSi.this,splashTencent.class);
        			splashSi.this.startActivity(mainIntent);
        	        splashSi.this.finish();
        	
        			if (display_debug) Log.i(APP_TAG, "SplashSi::Thread::run()) - Moving to next Intent (splashTencent)");
        	    } else {
        	        Intent mainIntent = new Intent(splashSi.this,splashLegal.class);
        	        splashSi.this.startActivity(mainIntent);
        	        splashSi.this.finish();
        	        if (display_debug) Log.i(APP_TAG, "SplashSi::Thread::run() - Moved to next Intent (splashLegal)");
        	    }
			} else {
				Log.i(APP_TAG, "SplashSi::Thread::run() - Problem with install, aborting");
			}
        			
        }
	}
	
	/**
	 * Initialises the native layer off the UI thread, then after a fixed delay checks whether it
	 * succeeded and either moves on or shows the exit dialog.
	 */
	class displaySplashPageUntilLaunchCompleted extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            
        }
        
        
        @Override
        protected String doInBackground(String... params) {
        	
        	DisplayMetrics metrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		int width = metrics.widthPixels;
    		int height = metrics.heightPixels;
    		float xdpi = metrics.xdpi;
    		float ydpi = metrics.ydpi;
    		
    		// On KitKat and later getRealSize gives the full display size, including system bars;
    		// NoSuchMethodError falls back to the metrics size. The dpi values come from metrics
    		// in every branch.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		    Point realSize = new Point();
    		    try {
    		        getWindowManager().getDefaultDisplay().getRealSize(realSize);
    		        width = realSize.x;
    		        height = realSize.y;
    		        
    		        // Use real physical pixel density
    		        xdpi = metrics.xdpi;
    		        ydpi = metrics.ydpi;
    		        
    		    } catch (NoSuchMethodError e) {
    		        width = metrics.widthPixels;
    		        height = metrics.heightPixels;
        	        
    		        xdpi = metrics.xdpi;
    		        ydpi = metrics.ydpi;
    		        
    		        Log.i(APP_TAG, "splashSi::displaySplashPageUntilLaunchCompleted - can't find getRealSize() method, use defaults");
    		    }
    		} else {
    			width = metrics.widthPixels;
		        height = metrics.heightPixels;
	        
		        xdpi = metrics.xdpi;
		        ydpi = metrics.ydpi;
    		}
			
			if (display_debug) Log.i(APP_TAG, "splashSi::displaySplashPageUntilLaunchCompleted - doInBackground() - Real Width: " + width + ", Real Height: " + height + "XDpi: " + xdpi + "YDPI: " + ydpi);
    		
    		MainJavaObject main_java_object = new MainJavaObject() {
    			public JavaClassLoader getJavaClassLoader() {
    				// The inner class loads with the same app class loader that
    				// completeLaunchAfterInstall passes.
    				return new JavaClassLoader(displaySplashPageUntilLaunchCompleted.class.getClassLoader());
    			}
    		};
    		
	        
    		PISDLIB.PISDSetDeviceName(getDeviceName());
    		
    		PISDLIB.PISDInitialise(main_java_object, width, height, xdpi, ydpi);
    		// These checks run only after PISDInitialise, on the background thread.
    		PISDLIB.PISDCheckMobileQQInstalled();
    		PISDLIB.PISDCheckWeChatInstalled();
    		
        	return null;
        }
        
        
        protected void onProgressUpdate(String... progress) {
        	
        }

        /**
         * This runs on the UI thread and defers the decision by SPLASH_DISPLAY_LENGTH. If the
         * activity is destroyed first, onDestroy removes the pending runnable.
         */
        @Override
        protected void onPostExecute(String unused) {
			
		   // This will wait for the length of the Timer, until it shuts off the startup screen and launches our information
    	   handler.postDelayed(new Runnable() {
    		   public void run() {
    			   
    			   // Same test as in onCreate: a display width of -1 or a nonzero startup error
    			   // means initialisation failed.
    			   if (PISDLIB.PISDGetDisplayWidth() != -1 && PISDLIB.PISDHasStartupErrorOccurred() == 0) {
    				   if (display_debug) Log.i(APP_TAG, "splashSi::completeLaunchAfterInstall() - No problems initialising app?");
    	    	    	
    					// The context is read again here rather than trusting the earlier static
    					// value.
    					local_context = getApplicationContext();
    					if (local_context.getString(R.string.inapp_store_frontend).equals("tencent")) {
        	    			Intent mainIntent = new Intent(splashSi.this,splashTencent.class);
        	    			splashSi.this.startActivity(mainIntent);
        	    	        splashSi.this.finish();
        	    	        if (display_debug) Log.i(APP_TAG, "splashSi::completeLaunchAfterInstall() - Moving to next Intent (splashTencent)");
    	    			} else {
    	    		        Intent mainIntent = new Intent(splashSi.this,splashLegal.class);
    	    		        splashSi.this.startActivity(mainIntent);
    	    		        splashSi.this.finish();
    	    		        if (display_debug) Log.i(APP_TAG, "splashSi::completeLaunchAfterInstall() - Moving to next Intent (splashLegal)");
    	    		    }
    				   
    			   } else {
    				   if (display_debug) Log.i(APP_TAG, "splashSi::completeLaunchAfterInstall() - Big Problems, unable to initialise main game data");
    				   // There are serious issues that stopped the Game from initialising successfully, display error message to user and close application
    				   displayStartupWarning();
    			   }
    			   
    		   }
    	   }, SPLASH_DISPLAY_LENGTH);
        }
    	   
	}
}
