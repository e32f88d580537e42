package com.evsavo.fmm2018;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

@SuppressWarnings("Deprecated")
public class logosLegal extends Activity
{
	// Tag used to identify messages from this game
	static private final String APP_TAG = "EvsaVo"; 
    /**
     * Milliseconds the logo screen stays up before main starts.
     */
    private final int LOGOS_LEGAL_DISPLAY_LENGTH = 3500;
    public boolean display_debug = false;
    public String base_directory;
    // Runs the delayed start of main; cleared when the activity is destroyed
    private final Handler handler = new Handler();
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
 	
    	setContentView(R.layout.logoslegal);
    
    	// The handler is bound to the main looper, so the delayed run happens there. finish() keeps
    	// Back from returning here.
    	handler.postDelayed(new Runnable()
    	{ 
    		public void run() 
    		{
    			Intent mainIntent = new Intent(logosLegal.this, main.class);
    			logosLegal.this.startActivity(mainIntent); 
    			logosLegal.this.finish();
    		} 
    	}, LOGOS_LEGAL_DISPLAY_LENGTH); 
    }

    @Override
    public void onDestroy()
    {
    	handler.removeCallbacksAndMessages(null);
    	super.onDestroy();
    }
}
