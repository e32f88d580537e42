/*
 * Acts as a pass-through activity: on creation it shows the splashscreen layout, starts the
 * fmm2018 activity and finishes itself at once, so it does not stay on the back stack.
 */
package com.evsavo.fmm2018;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class return_server extends Activity 
{
	static private final String APP_TAG = "EvsaVo"; 
	
	boolean display_debug = false;

	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	        
	    setContentView(R.layout.splashscreen);
	    
	    Intent fmm2018_to_activity = new Intent(return_server.this, fmm2018.class);
	    this.startActivity(fmm2018_to_activity);
	    this.finish();
	    if (display_debug == true)
	    	Log.i (APP_TAG, "return_server::onCreate() - Moved to next Intent (fmm2018)");
	}
}
