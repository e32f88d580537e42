/*
 * Polls request flags held by PISDLIB on each timer tick and turns the first one found into an
 * action on the main activity, checking them in a fixed priority order from the purchase UI down
 * to a pending render. Every branch except exit and render clears its flag after acting, so each
 * request is handled once. run() executes on the Timer's own thread, so each main_activity call is
 * made from that thread.
 */
package com.evsavo.fmm2018;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class eventTimer extends TimerTask
{
	static private final String APP_TAG = "EvsaVo"; 
	/**
	 * Kept only so that an exit request can cancel the whole timer, not just this task.
	 */
	Timer parent_timer;
	main main_activity = null;
	boolean display_debug = false;
	
	public eventTimer(Timer p_parent_timer, main p_main_activity)
	{
		main_activity = p_main_activity;
		parent_timer = p_parent_timer;
	}

	@Override
	public void run() 
	{
		// Returning early leaves every flag set, so requests wait until an activity is present.
		if (main_activity == null)
		{
			if (display_debug == true)
				Log.d (APP_TAG, "eventTimer::run() - main_activity is NULL");
			return;
		}
      
	    // At most one request is served per tick: if a purchase and the manual are both pending,
	    // the purchase is shown now and the manual on the next run, since its flag is still set.
	    if (PISDLIB.PISDGetPurchasePendingId() != -1) 
	    {
	    	if (display_debug == true)
	    		Log.d (APP_TAG, "eventTimer::run() - attempting to display PurchaseUI");
	    	main_activity.displayPurchaseUI();
	    	PISDLIB.PISDClearItemPurchasePending();
	    }
	    else if (PISDLIB.PISDIsExitRequested() == 1)
	    {
	    	if (display_debug == true)
	    		Log.d (APP_TAG, "eventTimer::run() - attempting to exit game");
	    	// Cancelling first stops later ticks from calling into the activity that is being
	    	// finished; the exit flag itself is never cleared.
	    	parent_timer.cancel();
	    	main_activity.finish();
	    }
	    else if (PISDLIB.PISDOpenWebManual() == 1)
	    {
	    	
			if (display_debug == true)
				Log.d (APP_TAG, "eventTimer::run() - attempting to display manual");
			main_activity.open_web_manual();
			PISDLIB.PISDClearOpenWebManual();
	    }
	    else if (PISDLIB.PISDOpenPrivacyPolicy() == 1)
	    {
	    	
			if (display_debug == true)
				Log.d (APP_TAG, "eventTimer::run() - attempting to display privacy policy");
			main_activity.open_privacy_policy();
			PISDLIB.PISDClearOpenPrivacyPolicy();
	    }
	    else if (PISDLIB.PISDOpenPrivacyPolicyPro() == 1)
	    {
			if (display_debug == true)
				Log.d (APP_TAG, "eventTimer::run() - attempting to display privacy policy for professionals");
			main_activity.open_privacy_policy_pro();
			PISDLIB.PISDClearOpenPrivacyPolicyPro();
	    }
	    else if (PISDLIB.PISDOpenEULA() == 1)
	    {
			if (display_debug == true)
				Log.d (APP_TAG, "eventTimer::run() - attempting to display EULA");
			main_activity.open_eula();
			PISDLIB.PISDClearOpenEULA();
	    }
	    else if (PISDLIB.PISDOpenSIInsider() == 1)
	    {
	        if (display_debug == true)
	        	Log.d (APP_TAG, "eventTimer::run() - attempting to display SI Insider");
	        main_activity.open_SIInsider();
	        PISDLIB.PISDClearOpenSIInsider();
	    }	    
	    else if (PISDLIB.PISDOpenFMDBLink() == 1)
	    {
	        if (display_debug == true)
	        	Log.d (APP_TAG, "eventTimer::run() - attempting to display FMdB Link");
	        main_activity.open_FMDBLink();
	        PISDLIB.PISDClearOpenFMDBLink();
	    }	    	    
	    else if (PISDLIB.PISDOpenProductPlayStoreLink() == 1)
	    {
	        if (display_debug == true)
	        	Log.d (APP_TAG, "eventTimer::run() - attempting to display Product Play Store Link");
	        main_activity.open_ProductPlayStoreLink();
	        PISDLIB.PISDClearProductPlayStoreLink();
	    }	   	    
	    else if (PISDLIB.PISDOpenFMMSupportLink() == 1)
	    {
	        if (display_debug == true)
	        	Log.d (APP_TAG, "eventTimer::run() - attempting to display FMM Support Link");
	        main_activity.open_FMMSupportLink();
	        PISDLIB.PISDClearFMMSupportLink();
	    }	   	    	    
	    else if (PISDLIB.PISDNeedsPurchaseRefresh() == 1)
	    {
			if (display_debug == true)
				Log.d (APP_TAG, "eventTimer::run() - attempting to refresh purchases");
			main_activity.doTransactionRefresh();
			PISDLIB.PISDClearRefreshPurchases();
	    }
	    else if (PISDLIB.PISDIsRenderPending() == 1)
	    {	  
	    	// Unlike the other branches, this one does not clear its flag.
	    	main_activity.invalidate_pisd_view();
			if (display_debug == true)
				Log.d (APP_TAG, "eventTimer::run() - attempting to render screen");	
	    }
    }
}
