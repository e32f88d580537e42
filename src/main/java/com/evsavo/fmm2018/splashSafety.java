/*
 * Shows the safety screen for eight seconds, then starts logosLegal and finishes itself. The
 * delayed move is posted from onCreate and dropped in onDestroy, so leaving early opens nothing.
 */
package com.evsavo.fmm2018;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

public class splashSafety extends Activity {
	
	/**
	 * Delay in milliseconds before the posted runnable opens logosLegal.
	 */
	private final int SAFETY_LEGAL_DISPLAY_LENGTH = 8000;
	
	public boolean display_debug = false;
	
	// Runs the delayed move to logosLegal; cleared when the activity is destroyed
	private final Handler handler = new Handler();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashsafety);
        
        handler.postDelayed(new Runnable() {          
	        @Override
	        public void run() {
	        	// Show the next splash - Legal Decl splash
	        	Intent legaldecl_Intent = new Intent(splashSafety.this, logosLegal.class);
	        	splashSafety.this.startActivity(legaldecl_Intent);
				splashSafety.this.finish();
	        }
        }, SAFETY_LEGAL_DISPLAY_LENGTH);
        
	}
	
	@Override
	public void onDestroy() {
		// Passing null clears every pending callback, including the delayed start.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
