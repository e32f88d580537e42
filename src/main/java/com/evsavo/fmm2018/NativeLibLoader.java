/*
 * Loads the native library named game into the process, trying three sources in turn. It first
 * tries System.loadLibrary, then a copy at dataDir/natives/libgame.so. Through repairInstall, it
 * finally extracts a fresh copy from the installed APK's lib/armeabi-v7a or lib/armeabi entry into
 * that same natives folder. loadNativeLibs records the outcome in process_completed and stores the
 * context and activity in fields. repairInstall reads local_context, so it depends on
 * loadNativeLibs having reached its fallback branch first; decompressFile and extractFile do the
 * unzip work.
 */
package com.evsavo.fmm2018;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NativeLibLoader {

	/**
	 * Static and assigned only in loadNativeLibs's fallback branch; repairInstall dereferences it,
	 * so it is null until that branch has run.
	 */
	public static Context local_context;
	public Activity current_activity;
	
	private static final String APP_TAG = "EvsaVo";
	
	private final static String armeabi_apk_path = "lib/armeabi/libgame.so";
	private final static String armeabiv7_apk_path = "lib/armeabi-v7a/libgame.so";
	
	private static final int BUFFER_SIZE = 65536;
	
	/**
	 * Gates the diagnostic Log.i calls; the mkdir-failure and unknown-exception messages log
	 * regardless of it.
	 */
	private static boolean display_debug = false;
	public NativeLibLoader me = null;
	
	/**
	 * Set true once libgame is loaded; while it is true, loadNativeLibs skips all loading and
	 * returns true.
	 */
	public boolean process_completed = false;
	
	/**
	 * Scans entries in order and extracts only the first whose full name equals zippedFile,
	 * dropping its directories, so lib/armeabi-v7a/libgame.so becomes destDirPath/libgame.so. With
	 * no match nothing is written and nothing is thrown. A failed mkdirs is only logged, so the
	 * later FileOutputStream is what fails.
	 */
	public void decompressFile(String zipfile, String zippedFile, String destDirPath) throws IOException {
		
		File destDir = new File(destDirPath);
		
		if(destDir.exists()==false){
	        if (!destDir.mkdirs()) {
	        	Log.i(APP_TAG, "nativeLibLoader::decompressFile() - mkdir( ) failed: " + destDir.getAbsolutePath());
	        }
		}
		
		// get the zip file content
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipfile));
		try {
			// get the zipped file list entry
			ZipEntry ze = zis.getNextEntry();
		
			if(display_debug){
				Log.i(APP_TAG, "nativeLibLoader::decompressFile() - ZipInputStream opened: " + zipfile + ", destDirectory " + destDirPath);
			}
		
			boolean isFound = false; 
			while (ze != null) {
				if(ze.getName().equals(zippedFile))
				{
					File newFile = new File(ze.getName());
										
					String fileStr = new File(destDirPath + "/" +newFile.getName()).getAbsolutePath();
				
					if(display_debug){
						Log.i(APP_TAG, "nativeLibLoader::decompressFile() - About to call extractFile() with " + fileStr);
					}
				
					isFound=true;
				
					// The stream is positioned at this entry, so extractFile copies exactly its
					// bytes; the break ends the scan, so any later entry with the same name is
					// ignored.
					extractFile(zis, fileStr);
					 
					break;
				}else{
					ze = zis.getNextEntry();
				}
			}
		
			if(display_debug){
				Log.i(APP_TAG, "nativeLibLoader::decompressFile() - isFound: " + isFound);
			}
		} finally {
			zis.close();
		}
	}
		
	/**
	 * ZipInputStream.read returns -1 at the end of the current entry, not of the archive, so the
	 * loop copies one file in 64 KiB chunks, overwriting any file already at filePath.
	 */
	void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
	    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
	    try {
	        byte[] bytesIn = new byte[BUFFER_SIZE];
	        int read = 0;
	        while ((read = zipIn.read(bytesIn)) != -1) {
	            bos.write(bytesIn, 0, read);
	        }
	    } finally {
	        bos.close();
	    }
	}
	
	boolean is_process_completed(){
		
		return process_completed;
	}

	/**
	 * Synchronized on the instance, so a second concurrent caller waits and then sees
	 * process_completed already set. Returns false only when both the standard load and the
	 * natives copy fail, and process_completed then stays false.
	 */
	synchronized boolean loadNativeLibs(Context context,
							   Activity current_activity) {

		boolean success = true;

		if (process_completed == false) {

		    try{
		        System.loadLibrary("game");//we load library maybe it is already installed the same way
				process_completed = true;
		    }
		    catch (UnsatisfiedLinkError e)
		    {//if we are here the library was not installed in the same way or was missing when the application was installed
		        if(display_debug){
		        	Log.i(APP_TAG, "nativeLibLoader::loadNativeLibs() - Unable to load NDK lib from normal location");
		        	}
		        		        
		        local_context = context;
		        
		        this.current_activity = current_activity; 
		                
		        me = this;
		        
		        try {
		        	if(display_debug){
		        		Log.i(APP_TAG, "nativeLibLoader::loadNativeLibs() - about to check out package manager path");
		        	}
		        	
		            // The same private data folder that repairInstall extracts into, so a copy it
		            // left there is found here on a later call.
		            final String dataDir = local_context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).dataDir;

		            final String libPath = dataDir + "/natives" + "/libgame.so";

		            File libLoad = new File(libPath);
		            System.load(libLoad.getAbsolutePath());
		            
		            if(display_debug){
		            	Log.i(APP_TAG, "nativeLibLoader::loadNativeLibs() - lib already installed on package manager path");
		            	Log.i(APP_TAG, "nativeLibLoader::loadNativeLibs() - lib has been loaded");
			        }
		            
		            process_completed = true;
		        }
		        catch (UnsatisfiedLinkError e2)
		        {//lib was missing
		        	if(display_debug){
		        		Log.i(APP_TAG, "nativeLibLoader::loadNativeLibs() - NDK lib is missing, indicating this to activity");
			        }
		        	
		            process_completed = false;
		            success = false;
		        } 
		        catch (PackageManager.NameNotFoundException e3) 
		        {
		            e3.printStackTrace();
		            process_completed = false;
		            if(display_debug){
		            	Log.i(APP_TAG, "nativeLibLoader::loadNativeLibs() - Unable to install or load NDK library, aborting");
			        }
		            success = false;
		        }
		        catch (Exception e4) 
		        {
		            Log.i(APP_TAG, "nativeLibLoader::loadNativeLibs() - Unable to install or load NDK library, unknown exception aborting");
		            success = false;
		        }
		    }
		}
		    
        return success;
	}
	
	/**
	 * Extracts the ARM build of libgame from the APK into dataDir/natives and loads it. An
	 * IOException from extraction, a failed load, or an ABI with no matching branch (nothing
	 * extracted, so System.load fails) is caught and turned into a false return.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	boolean repairInstall(Context context) throws IOException{
		
		boolean success = true;
		
		try {
        	final String apkPath = local_context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;   //Full install path of apk
            final String nativesDir = local_context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).dataDir + "/natives";
            File libFile = new File(nativesDir + "/libgame.so");
            
            if(display_debug){
        	    Log.i(APP_TAG, "nativeLibLoader::repairInstall() - lib NOT installed on package manager path");
        	}
                     
            
            // Build.SUPPORTED_ABIS exists only from Lollipop, hence the runtime check. On newer
            // devices nothing is extracted if neither ARM ABI is listed; older devices are matched
            // on CPU_ABI, then CPU_ABI2, and default to armeabi.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            	List<String> supportedAbis = Arrays.asList(Build.SUPPORTED_ABIS);
            	// a 64-bit or x86 device lists the arm ABIs it also runs after its own
            	if (supportedAbis.contains("armeabi-v7a")){
	                decompressFile(apkPath, armeabiv7_apk_path, nativesDir);
	            }
	            else if (supportedAbis.contains("armeabi")){
	                decompressFile(apkPath, armeabi_apk_path, nativesDir);
	            }
            } else {
	            if(Build.CPU_ABI.equals("armeabi-v7a")){
	                decompressFile(apkPath, armeabiv7_apk_path,nativesDir);
	            }
	            else if(Build.CPU_ABI.equals("armeabi")){
	                decompressFile(apkPath, armeabi_apk_path,nativesDir);
	            }
	            else if(Build.CPU_ABI2.equals("armeabi-v7a")){
	                decompressFile(apkPath, armeabiv7_apk_path,nativesDir);
	            }
	            else if(Build.CPU_ABI2.equals("armeabi")){
	                decompressFile(apkPath, armeabi_apk_path,nativesDir);
	            }
	            else {
	                decompressFile(apkPath, armeabi_apk_path,nativesDir);
	            }
            }
            
	        if(display_debug){
	        	Log.i(APP_TAG, "nativeLibLoader::repairInstall() - lib unpacked to package manager path");
	        }

            // Loading by absolute path bypasses the standard library search that already failed in
            // loadNativeLibs.
            System.load(libFile.getAbsolutePath());
            
            process_completed = true;//we are done
            
            if(display_debug){
            	Log.i(APP_TAG, "nativeLibLoader::repairInstall() - NDK lib loaded from new installation");
	        }
                        
        } 
        catch (PackageManager.NameNotFoundException e3) 
        {
            e3.printStackTrace();
            process_completed = true;
            if(display_debug){
            	Log.i(APP_TAG, "nativeLibLoader::repairInstall() - Unable to install or load NDK library, aborting");
		    }
            
            success = false;
        }
        catch (Exception | UnsatisfiedLinkError e4) 
        {
            Log.i(APP_TAG, "nativeLibLoader::repairInstall() - Unable to install or load NDK library, unknown exception aborting");
            success = false;
        }		
		
		return success;
	}
}
