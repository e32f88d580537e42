package com.evsavo.fmm2018;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

public class splashTencent extends Activity {
	
	private final int SPLASH_TENCENT_DISPLAY_LENGTH = 3000;
	
	public boolean display_debug = false;
	
	// Runs the delayed move to splashSafety; cleared when the activity is destroyed
	private final Handler handler = new Handler();
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.splashtencent);
		
	    /* New Handler to start the safety splash activity
	     * and close this Splash-Screen after some seconds.*/
	    handler.postDelayed(new Runnable(){
	        @Override
	        public void run() {
	            Intent mainIntent = new Intent(splashTencent.this,splashSafety.class);
	            splashTencent.this.startActivity(mainIntent);
	            splashTencent.this.finish();
	        }
	    }, SPLASH_TENCENT_DISPLAY_LENGTH);
	}
	
	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
