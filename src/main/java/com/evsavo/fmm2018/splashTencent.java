package com.evsavo.fmm2018;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

public class splashTencent extends Activity {
	
	private final int SPLASH_TENCENT_DISPLAY_LENGTH = 3000;
	
	public boolean display_debug = false;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    
	    Configuration config = this.getResources().getConfiguration();
		setContentView(R.layout.splashtencent);
		
	    /* New Handler to start the safety splash activity
	     * and close this Splash-Screen after some seconds.*/
	    new Handler().postDelayed(new Runnable(){
	        @Override
	        public void run() {
	            Intent mainIntent = new Intent(splashTencent.this,splashSafety.class);
	            splashTencent.this.startActivity(mainIntent);
	            splashTencent.this.finish();
	        }
	    }, SPLASH_TENCENT_DISPLAY_LENGTH);
	}
}
